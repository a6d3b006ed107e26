package com.renlalix.autofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranenix.pocketcards.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @Test
    public void writesFindsAndDeletesFiles() throws Exception {
        Singletons.reset();
        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"10", "av"}) {
            OutputStream out = storage.openOutputStream(name, "1/words", StorageLocation.INTERNAL);
            out.write(7);
            out.close();
        }
        assertEquals(StorageLocation.INTERNAL, storage.findLocation("10", "1/words"));
        assertEquals(1, storage.getFile("10", "1/words", StorageLocation.INTERNAL).length());

        storage.deleteExcept("1/words", StorageLocation.INTERNAL, Collections.singleton("av"));
        assertFalse(storage.exists("10", "1/words", StorageLocation.INTERNAL));
        assertTrue(storage.exists("av", "1/words", StorageLocation.INTERNAL));

        storage.delete("1", StorageLocation.INTERNAL);
        assertNull(storage.findLocation(null, "1/words"));
    }
}
