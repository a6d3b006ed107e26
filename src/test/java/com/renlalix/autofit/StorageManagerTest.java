/*
 * Robolectric tests for the storage manager, the file logger and the text measurer. The first test
 * writes, finds and deletes files in internal storage, and the second checks that read-only
 * external media is readable but refuses a file to write. The third writes two log messages and
 * reads log.txt back from the application's external files directory. The last fits three laid-out
 * TextViews to ascending weights. The storage and logger tests call Singletons.reset() before they
 * obtain any instance.
 */
package com.renlalix.autofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.widget.TextView;

import com.dranenix.pocketcards.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @Test
    public void writesFindsAndDeletesFiles() throws Exception {
        // The reset comes before getInstance, so the instance used here is obtained after the
        // reset and not left over from an earlier test.
        Singletons.reset();
        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        // Each of the two names under "1/words" gets a single byte (7), so each file has length 1,
        // as the later length check expects.
        for (String name : new String[]{"10", "av"}) {
            OutputStream out = storage.openOutputStream(name, "1/words", StorageLocation.INTERNAL);
            out.write(7);
            out.close();
        }
        // findLocation reports INTERNAL because both files were written there.
        assertEquals(StorageLocation.INTERNAL, storage.findLocation("10", "1/words"));
        assertEquals(1, storage.getFile("10", "1/words", StorageLocation.INTERNAL).length());

        // deleteExcept keeps only the names in the given set: "10" is removed and "av" stays.
        storage.deleteExcept("1/words", StorageLocation.INTERNAL, Collections.singleton("av"));
        assertFalse(storage.exists("10", "1/words", StorageLocation.INTERNAL));
        assertTrue(storage.exists("av", "1/words", StorageLocation.INTERNAL));

        // Deleting "1" takes its "words" subfolder with it, so a lookup with a null name for
        // "1/words" then finds the folder in no location and returns null.
        storage.delete("1", StorageLocation.INTERNAL);
        assertNull(storage.findLocation(null, "1/words"));
    }

    @Test
    public void readOnlyMediaIsReadableButNotWritable() throws Exception {
        Singletons.reset();
        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        // The media state is set after the instance exists, so the test expects the state to be
        // checked when getFile is called.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(StorageManager.isExternalReadable());
        try {
            // Asking for an EXTERNAL file must throw NotWritableException; fail() is reached only
            // if getFile returns.
            storage.getFile("log.txt", null, StorageLocation.EXTERNAL);
            fail();
        } catch (NotWritableException expected) {
        }
    }

    @Test
    public void logFileKeepsOneMessagePerLine() throws Exception {
        Singletons.reset();
        // External storage is mounted so that FileLogger.init can return true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileLogger.init(RuntimeEnvironment.getApplication()));
        FileLogger.warn("T", "one");
        FileLogger.logError("T", "two");
        String log = new String(Files.readAllBytes(new File(
                RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log.txt").toPath()));
        // endsWith means any earlier lines in the file don't matter; each message must be tag,
        // marker, text and a newline. The log is passed as the failure message so it shows when
        // the check fails.
        assertTrue(log, log.endsWith("T -=WARNING=- one\nT -=ERROR=- two\n"));
    }

    @Test
    public void fitsSizesOfFractionalAscendingWeights() {
        TextView[] views = new TextView[3];
        for (int i = 0; i < views.length; i++) {
            views[i] = new TextView(RuntimeEnvironment.getApplication());
            views[i].setText("Word");
            views[i].layout(0, 0, 200, 50);
        }
        // With weights 0.5, 0.75 and 1 on identical views, the sizes must follow the weights: if
        // weight 1 gets 40 px, weight 0.5 must get 20 px.
        FittedSize[] sizes = TextMeasurer.fitSizes(new float[]{0.5f, 0.75f, 1f}, views, 150, 0);
        assertEquals(2 * sizes[0].textSize, sizes[2].textSize, 0.01f);
    }
}
