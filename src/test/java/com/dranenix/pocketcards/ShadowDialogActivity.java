package com.dranenix.pocketcards;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's activity shadow creates a managed dialog through onCreateDialog(int) only, so an
 * activity that builds its dialogs in onCreateDialog(int, Bundle), which Android calls, shows none
 * under it. This shadow calls onCreateDialog(int, Bundle) as Android does.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
        if (dialog != null) {
            dialog.show();
        }
        return dialog != null;
    }
}
