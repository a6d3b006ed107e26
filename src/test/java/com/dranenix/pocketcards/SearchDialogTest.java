/*
 * Drives the home screen's search dialog from the search button to the results screen: a stored
 * module with one card is set up, the dialog is opened, and each query is typed and submitted
 * through the positive button. The checks follow the order of the dialog's input checks (module
 * before text, blank text, no match), then the intent started for a match, after which the dialog
 * is gone.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.review.ReviewSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

    @Before
    public void setUp() throws Exception {
        // Resets the singletons and prepares the device before each test, so the module stored
        // below does not mix with another test's database.
        UserDevice.setUp();
    }

    /**
     * Returns the text of the latest toast shown, which is an earlier one if this click showed
     * none, so only calls expected to toast have their result compared.
     */
    private static String search(Button start, EditText text, String query) {
        text.setText(query);
        start.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void searchDialogChecksItsInputAndOpensTheResults() {
        MainActivityTest.storedModule("Languages", "1", "words", LicenseType.FULL);
        CardsDatabase.getInstance(RuntimeEnvironment.getApplication())
                .insertModuleValues("1", "words", new CardData(1, "front 1", "back (1)", null, null, null, null));
        MainActivity home = UserDevice.startHome();
        home.findViewById(R.id.mainSearchBut).performClick();
        // Idling the main looper lets the dialog be shown before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView modules = (ListView) dialog.findViewById(R.id.searchModuleList);
        EditText text = (EditText) dialog.findViewById(R.id.dialogSearchText);
        Button start = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // No module is checked yet, so even a matching query is refused with the choose-module
        // message.
        assertEquals(home.getString(R.string.search_choose_module), search(start, text, "back"));
        modules.setItemChecked(0, true);
        // A query of one space gets the empty-text message, so whitespace alone counts as no text.
        assertEquals(home.getString(R.string.search_enter_text), search(start, text, " "));
        assertEquals(home.getString(R.string.search_no_results), search(start, text, "zz"));
        // The query "(1" matches the card's back "back (1)", and the extra below shows it is
        // passed on unchanged, parenthesis included.
        search(start, text, "(1");
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(ReviewSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("(1", results.getStringExtra("search"));
        assertEquals("words", results.getStringExtra("moduleId"));
        assertFalse(dialog.isShowing());
    }
}
