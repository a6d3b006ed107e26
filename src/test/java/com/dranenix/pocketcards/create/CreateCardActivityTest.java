/*
 * Exercises CreateCardActivity through its views: an incomplete card is refused with a toast, and
 * a full one is saved, after confirming dialog 3, as row 1 of a new Custom module under the given
 * category id. The cross button finishes with result 1 after a save or 2 without one. Each test
 * uses its own category id, so the modules they create stay apart, and flip drives the flip
 * animation's callbacks by hand.
 */
package com.dranenix.pocketcards.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateCardActivityTest {

    /**
     * findViewById returns null if the id is not in the current layout, which would throw here, so
     * the side holding the field must be shown.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Tapping the card flips it: the first half ends edge-on, the sides swap, the second half ends. */
    private static void flip(CreateCardActivity activity) {
        // Starting the animation on the card view and then calling the listener methods directly
        // runs the activity's flip logic without advancing animation time.
        activity.findViewById(R.id.CardTemplate).startAnimation(activity.flipToMiddleAnim);
        activity.onAnimationStart(activity.flipToMiddleAnim);
        activity.onAnimationEnd(activity.flipToMiddleAnim);
    }

    @Test
    public void savesCardIntoNewCustomModuleAndRefusesEmptyFields() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCardActivity.class)
                .putExtra("category", "Words").putExtra("categoryId", "create1");
        CreateCardActivity activity = Robolectric.buildActivity(CreateCardActivity.class, intent).setup().get();

        type(activity, R.id.createField1, "cat");
        activity.findViewById(R.id.createConfirmBut).performClick();
        // Only the front field is filled, so confirming is refused with the fill-in toast.
        assertEquals(activity.getString(R.string.create_card_fill), ShadowToast.getTextOfLatestToast());

        flip(activity);
        type(activity, R.id.createField2, "Katze");
        type(activity, R.id.createField4, "noun");
        activity.findViewById(R.id.createConfirmBut).performClick();
        // Robolectric's showDialog calls onCreateDialog(int) only; Android passes the arguments on.
        assertEquals(3, (int) shadowOf(activity).getLastShownDialogId());
        // Called directly with null arguments to build dialog 3, which the shadow did not create;
        // its positive button then does the save.
        activity.onCreateDialog(3, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button run before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        CardsDatabase db = CardsDatabase.getInstance(activity);
        Module custom = db.getModule("create1", "Custom");
        // The module created for the first card is licensed FULL and marked up to date.
        assertEquals(LicenseType.FULL, custom.type);
        assertTrue(custom.upToDate);
        // The first card saved gets id 1 in the Custom module.
        Cursor rows = db.queryById("create1", "Custom", 1);
        assertTrue(rows.moveToFirst());
        assertEquals("cat", rows.getString(rows.getColumnIndex("Field1")));
        assertEquals("Katze", rows.getString(rows.getColumnIndex("Field2")));
        assertEquals("noun", rows.getString(rows.getColumnIndex("Field4")));
        rows.close();
        // The front field is emptied after a save, ready for the next card.
        assertEquals("", ((EditText) activity.findViewById(R.id.createField1)).getText().toString());

        activity.findViewById(R.id.createCrossBut).performClick();
        assertTrue(activity.isFinishing());
        // Result code 1 follows a save; the last test shows 2 when nothing was saved.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void frontTextSurvivesRecreationWhileTheBackIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCardActivity.class)
                .putExtra("category", "Words").putExtra("categoryId", "create3");
        ActivityController<CreateCardActivity> controller = Robolectric.buildActivity(CreateCardActivity.class, intent).setup();
        type(controller.get(), R.id.createField1, "cat");
        flip(controller.get());
        // Recreated while the back is shown; flipping back must restore the front text typed
        // before the flip.
        CreateCardActivity activity = controller.recreate().get();
        flip(activity);
        assertEquals("cat", ((EditText) activity.findViewById(R.id.createField1)).getText().toString());
    }

    @Test
    public void crossWithoutSavingReturnsTwo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCardActivity.class)
                .putExtra("category", "Words").putExtra("categoryId", "create2");
        CreateCardActivity activity = Robolectric.buildActivity(CreateCardActivity.class, intent).setup().get();
        activity.findViewById(R.id.createCrossBut).performClick();
        assertEquals(2, shadowOf(activity).getResultCode());
        // Closing without a save creates no Custom module for create2.
        assertFalse(CardsDatabase.getInstance(activity).moduleExists("create2", "Custom"));
    }
}
