/*
 * Builds the card database on a Robolectric application and checks it through its public calls.
 * setUp resets the shared singletons before getInstance, so every test starts from the same two
 * modules in two categories. Module "fr-words" in category "1" carries four French word cards, and
 * Science/"elements" has none. The tests then cover category listing, paging, column search,
 * deferring, licence type, up-to-date flags, clearing and deletion, each reading back what the
 * previous call changed.
 */
package com.dranenix.pocketcards.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dranenix.pocketcards.Singletons;
import com.dranenix.pocketcards.cards.CardData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsDatabaseTest {

    private CardsDatabase db;

    @Before
    public void setUp() throws Exception {
        // Reset comes before getInstance so that rows inserted by an earlier test are not part of
        // the database handed back here.
        Singletons.reset();
        db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Only the category, module ids and INACTIVE type of this module are asserted later; the
        // other numbers and flags just have to be accepted by the insert.
        db.insertModuleWithIcon("Languages", "French words", "1", "fr-words", 10, LicenseType.INACTIVE, "fr-words",
                4, 2, new byte[]{1, 2}, true, true, "Everyday words");
        db.insertModuleWithIcon("Science", "Elements", "2", "elements", 0, LicenseType.INACTIVE, "elements",
                2, 0, new byte[]{3}, false, false, null);
        // The last word begins with an accented capital so that a lower-case accented query can be
        // checked against it.
        String[][] words = {{"la maison", "the house"}, {"le chat", "the cat"}, {"manger", "to eat"}, {"Été", "summer"}};
        for (int i = 0; i < words.length; i++) {
            // Cards are numbered i + 1, so the four words get ids 1 to 4 in array order.
            db.insertModuleRow("1", "fr-words", i + 1, new CardData(1, words[i][0], words[i][1], null, null, null, null));
        }
    }

    @Test
    public void modulesAndCardsLiveThroughTheirWholeCycle() {
        // Each module sits in its own category, giving two; Languages is expected first.
        List categories = db.getAllCategories();
        assertEquals(2, categories.size());
        ModuleCategory languages = (ModuleCategory) categories.get(0);
        assertEquals("Languages", languages.getName());
        assertEquals("fr-words", ((Module) languages.getModules().get(0)).moduleId);
        assertEquals(LicenseType.INACTIVE, db.getModule("1", "fr-words").type);

        // Starts at offset 1 and takes 2 rows in ascending _id order: of ids 1 to 4 the first is
        // skipped, so the page holds 2 and 3 and its first row has id 2.
        Cursor page = db.queryPage("1", "fr-words", 1, 2, "_id", true, null);
        assertEquals(2, page.getCount());
        page.moveToFirst();
        assertEquals(2, page.getInt(0));
        page.close();

        // Only "the house" contains "house" in either field, so exactly one card counts.
        assertEquals(1, db.countByColumns("1", "fr-words", new String[]{"Field1", "Field2"}, "house"));
        // The query "été" matches the stored "Été", so the search ignores case for accented
        // letters as well.
        Cursor found = db.searchModules("1", "fr-words", new String[]{"Field1"}, "été");
        assertEquals(1, found.getCount());
        found.close();

        // Deferring card 3 splits the four cards into one deferred and three not deferred.
        db.setDeferred("1", "fr-words", 3, true);
        assertEquals(1, db.countDeferred("1", "fr-words", true));
        assertEquals(3, db.countDeferred("1", "fr-words", false));

        db.setTypeForModule("1", "fr-words", LicenseType.DEMO);
        // The module is marked up to date before clearing so that the reset of the flag by
        // clearModule can be seen afterwards.
        db.setUpToDate("1", "fr-words", true);
        assertEquals(1, db.getUpToDateModules("1").size());
        db.clearModule("1", "fr-words");
        // With a null filter the count covers every card, and it is 0 once the module is cleared.
        assertEquals(0, db.countDeferred("1", "fr-words", null));
        assertFalse(db.getModule("1", "fr-words").upToDate);

        // Deleting the only module of Languages leaves just the Science category, and the other
        // module stays.
        db.deleteModule("1", "fr-words");
        assertFalse(db.moduleExists("1", "fr-words"));
        assertEquals(1, db.getAllCategories().size());
        assertTrue(db.moduleExists("2", "elements"));
    }

    @Test
    public void upToDateFlagsFollowTheRequestWhenAModuleHasNoRow() {
        db.setUpToDate("1", "fr-words", true);
        // One flag comes back per requested id in request order; an id without a row yields false
        // instead of being dropped.
        assertEquals(Arrays.asList(false, true), db.getUpToDateFlags("1", "no-such-module", "fr-words"));
    }

    @Test
    public void searchCountWithoutColumnsCountsAllCards() {
        // An empty column array applies no search condition, so all four cards count although only
        // one contains "house".
        assertEquals(4, db.countByColumns("1", "fr-words", new String[0], "house"));
    }
}
