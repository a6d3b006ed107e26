/*
 * Replaces Activity.showDialog(int, Bundle) under Robolectric while reusing the parent shadow's
 * private dialogForId map and lastShownDialogId field through reflection, so getLastShownDialogId
 * and the shadow's other lookups still see the dialogs shown here.
 */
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

import java.util.Map;

/**
 * Robolectric's activity shadow creates a managed dialog through onCreateDialog(int) only, so an
 * activity that builds its dialogs in onCreateDialog(int, Bundle), which Android calls, shows none
 * under it. This shadow calls onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) as
 * Android does, keeping the shadow's record of the dialogs shown.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    /**
     * The activity being shadowed, on which onCreateDialog and onPrepareDialog are called by
     * reflection.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // The id is recorded before creation, so it is set even when onCreateDialog yields no
        // dialog and false is returned.
        ReflectionHelpers.setField(this, "lastShownDialogId", id);
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        // A dialog already in the map is reused and only prepared again, so onCreateDialog runs
        // once per id while onPrepareDialog runs on every show.
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null dialog is not stored, so a later call with the same id tries onCreateDialog
            // again.
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }
}
