/*
 * Tests CardManager against the real CardsDatabase and StorageManager of the Robolectric
 * application. The first test stores a three-card module, two image cards and one text card,
 * writes an image file for row 10 only, and checks what each loaded card returns, also after
 * clearAll. The second checks that id-based shuffled loads append or replace cards in the order of
 * the given ids.
 */
package com.dranenix.pocketcards.cards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.dranenix.pocketcards.Singletons;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.autofit.StorageLocation;
import com.renlalix.autofit.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

    @Test
    public void loadsTextAndImageCardsWithAPlaceholderForAMissingImage() throws Exception {
        // Each test resets the singletons first, so the database, storage and card cache are built
        // for this test's application.
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        CardsDatabase db = CardsDatabase.getInstance(app);
        db.insertModuleDefault("Languages", "Colours", "1", "colours", LicenseType.FULL, "colours", 3, 1, null);
        db.insertModuleRow("1", "colours", 10, new CardData(2, "10", "red", null, null, null, null));
        db.insertModuleRow("1", "colours", 11, new CardData(2, "11", "green", null, null, null, null));
        db.insertModuleRow("1", "colours", 12, new CardData(1, "blue?", "blue", "bleu", null, null, null));
        // Only row 10 gets a file, named after its row id in directory 1/colours; row 11 is left
        // without one.
        OutputStream out = StorageManager.getInstance(app).openOutputStream("10", "1/colours", StorageLocation.INTERNAL);
        InputStream png = stubserver.CardServer.class.getResourceAsStream("data/red.png");
        for (int b; (b = png.read()) >= 0; ) out.write(b);
        out.close();

        CardManager manager = CardManager.getInstance(app, this);
        manager.loadCardsFiltered("1", "colours", 0, 2, "_id", true, true, null);
        assertEquals(3, manager.size());

        CardData image = manager.getCard("1", "colours", manager.getCardAt(0).getId());
        assertEquals(2, image.getType());
        // The widths differ, 64 for row 10's loaded image and 48 for row 11's, which is how the
        // test tells a decoded file from the placeholder.
        assertEquals(64, ((Bitmap) image.getImage()).getWidth());
        assertEquals("red", image.getTitle());
        CardData missing = manager.getCard("1", "colours", 11);
        assertEquals(48, ((Bitmap) missing.getImage()).getWidth());
        CardData text = manager.getCard("1", "colours", 12);
        // For a type-1 card getImage returns the front text rather than a bitmap, and the third
        // value comes back as the subtitle.
        assertEquals("blue?", text.getImage());
        assertEquals("bleu", text.getSubtitle());

        // After clearAll the same load decodes row 10's file again, so clearing the cache does not
        // lose images.
        manager.clearAll();
        manager.loadCardsFiltered("1", "colours", 0, 2, "_id", true, true, null);
        assertEquals(64, ((Bitmap) manager.getCard("1", "colours", 10).getImage()).getWidth());
    }

    @Test
    public void loadByIdsAppendsInTheOrderOfTheIdsAndSkipsIdsWithoutARow() throws Exception {
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        CardsDatabase db = CardsDatabase.getInstance(app);
        db.insertModuleDefault("Languages", "Words", "1", "words", LicenseType.FULL, "words", 3, 1, null);
        for (int i = 1; i <= 3; i++)
            db.insertModuleValues("1", "words", new CardData(1, "front " + i, "back " + i, null, null, null, null));

        CardManager manager = CardManager.getInstance(app, this);
        // Trace: the first call (true, id 2) gives [2]; the second (false, ids 3 and 1) appends to
        // [2, 3, 1]; the third (true, ids 3, 9, 1) replaces the list with [3, 1], dropping 9,
        // which has no row.
        manager.loadCardsShuffled("1", "words", true, null, false, 2);
        manager.loadCardsShuffled("1", "words", false, null, false, 3, 1);
        assertArrayEquals(new int[]{2, 3, 1}, manager.getIds());
        manager.loadCardsShuffled("1", "words", true, null, false, 3, 9, 1);
        assertArrayEquals(new int[]{3, 1}, manager.getIds());
    }
}
