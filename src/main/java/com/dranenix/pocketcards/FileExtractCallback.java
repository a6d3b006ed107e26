/*
 * Handles each card delivered during a module download: counts it in the task's shared progress,
 * publishes a percentage, writes the image of type-2 cards to the module's storage folder, and
 * inserts the card as a database row at its position. Cards of other types go straight to the
 * database.
 */
package com.dranenix.pocketcards;

import android.util.Base64;

import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.network.CardCallback;
import com.renlalix.autofit.StorageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

class FileExtractCallback implements CardCallback {

    private final Module module;
    private final int count;
    private final CardsDatabase store;
    final DownloadTask task;

    FileExtractCallback(DownloadTask task, Module module, int count, CardsDatabase store) {
        this.task = task;
        this.module = module;
        this.count = count;
        this.store = store;
    }

    @Override
    public void onCardLoaded(CardData cardData, int position) {
        // progress lives on the DownloadTask and is shared by every call. With count and maxCount
        // both 200, the third card gives 300 / 200 = 1 on the left and 2 / 200 * 100 = 0 on the
        // right, so "1" is published.
        task.progress++;
        if (task.progress * 100 / module.maxCount > (task.progress - 1) / count * 100) {
            task.publishProgress(String.valueOf(task.progress * 100 / count));
        }

        switch (cardData.getType()) {
            // image card: the Base64 payload is written to storage and replaced by its file name
            case 2:
                String path = task.categoryId + File.separator + task.moduleId;
                byte[] imageBytes = Base64.decode((String) cardData.getImage(), Base64.DEFAULT);
                // The card keeps its position as the image reference, and the bytes go to a file
                // of that same name under categoryId/moduleId.
                cardData.setImage(String.valueOf(position));

                OutputStream out = null;

                try {
                    out = task.activity.storageManager.openOutputStream(String.valueOf(position), path, task.storage);
                    out.write(imageBytes);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    throw new RuntimeException();
                } catch (StorageException ex) {
                    ex.printStackTrace();
                    throw new RuntimeException();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw new RuntimeException();
                } finally {
                    // The stream is closed whether or not the write succeeded; a failing close is
                    // only printed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                break;
        }

        store.insertModuleRow(task.categoryId, task.moduleId, position, cardData);
    }
}
