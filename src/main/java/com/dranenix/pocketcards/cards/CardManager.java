/*
 * Keeps, per caller key, an ordered list of CardItem entries, a cache of CardData by id, and an
 * image storage location per module. Each load method queries CardsDatabase, appends CardItems
 * and, only when rows were found, records the category and module; images are reloaded whenever
 * the category differs from the recorded one. getCard turns an id into CardData, either from the
 * cache or by querying the row and building a text or image card, and notifies the listener.
 * Instances live in a static registry until release.
 */
package com.dranenix.pocketcards.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.Module;
import com.renlalix.autofit.StorageException;
import com.renlalix.autofit.StorageLocation;
import com.renlalix.autofit.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardManager {
    /**
     * Registry of instances by caller key. Entries stay until release(key) removes them, and each
     * one holds an application context.
     */
    private static final Map instances = new HashMap();
    private String categoryId;
    private String moduleId;
    /**
     * Maps moduleId to the StorageLocation that loadImages found for it. queryCard treats an
     * absent entry and a null entry alike and falls back to the no_image drawable.
     */
    private final Map images = new HashMap();
    /**
     * Ordered CardItem entries built by the load methods; getCardAt, getIds and size read this
     * list by index.
     */
    private final List cards = new ArrayList();
    @SuppressLint("UseSparseArrays")
    private Map cardCache = new HashMap();
    private StorageManager imageStore;
    private CardsDatabase dataStore;
    private Context context;
    private CardListener listener;

    /**
     * Returns the instance registered under key, creating one on first use; the same key yields
     * the same instance until release.
     */
    public static CardManager getInstance(Context ctx, Object key) {
        CardManager instance = null;
        if (instances.containsKey(key))
            instance = (CardManager) instances.get(key);
        else {
            // The application context is stored rather than ctx, so a registered instance does not
            // hold an activity.
            instance = new CardManager(ctx.getApplicationContext());
            instances.put(key, instance);
        }
        return instance;
    }

    private CardManager(Context ctx) {
        context = ctx;
        dataStore = CardsDatabase.getInstance(ctx);
        imageStore = StorageManager.getInstance(ctx);
    }

    /**
     * Adds one location per module of the category, keyed by module id. Entries from earlier
     * categories are not cleared, so a module id repeated across categories is overwritten.
     */
    private void loadImages(String categoryId) {
        Iterator mi = dataStore.getModuleSet(categoryId).iterator();
        while (mi.hasNext()) {
            Module module = (Module)mi.next();
            StorageLocation location = imageStore.findLocation(null, categoryId + File.separator + module.moduleId);
            images.put(module.moduleId, location);
        }
    }

    /**
     * Builds CardData by Type_Id. Type 1 keeps Field1 to Field6 as strings, and type 2 decodes the
     * file named by Field1 into a Bitmap and keeps Field2 to Field6. Any other type leaves card
     * null, which is still cached and passed to the listener.
     */
    private CardData queryCard(String categoryId, String moduleId, int id) {
        CardData card = null;
        Cursor cursor = dataStore.queryById(categoryId, moduleId, id);
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex("Type_Id"))) {
                case 1:
                    card = new CardData(1, cursor.isNull(cursor.getColumnIndex("Field1"))?null:cursor.getString(cursor.getColumnIndex("Field1")),
                            cursor.isNull(cursor.getColumnIndex("Field2"))?null:cursor.getString(cursor.getColumnIndex("Field2")),
                            cursor.isNull(cursor.getColumnIndex("Field3"))?null:cursor.getString(cursor.getColumnIndex("Field3")),
                            cursor.isNull(cursor.getColumnIndex("Field4"))?null:cursor.getString(cursor.getColumnIndex("Field4")),
                            cursor.isNull(cursor.getColumnIndex("Field5"))?null:cursor.getString(cursor.getColumnIndex("Field5")),
                            cursor.isNull(cursor.getColumnIndex("Field6"))?null:cursor.getString(cursor.getColumnIndex("Field6"))
                    );
                    break;
                case 2:
                    Bitmap bitmap;
                    // Field1 names the image file inside categoryId/moduleId at the module's
                    // stored location.
                    String image = cursor.isNull(cursor.getColumnIndex("Field1"))?null:cursor.getString(cursor.getColumnIndex("Field1"));
                    try {
                        // Looked up by moduleId, which must match a module id stored by
                        // loadImages.
                        StorageLocation location = (StorageLocation)images.get(moduleId);
                        // A missing location or missing file is raised as FileNotFoundException so
                        // that it shares the no_image fallback with StorageException.
                        if (location == null)
                            throw new FileNotFoundException();
                        File img = imageStore.getFile(image, categoryId + File.separator + moduleId, location);
                        if (!img.exists())
                            throw new FileNotFoundException();
                        // decodeFile returns null for an unreadable image, and that null is kept;
                        // only the two caught exceptions lead to no_image.
                        bitmap = BitmapFactory.decodeFile(img.toString());
                    } catch (StorageException e) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
                        e.printStackTrace();
                    }
                    card = new CardData(2, bitmap,
                            cursor.isNull(cursor.getColumnIndex("Field2"))?null:cursor.getString(cursor.getColumnIndex("Field2")),
                            cursor.isNull(cursor.getColumnIndex("Field3"))?null:cursor.getString(cursor.getColumnIndex("Field3")),
                            cursor.isNull(cursor.getColumnIndex("Field4"))?null:cursor.getString(cursor.getColumnIndex("Field4")),
                            cursor.isNull(cursor.getColumnIndex("Field5"))?null:cursor.getString(cursor.getColumnIndex("Field5")),
                            cursor.isNull(cursor.getColumnIndex("Field6"))?null:cursor.getString(cursor.getColumnIndex("Field6"))
                    );
                    break;
            }
        } else {
            // Toast.makeText needs a thread with a Looper, such as the main thread.
            Toast.makeText(context, context.getApplicationContext().getResources().getString(R.string.db_card_not_exists), Toast.LENGTH_LONG).show();
            // A type-0 card with all fields null stands for a missing row. It is cached like any
            // other card, so later getCard calls return it without showing the toast again.
            card = new CardData(0, null, null, null, null, null, null);
        }
        cursor.close();
        cardCache.put(id, card);
        if (listener != null)
            listener.onCardLoaded(card);
        return card;
    }

    /**
     * Cache first; categoryId and moduleId matter only on a miss.
     */
    public CardData getCard(String categoryId, String moduleId, int id) {
        CardData card = null;
        // A cached null, stored for an unknown Type_Id, counts as a miss, so such a row is queried
        // and reported again on every call.
        if ((card = (CardData)cardCache.get(id)) == null)
            card = queryCard(categoryId, moduleId, id);
        return card;
    }

    public void clearCards() {
        cards.clear();
    }

    public void removeCard(int position) {
        // Removes by list index, not by card id, because the int overload of List.remove is
        // chosen; for example, removeCard(3) drops the fourth entry.
        cards.remove(position);
    }

    /**
     * Drops one id from the cache. With revokeImage, a type-2 card's Bitmap is recycled first, so
     * that Bitmap must no longer be drawn anywhere; other types are simply removed.
     */
    public void evictCard(int id, boolean revokeImage) {
        CardData card = (CardData) cardCache.get(id);
        if (card != null) {
            if (revokeImage) {
                switch (card.getType()) {
                    case 2:
                        Bitmap bitmap = (Bitmap)card.getImage();
                        if (bitmap != null)
                            bitmap.recycle();
                }
            }
            cardCache.remove(id);
        }
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Removes only the registry entry; this instance keeps its cache, list and images, and a later
     * getInstance with the same key builds a new instance.
     */
    public void release(Object key) {
        instances.remove(key);
    }

    /**
     * Appends one page of rows from queryPage, with positions counted from offset; for example,
     * offset 20 with three rows gives positions 20, 21 and 22. When clear is set, the list is
     * emptied first.
     */
    public void loadCardsFiltered(String categoryId, String moduleId, int offset, int limit, String order, boolean direction, boolean clear, Boolean deferred) {
        if (clear)
            cards.clear();
        // this.categoryId is recorded only after a non-empty result, so after an empty one the next
        // call loads images again.
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        Cursor cursor = dataStore.queryPage(categoryId, moduleId, offset, limit, order, direction, deferred);
        if (cursor.moveToFirst()) {
            int position = 0;
            do {
                cards.add(new CardItem(cursor.getInt(cursor.getColumnIndex("_id")),
                        categoryId, moduleId, cursor.getInt(cursor.getColumnIndex("Type_Id")),
                        cursor.getInt(cursor.getColumnIndex("Deferred")) != 0, offset + position++));
            } while(cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
    }

    /**
     * Appends up to limit rows from queryRandomExcluding, skipping the ids in excluded; each of
     * these items takes its id as its position.
     */
    public void loadCardsInSet(String categoryId, String moduleId, int limit, Set excluded, boolean clear) {
        if (clear)
            cards.clear();
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        Cursor cursor = dataStore.queryRandomExcluding(categoryId, moduleId, limit, excluded);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new CardItem(cursor.getInt(cursor.getColumnIndex("_id")),
                        categoryId, moduleId, cursor.getInt(cursor.getColumnIndex("Type_Id")),
                        cursor.getInt(cursor.getColumnIndex("Deferred")) != 0));
            } while (cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
    }

    /**
     * clear is also passed to queryOrdered besides emptying the list. Positions start at 0 on
     * every call, even when the new items are appended after existing ones.
     */
    public void loadCardsByDeferred(String categoryId, String moduleId, Boolean deferred, String order, boolean descending, boolean clear) {
        if (clear)
            cards.clear();
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        Cursor cursor = dataStore.queryOrdered(categoryId, moduleId, deferred, order, descending, clear);
        if (cursor.moveToFirst()) {
            int position = 0;
            do {
                cards.add(new CardItem(cursor.getInt(cursor.getColumnIndex("_id")),
                        categoryId, moduleId, cursor.getInt(cursor.getColumnIndex("Type_Id")),
                        cursor.getInt(cursor.getColumnIndex("Deferred")) != 0, position++));
            } while(cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
    }

    /**
     * Loads every row that getModuleRows returns for the module; each item takes its id as its
     * position.
     */
    public void loadCardsByName(String categoryId, String moduleId, boolean clear) {
        if (clear)
            cards.clear();
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        Cursor cursor = dataStore.getModuleRows(categoryId, moduleId);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new CardItem(cursor.getInt(cursor.getColumnIndex("_id")), categoryId,
                        moduleId, cursor.getInt(cursor.getColumnIndex("Type_Id")),
                        cursor.getInt(cursor.getColumnIndex("Deferred")) != 0));
            } while(cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
    }

    /**
     * Places each row at the index of its id in ids, shuffled or not, after the cards already held.
     * E.g. ids {7, 3} unshuffled: row 3 goes to slot 1. An id without a row leaves no slot.
     */
    public void loadCardsShuffled(String categoryId, String moduleId, boolean clear, Boolean deferred, boolean shuffle, int... ids) {
        if (clear)
            cards.clear();
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        // The order of the query's rows does not matter, because each row is placed by looking up
        // its id in list.
        Cursor cursor = dataStore.queryByIds(categoryId, moduleId, deferred, false, ids);
        int start = cards.size();
        // Reserves one null slot per id after start; for example, 2 held cards and ids {7, 3} give
        // slots 2 and 3.
        for (int i = 0; i < ids.length; i++) cards.add(null);
        // The order of ids decides the position of each loaded card
        List list = new ArrayList(ids.length);
        for (int i = 0; i < ids.length; i++) list.add(ids[i]);
        if (shuffle)
            Collections.shuffle(list);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // An id given twice reserves two slots but fills only the first, and the unfilled
                // slot is dropped below.
                cards.set(start + list.indexOf(id), new CardItem(id, categoryId, moduleId,
                        cursor.getInt(cursor.getColumnIndex("Type_Id")), cursor.getInt(cursor.getColumnIndex("Deferred")) != 0));
            } while (cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
        // The slots of ids without a row stay null and are dropped.
        cards.removeAll(Collections.singleton(null));
    }

    /**
     * Same as loadCardsShuffled with shuffle false, so the cards follow the order of ids.
     */
    public void loadCardsShuffledDefault(String categoryId, String moduleId, boolean clear, Boolean deferred, int... ids) {
        loadCardsShuffled(categoryId, moduleId, clear, deferred, false, ids);
    }

    /**
     * Loads rows whose given columns match pattern through searchModules, with positions starting
     * at 0 on each call.
     */
    public void loadCardsByColumns(String categoryId, String moduleId, String[] columns, String pattern, boolean clear) {
        if (clear)
            cards.clear();
        if (this.categoryId == null || !this.categoryId.equals(categoryId))
            loadImages(categoryId);
        Cursor cursor = dataStore.searchModules(categoryId, moduleId, columns, pattern);
        if (cursor.moveToFirst()) {
            int position = 0;
            do {
                cards.add(new CardItem(cursor.getInt(cursor.getColumnIndex("_id")),
                        categoryId, moduleId, cursor.getInt(cursor.getColumnIndex("Type_Id")),
                        cursor.getInt(cursor.getColumnIndex("Deferred")) != 0, position++));
            } while(cursor.moveToNext());
            this.categoryId = categoryId;
            this.moduleId = moduleId;
        }
        cursor.close();
    }

    public CardItem getCardAt(int i) {
        return (CardItem)cards.get(i);
    }

    /**
     * Drops the image locations and forgets this.categoryId, so a following load of the same category
     * refills images.
     */
    public void clearAll() {
        // Cached Bitmaps are dropped without being recycled; moduleId keeps its value, since only
        // categoryId decides whether images reload.
        cardCache.clear();
        cards.clear();
        images.clear();
        categoryId = null;
    }

    public int size() {
        return cards.size();
    }

    public int[] getIds() {
        int[] ids = new int[cards.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((CardItem)cards.get(i)).getId();
        return ids;
    }

    public void removeDeferred() {
        Iterator it = cards.iterator();
        while (it.hasNext()) {
            CardItem item = (CardItem) it.next();
            if (item.isDeferred())
                it.remove();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this manager's
     * order and size.
     */
    public List getCards() {
        return cards;
    }
}
