package com.dranenix.pocketcards.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared SQLite helper. It holds one "Modules" table, which has a row per module, plus one card
 * table per category/module pair, named by CardSql.tableName.
 */
public class CardsDatabase extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "Cards.db";
    private final static int DATABASE_VERSION = 1;

    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static CardsDatabase instance = null;
    private Context context;

    public static CardsDatabase getInstance(Context context) {
        if(instance == null) {
            // The application context is stored rather than the caller's, so the helper does not
            // keep an Activity or other short-lived context alive.
            instance = new CardsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CardsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opening the database here runs onCreate at construction, so the Modules table exists
        // before any query method is called.
        getWritableDatabase(); // Force create DB
    }

    /**
     * Only the Modules table is created here. Each module's card table is created later, when
     * insertModule or insertModuleWithIcon adds that module.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CardSql.createModulesTableSql());
    }

    /**
     * Has no steps. Raising DATABASE_VERSION calls this method, but existing tables are left as
     * they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //================================================================== SYNC SELECTS =================================================================//

    /**
     * Returns the count of cards from the given module, paged from first to last position and filtered by deferred flag.
     * @param categoryId category of module
     * @param moduleId module
     * @param first first position (in filtered list)
     * @param last last position (in filtered list)
     * @param deferredSet null if no deferred filter, true/false to pick deferred flag
     * @param orderByColumn column to order list by
     * @param ascending ascending order if true, descending otherwise
     * @return number of cards
     */
    public int countWithDeferred(String categoryId, String moduleId, int first, int last, Boolean deferredSet, String orderByColumn, boolean ascending) {
        SQLiteDatabase db = getWritableDatabase();
        int count;
        // The paging, filter and ordering are all built by CardSql. This method only reads column
        // 0 of the first result row.
        String sql = CardSql.selectCountPageSql(categoryId, moduleId, first, last, deferredSet, orderByColumn, ascending);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns the count of cards from the given module, filtered by deferred flag.
     * @param categoryId category of module
     * @param moduleId module
     * @param deferredSet null if no deferred filter, true/false to pick deferred flag
     * @return number of cards
     */
    public int countDeferred(String categoryId, String moduleId, Boolean deferredSet) {
        SQLiteDatabase db = getReadableDatabase();
        int count;
        String sql = CardSql.countByDeferredSql(categoryId, moduleId, deferredSet);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns the count of all cards from the given module, excluding those whose IDs are found in the given set.
     * @param categoryId category of module
     * @param moduleId module
     * @param exclusions set of IDs to exclude
     * @return number of cards
     */
    public int countExcluding(String categoryId, String moduleId, Set exclusions) {
        SQLiteDatabase db = getReadableDatabase();
        String exclusionCondition = null;
        // A null or empty set adds no WHERE clause, so every row is counted. Each ID is written
        // with its toString(), so {3, 7} becomes "_id NOT IN (3,7)".
        if (exclusions != null && exclusions.size() != 0) {
            Iterator inclusionIterator = exclusions.iterator();
            StringBuilder inclusionConditionBuilder = new StringBuilder();
            inclusionConditionBuilder.append("_id NOT IN (");
            // The first ID goes in without a comma and each later one gets a leading comma, so the
            // list never ends in a comma.
            inclusionConditionBuilder.append(inclusionIterator.next());
            while (inclusionIterator.hasNext()) {
                inclusionConditionBuilder.append("," + inclusionIterator.next());
            }
            inclusionConditionBuilder.append(")");
            exclusionCondition = inclusionConditionBuilder.toString();
        }
        // The count is the number of rows in the cursor from a distinct _id query, not the result
        // of SELECT COUNT.
        Cursor cursor = db.query(true, CardSql.tableName(categoryId, moduleId), new String[]{"_id"}, exclusionCondition, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the count of cards from the given module that match the given value in the given columns.
     * @param categoryId category of module
     * @param moduleId module
     * @param columnNames columns to search
     * @param value value to search for
     * @return number of cards
     */
    public int countByColumns(String categoryId, String moduleId, String[] columnNames, String value) {
        SQLiteDatabase db = getReadableDatabase();
        int count;
        String sql = CardSql.searchCountSql(categoryId, moduleId, columnNames, value);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    //================================================================== NORMAL SELECTS ================================================================//

    /**
     * Returns all columns for row with given ID.
     * @param categoryId category of module
     * @param moduleId module
     * @param index ID of row to pick
     * @return cursor
     */
    public Cursor queryById(String categoryId, String moduleId, int index) {
        SQLiteDatabase db = getReadableDatabase();
        // index is matched against _id, not a position in the list.
        return db.query(CardSql.tableName(categoryId, moduleId), null, "_id=" + index, null, null, null, null);
    }

    /**
     * Returns a list of cards from the given module, ordered by given column (in given direction) from first to last position, filtered by deferred flag.
     * @param categoryId category of module
     * @param moduleId module
     * @param first first position
     * @param last last position
     * @param orderByColumn value to order by
     * @param ascending true/false for asc/desc order
     * @param deferredSet null if no deferred filter, true/false to pick deferred flag
     * @return cursor with columns _id, Type_Id, Deferred
     */
    public Cursor queryPage(String categoryId, String moduleId, int first, int last, String orderByColumn, boolean ascending, Boolean deferredSet) {
        Cursor cursor;
        // Deferred holds 0 or 1. A null deferredSet puts no condition on it.
        String selection = deferredSet != null ? "Deferred=" + (deferredSet ? 1 : 0) : null;
        // orderByColumn is pasted into ORDER BY as it is, so it must be a real column name.
        String orderedBy = ascending ? orderByColumn + " ASC" : orderByColumn + " DESC";
        // first and last are inclusive, zero-based positions in the filtered, ordered list. For
        // example, first=10 and last=19 give LIMIT "10,10". When last equals first - 1 the count
        // is 0.
        String limit = String.format("%d,%d", first, last - first + 1); // count = difference + 1
        SQLiteDatabase db = getReadableDatabase();
        String tableName = CardSql.tableName(categoryId, moduleId);
        cursor = db.query(true, tableName, new String[]{"_id", "Type_Id", "Deferred"}, selection, null, null, null, orderedBy, limit);
        return cursor;
    }

    /**
     * Returns a list of [numberOfCards] random cards from the given module, excluding those whose IDs are found in the given set.
     * @param categoryId category of module
     * @param moduleId module
     * @param numberOfCards number of cards to retrieve
     * @param exclusions set of IDs to exclude
     * @return cursor with columns _id, Type_Id, Deferred
     */
    public Cursor queryRandomExcluding(String categoryId, String moduleId, int numberOfCards, Set exclusions) {
        SQLiteDatabase db = getReadableDatabase();
        String exclusionCondition = null;
        if (exclusions != null && exclusions.size() != 0) {
            Iterator inclusionIterator = exclusions.iterator();
            StringBuilder inclusionConditionBuilder = new StringBuilder();
            inclusionConditionBuilder.append("_id NOT IN (");
            inclusionConditionBuilder.append(inclusionIterator.next());
            while (inclusionIterator.hasNext()) {
                inclusionConditionBuilder.append("," + inclusionIterator.next());
            }
            inclusionConditionBuilder.append(")");
            exclusionCondition = inclusionConditionBuilder.toString();
        }
        // Ordering by RANDOM() with a LIMIT returns a random sample. If fewer rows pass the
        // exclusion filter, fewer than numberOfCards rows come back.
        return db.query(true, CardSql.tableName(categoryId, moduleId), new String[]{"_id", "Type_Id", "Deferred"}, exclusionCondition, null, null, null, "RANDOM()", String.valueOf(numberOfCards));
    }

    /**
     * Returns a list of cards from the given module, ordered by given column in the given direction, filtered by deferred flag.
     * @param categoryId category of module
     * @param moduleId module
     * @param deferredSet null if no deferred filter, true/false to pick deferred flag
     * @param orderByColumn value to order by
     * @param ascending true/false for asc/desc order
     * @param random not used
     * @return cursor with columns _id, Type_Id, Deferred
     */
    public Cursor queryOrdered(String categoryId, String moduleId, Boolean deferredSet, String orderByColumn, boolean ascending, boolean random) {
        // The random flag has no effect here. The order comes only from orderByColumn and
        // ascending.
        String orderBy = ascending ? orderByColumn + " ASC" : orderByColumn + " DESC";
        String selection = deferredSet != null ? "Deferred=" + (deferredSet ? 1 : 0) : null;
        SQLiteDatabase db = getReadableDatabase();
        return db.query(CardSql.tableName(categoryId, moduleId), new String[]{"_id", "Type_Id", "Deferred"}, selection, null, null, null, orderBy);
    }

    /**
     * Returns all cards with the given IDs, optionally filtered by deferred flag and in random order.
     * @param categoryId category of module
     * @param moduleId module
     * @param deferredSet null if no deferred filter, true/false to pick deferred flag
     * @param random true for random order, false for default order
     * @param ids IDs of cards to retrieve
     * @return cursor with columns _id, Type_Id, Deferred
     */
    public Cursor queryByIds(String categoryId, String moduleId, Boolean deferredSet, boolean random, int... ids) {
        String inclusionCondition;
        // A null orderBy leaves the rows in whatever order SQLite returns them.
        String orderBy = random ? "RANDOM()" : null;
        // There must be at least one ID. For example, ids {4, 9} with deferredSet true give "_id
        // IN (4,9) AND Deferred=1".
        if (ids.length < 1) {
            throw new IllegalArgumentException();
        }
        else {
            inclusionCondition = "_id IN (" + ids[0];
            for (int i = 1; i < ids.length; i++) {
                inclusionCondition += "," + ids[i];
            }
            inclusionCondition += ")";
        }
        if(deferredSet != null) {
            inclusionCondition += " AND Deferred=" + (deferredSet ? 1 : 0);
        }
        SQLiteDatabase database = getReadableDatabase();
        return database.query(CardSql.tableName(categoryId, moduleId), new String[]{"_id", "Type_Id", "Deferred"}, inclusionCondition, null, null, null, orderBy);
    }


    /**
     * Returns all categories with their modules.
     * @return list of ModuleCategory objects
     */
    public List getAllCategories() {
        // This runs in two passes. The first reads each distinct (Category, category_id) pair,
        // ordered by category_id. The second attaches every module row to its category through the
        // map.
        List categories = new ArrayList();
        Map modulesInCategory = new HashMap();
        ModuleCategory category;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(true, "Modules", new String[]{"Category", "category_id"}, null, null, null, null, "category_id ASC", null);
        if(cursor.moveToFirst()) {
            do {
                String categoryName = cursor.getString(cursor.getColumnIndex("Category"));
                String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));
                category = new ModuleCategory(this, categoryName, categoryId);
                categories.add(category);
                // The map holds the same list object that getModules returns, so adding to it in
                // the second pass fills the category itself. If one category_id appears with two
                // different names, two categories are made and only the later one receives
                // modules.
                modulesInCategory.put(categoryId, category.getModules());
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        Cursor modulesCursor = db.query("Modules", new String[]{"category_id", "Category", "module_id", "Module"}, null, null, null, null, null);
        Module module;
        if(modulesCursor.moveToFirst()) {
            do {
                String categoryId = modulesCursor.getString(modulesCursor.getColumnIndex("category_id"));
                // The lookup finds a list because both passes read the same Modules table.
                List categoryModules = (List) modulesInCategory.get(categoryId);
                module = new Module();
                module.categoryName = modulesCursor.getString(modulesCursor.getColumnIndex("Category"));
                module.categoryId = categoryId;
                module.moduleName = modulesCursor.getString(modulesCursor.getColumnIndex("Module"));
                module.moduleId = modulesCursor.getString(modulesCursor.getColumnIndex("module_id"));
                categoryModules.add(module);
            }
            while(modulesCursor.moveToNext());
        }
        modulesCursor.close();
        return categories;
    }

    /**
     * Returns list of specified column values (including the first given as correct answer) of specified number of cards from given module.
     * @param categoryId category of module
     * @param moduleId module
     * @param columnName column to retrieve values of
     * @param numberOfValues number of other values to retrieve
     * @param index index of correct answer
     * @return list of values, the correct one first and the others in random order
     */
    public List getRandomColumnValues(String categoryId, String moduleId, String columnName, int numberOfValues, int index) {
        List answers = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // The correct answer goes first. There is no empty result for a missing _id; that case
        // throws.
        Cursor resultCursor = db.query(CardSql.tableName(categoryId, moduleId), new String[]{columnName}, "_id=" + index, null, null, null, null, null);
        if(!resultCursor.moveToFirst()) {
            resultCursor.close();
            throw new RuntimeException("");
        }
        answers.add(resultCursor.getString(resultCursor.getColumnIndex(columnName)));
        resultCursor.close();
        // The other answers are distinct values from other rows, in random order, up to
        // numberOfValues of them. The list therefore holds at most numberOfValues + 1 entries.
        // Another row can hold the same text as the correct answer, and then that text can appear
        // twice in the list.
        Cursor answerCursor = db.query(true, CardSql.tableName(categoryId, moduleId), new String[]{columnName}, "_id!=" + index, null, null, null, "RANDOM()", String.valueOf(numberOfValues));
        if(answerCursor.moveToFirst()) {
            do {
                answers.add(answerCursor.getString(answerCursor.getColumnIndex(columnName)));
            }
            while(answerCursor.moveToNext());
        }
        answerCursor.close();
        return answers;
    }

    /**
     * Returns a boolean list of each module in category with up to date flag, in order passed as argument.
     * @param categoryId category of modules
     * @param modules list of module IDs
     * @return list of up to date flags
     */
    public List getUpToDateFlagsByList(String categoryId, List modules) {
        // Every element of the list must be a CharSequence, or the array copy fails.
        return getUpToDateFlags(categoryId, (CharSequence[]) modules.toArray(new CharSequence[modules.size()]));
    }

    /**
     * Returns a boolean list of each module in category with up to date flag, in order passed as argument.
     * @param categoryId category of modules
     * @param modules var arg of module IDs
     * @return list of up to date flags
     */
    public List getUpToDateFlags(String categoryId, CharSequence... modules) {
        if(modules.length < 1) {
            throw new IllegalArgumentException();
        }
        // Arrays.asList is backed by the varargs array, so the replacement below also rewrites the
        // array the caller passed in. The localized custom module name is matched and stored as
        // "Custom".
        List moduleArray = Arrays.asList(modules);
        for(CharSequence moduleId : (List<CharSequence>) moduleArray) {
            if(moduleId.toString().equals(context.getString(R.string.custom_module_name))) {
                moduleArray.set(moduleArray.indexOf(moduleId), "Custom");
            }
        }
        String inclusionCondition = "module_id IN (?";
        // There is one placeholder per module plus one for the category. For example, 3 modules
        // give "module_id IN (?,?,?) AND category_id=?" with 4 arguments.
        String[] selectionArgs = new String[modules.length + 1];
        selectionArgs[0] = String.valueOf(moduleArray.get(0));
        for(int i=1;i<modules.length;i++) {
            inclusionCondition = inclusionCondition + ",?";
            selectionArgs[i] = String.valueOf(moduleArray.get(i));
        }
        inclusionCondition = inclusionCondition + ")";
        inclusionCondition = inclusionCondition + " AND category_id=?";
        selectionArgs[modules.length] = String.valueOf(categoryId);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("Modules", new String[]{"module_id", "Is_Up_To_Date"}, inclusionCondition, selectionArgs, null, null, null);
        // The list has one slot per requested module, chosen by its position in the request; a
        // module with no row stays false. The requested IDs must be Strings, since indexOf
        // compares a String to each element with equals.
        List resultList = new ArrayList();
        for(int i=0;i<modules.length;i++) {
            resultList.add(false);
        }
        if(cursor.moveToFirst()) {
            do {
                String moduleId = cursor.getString(cursor.getColumnIndex("module_id"));
                int upToDate = cursor.getInt(cursor.getColumnIndex("Is_Up_To_Date"));
                resultList.set(moduleArray.indexOf(moduleId), upToDate != 0);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    //=================================================================== SYNC REQUESTS =================================================================//

    /**
     * Removes a row from the db.
     * @param cardId ID of row to remove
     * @param categoryId category of module
     * @param moduleId module
     */
    public void deleteCard(int cardId, String categoryId, String moduleId) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes the card row with the given _id, using SQL built by CardSql.
        String query = CardSql.deleteCardSql(cardId, categoryId, moduleId);
        db.execSQL(query);
    }

    public void updateDescription(Module module) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("description", module.description);
        // Only the description column changes. The row is found by its category and module IDs.
        db.update("Modules",  values, "category_id=? AND module_id=?", new String[]{String.valueOf(module.categoryId), String.valueOf(module.moduleId)});
    }

    //=================================================================== REQUESTS ======================================================================//

    /**
     * Inserts the given module with the given icon if it doesn't exist yet.
     * @param module module to insert
     * @param icon icon of module
     */
    public void replaceModuleWithIcon(Module module, byte[] icon) {
        // This delegates to insertModuleWithIcon, so a module that already exists is left
        // unchanged, and that includes its icon. examBAvailable and examAvailable fill the
        // demoAvailable and fullAvailable arguments, in that order.
        insertModuleWithIcon(module.categoryName, module.moduleName, module.categoryId, module.moduleId, module.sortModes, module.type, module.productId, module.maxCount, module.demoCount, icon, module.examBAvailable, module.examAvailable, module.description);
    }

    /**
     * Updates the license type of modules with the given product IDs.
     * @param type type to set
     * @param productIds IDs of products in given type
     */
    public void updateTypeForProducts(LicenseType type, String... productIds) {
        // With no product IDs the method returns before opening the database.
        if(productIds.length == 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", type.code);
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[1];
        // One update runs per product ID. Each update changes every Modules row that shares that
        // ID.
        for(int i=0;i<productIds.length;i++) {
            args[0] = productIds[i];
            db.update("Modules", cv, "product_id = ?", args);
        }
    }

    public void removeByProductId(String productId) {
        // A product ID with no module gives null here, and dereferencing null then throws
        // NullPointerException.
        Module module = getModuleByProductId(productId);
        SQLiteDatabase db = getWritableDatabase();
        // The card table stays in place, emptied, along with its Modules row. Clearing the flag
        // removes the module from what getUpToDateModules returns.
        db.delete(CardSql.tableName(module.categoryId, module.moduleId), null, null);
        setUpToDate(module.categoryId, module.moduleId, false);
    }

    public void setTypeByProductId(String productId, LicenseType type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type.code);
        db.update("Modules", values, "product_id=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Deletes all rows of the given module's table and clears its up to date flag.
     * @param categoryId category of module
     * @param moduleId module
     */
    public void clearModule(String categoryId, String moduleId) {
        SQLiteDatabase db = getWritableDatabase();
        // The table is emptied but not dropped, and the Modules row stays. deleteModule is the
        // method that removes both.
        db.delete(CardSql.tableName(categoryId, moduleId), null, null);
        setUpToDate(categoryId, moduleId, false);
    }

    /**
     * Sets the deferred flag on some card.
     * @param categoryId category of module
     * @param moduleId module
     * @param index ID of card to set deferred flag on
     * @param deferred boolean value of flag to set
     */
    public void setDeferred(String categoryId, String moduleId, int index, boolean deferred) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which matches the "Deferred=0/1" filters used by the
        // query methods.
        values.put("Deferred", deferred);
        db.update(CardSql.tableName(categoryId, moduleId), values, "_id=" + index, null);
    }

    /**
     * Sets the license type of the given module row.
     * @param categoryId category of module
     * @param moduleId module
     * @param type license type to set
     */
    public void setTypeForModule(String categoryId, String moduleId, LicenseType type) {
        ContentValues values = new ContentValues();
        values.put("type", type.code);
        SQLiteDatabase db = getWritableDatabase();
        db.update("Modules", values, "module_id=? AND category_id=?", new String[]{String.valueOf(moduleId), String.valueOf(categoryId)});
    }

    /**
     * Inserts an entry with the specified name into the table if the module doesn't exist yet.
     * @param categoryName name of category
     * @param moduleName name of module
     * @param categoryId category of module
     * @param moduleId module
     * @param sortModes sort modes of module
     * @param type license type of module
     * @param productId product ID of module
     * @param maxCount max count of module
     * @param demoCount demo count of module
     * @param description description of module
     */
    public void insertModule(String categoryName, String moduleName, String categoryId, String moduleId, int sortModes, LicenseType type, String productId,
                             int maxCount, int demoCount, String description) {
        SQLiteDatabase db = getWritableDatabase();
        // The card table and the Modules row are created only when no row exists for this pair. An
        // existing module keeps its name, type and counts. Both exam flags are written as false.
        if(!moduleExists(categoryId, moduleId)) {
            db.execSQL(CardSql.createTableSql(categoryId, moduleId));
            db.execSQL(CardSql.insertModuleSql(categoryName, moduleName, type, sortModes, categoryId, moduleId, productId, maxCount, demoCount, false, false, description));
        }
    }

    /**
     * Inserts an entry with the specified name and icon into the table if the module doesn't exist yet.
     * @param categoryName name of category
     * @param moduleName name of module
     * @param categoryId category of module
     * @param moduleId module
     * @param sortModes sort modes of module
     * @param type license type of module
     * @param productId product ID of module
     * @param maxCount max count of module
     * @param demoCount demo count of module
     * @param moduleIcon icon of module
     * @param demoAvailable demo B available
     * @param fullAvailable full B available
     * @param description description of module
     */
    public void insertModuleWithIcon(String categoryName, String moduleName, String categoryId, String moduleId, int sortModes, LicenseType type, String productId,
                             int maxCount, int demoCount, byte[] moduleIcon, boolean demoAvailable, boolean fullAvailable, String description) {
        SQLiteDatabase db = getWritableDatabase();
        if(!moduleExists(categoryId, moduleId)) {
            db.execSQL(CardSql.createTableSql(categoryId, moduleId));
            db.execSQL(CardSql.insertModuleSql(categoryName, moduleName, type, sortModes, categoryId, moduleId, productId, maxCount, demoCount, demoAvailable, fullAvailable, description));
            // insertModuleSql takes no icon, so the blob is written by a second update on the row
            // that was just inserted.
            ContentValues values = new ContentValues();
            values.put("module_icon", moduleIcon);
            db.update("Modules", values, "category_id=? AND module_id=?", new String[]{String.valueOf(categoryId), String.valueOf(moduleId)});
        }
    }

    /**
     * Inserts an entry with the specified name into the table with no sort mode flags.
     * @param categoryName name of category
     * @param moduleName name of module
     * @param categoryId category of module
     * @param moduleId module
     * @param licenseType license type of module
     * @param productId product ID of module
     * @param maxCount max count of module
     * @param demoCount demo count of module
     * @param description description of module
     */
    public void insertModuleDefault(String categoryName, String moduleName, String categoryId, String moduleId, LicenseType licenseType, String productId, int maxCount, int demoCount, String description) {
        // Uses 0 for sortModes.
        insertModule(categoryName, moduleName, categoryId, moduleId, 0, licenseType, productId, maxCount, demoCount, description);
    }

    /**
     * Sets the up to date flag for given module row.
     * @param categoryId category of module
     * @param moduleId module
     * @param upToDate boolean value to set
     */
    public void setUpToDate(String categoryId, String moduleId, boolean upToDate) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stored as 1 or 0. getUpToDateModules selects rows where Is_Up_To_Date=1.
        cv.put("Is_Up_To_Date", upToDate);
        db.update("Modules", cv, "category_id=? AND module_id=?", new String[]{String.valueOf(categoryId), String.valueOf(moduleId)});
    }

    /**
     * Inserts given row into the specified table with the specified ID.
     * @param categoryId category of module
     * @param moduleId module
     * @param index row index
     * @param values data to be inserted
     * @return true if successful, false otherwise
     */
    public boolean insertModuleRow(String categoryId, String moduleId, int index, CardData values) {
        ContentValues cv = new ContentValues();
        // The caller supplies the _id. insert returns -1 when SQLite rejects the row, and that
        // becomes false.
        cv.put("_id", index);
        cv.put("Type_Id", values.getType());
        cv.put("Field1", (String) values.getImage());
        cv.put("Field2", (String) values.getTitle());
        cv.put("Field3", (String) values.getSubtitle());
        cv.put("Field4", (String) values.getNote());
        cv.put("Field5", (String) values.getDetail());
        cv.put("Field6", (String) values.getExtra());
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(CardSql.tableName(categoryId, moduleId), null, cv) >= 0;
    }

    /**
     * Inserts given row into the specified table without an explicit ID. (auto-increment)
     * @param categoryId category of module
     * @param moduleId module
     * @param values data to be inserted
     * @return true if successful, false otherwise
     */
    public boolean insertModuleValues(String categoryId, String moduleId, CardData values) {
        ContentValues cv = new ContentValues();
        cv.put("Type_Id", values.getType());
        // Each null field is written as SQL NULL. _id is left out, so SQLite assigns it.
        if(values.getImage() == null) {
            cv.putNull("Field1");
        }
        else {
            cv.put("Field1", (String) values.getImage());
        }
        if(values.getTitle() == null) {
            cv.putNull("Field2");
        }
        else {
            cv.put("Field2", (String) values.getTitle());
        }
        if(values.getSubtitle() == null) {
            cv.putNull("Field3");
        }
        else {
            cv.put("Field3", (String) values.getSubtitle());
        }
        if(values.getNote() == null) {
            cv.putNull("Field4");
        }
        else {
            cv.put("Field4", (String) values.getNote());
        }
        if(values.getDetail() == null) {
            cv.putNull("Field5");
        }
        else {
            cv.put("Field5", (String) values.getDetail());
        }
        if(values.getExtra() == null) {
            cv.putNull("Field6");
        }
        else {
            cv.put("Field6", (String) values.getExtra());
        }
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(CardSql.tableName(categoryId, moduleId), null, cv) >= 0;
    }

    /**
     * Returns the type ID of the nth card in the db.
     * @param categoryId category of module
     * @param moduleId module
     * @param index position in db of the card to get
     * @return type ID of the card, -1 if not found
     */
    public int getTypeId(String categoryId, String moduleId, int index) {
        SQLiteDatabase db = getReadableDatabase();
        // index is a zero-based position used as LIMIT "index,1", with no ORDER BY, so it follows
        // the order SQLite returns. For example, index 5 gives "5,1", the sixth row. A position
        // past the end returns -1.
        Cursor cursor = db.query(true, CardSql.tableName(categoryId, moduleId),
                new String[] { "Type_Id" }, null, null, null, null, null, String.format("%d,%d", index, 1));
        if(cursor.moveToFirst()) {
            int typeId = cursor.getInt(0);
            cursor.close();
            return typeId;
        }
        else {
            cursor.close();
            return -1;
        }
    }

    /**
     * Returns a cursor with the same format as queryRandomExcluding, but with conditions on the given columns.
     * @param categoryId category of module
     * @param moduleId module
     * @param columnNames columns to apply LIKE conditions on
     * @param value expression to search for
     * @return cursor with columns _id, Type_Id, Deferred
     */
    public Cursor searchModules(String categoryId, String moduleId, String[] columnNames, String value) {
        Cursor cursor;
        String selection = null;
        String[] selectionArgs = null;
        if(columnNames != null && columnNames.length != 0) {
            String convertedExpression = null;
            // The first letter's case is flipped: "apple" gives "Apple", and "Apple" gives
            // "apple". SQLite's LIKE already ignores case for ASCII letters, so the flipped
            // pattern only adds matches for other letters. An empty value leaves
            // convertedExpression null, and the pattern "%%" then matches every non-null value.
            if(value.length() > 0) {
                char firstChar = value.charAt(0);
                if (Character.isUpperCase(firstChar)) {
                    convertedExpression = String.valueOf(firstChar).toLowerCase();
                } else {
                    convertedExpression = String.valueOf(firstChar).toUpperCase();
                }
            }
            if(value.length() > 1) {
                convertedExpression = convertedExpression.concat(value.substring(1));
            }
            StringBuilder selectionBuilder = new StringBuilder();
            List<String> argList = new ArrayList<String>();
            // Each column gets up to two LIKE terms joined by OR. For example, columns {Field2,
            // Field3} and "apple" give four placeholders, with the arguments %apple%, %Apple%,
            // %apple%, %Apple%. Any % or _ in value acts as a wildcard.
            selectionBuilder.append(columnNames[0] + " LIKE ?");
            argList.add("%" + value + "%");
            if(convertedExpression != null) {
                selectionBuilder.append(" OR " + columnNames[0] + " LIKE ?");
                argList.add("%" + convertedExpression + "%");
            }
            for(int i=1;i<columnNames.length;i++) {
                selectionBuilder.append(" OR " + columnNames[i] + " LIKE ?");
                argList.add("%" + value + "%");
                if(convertedExpression != null) {
                    selectionBuilder.append(" OR " + columnNames[i] + " LIKE ?");
                    argList.add("%" + convertedExpression + "%");
                }
            }
            selection = selectionBuilder.toString();
            selectionArgs = argList.toArray(new String[argList.size()]);
        }
        // Null or empty columnNames gives no WHERE clause, so every row is returned.
        SQLiteDatabase db = getReadableDatabase();
        return db.query(true, CardSql.tableName(categoryId, moduleId), new String[]{"_id", "Type_Id", "Deferred"}, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns all module rows from given category.
     * @param categoryId category to get modules from
     * @return list of modules with ID and name filled
     */
    public List getModulesInCategory(String categoryId) {
        List moduleNames = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // Only moduleId and moduleName are filled in on each Module.
        Cursor cursor = db.query("Modules", new String[]{"category_id", "module_id", "Module"}, "category_id=?", new String[]{String.valueOf(categoryId)}, null, null, null);
        if(cursor.moveToFirst()) {
            do {
                Module module = new Module();
                module.moduleId = cursor.getString(cursor.getColumnIndex("module_id"));
                module.moduleName = cursor.getString(cursor.getColumnIndex("Module"));
                moduleNames.add(module);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return moduleNames;
    }

    /**
     * Drops the table of the given module and removes its row.
     * @param categoryId category of module
     * @param moduleId module
     */
    public void deleteModule(String categoryId, String moduleId) {
        SQLiteDatabase db = getWritableDatabase();
        // The table is dropped first and then the Modules row is deleted. After that, moduleExists
        // returns false, so insertModule can create both again.
        db.execSQL(CardSql.dropTableSql(categoryId, moduleId));
        db.execSQL(CardSql.deleteModuleSql(), new Object[]{categoryId, moduleId});
    }

    public Cursor getModuleRows(String categoryId, String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(CardSql.tableName(categoryId, moduleId), new String[]{"_id", "Type_Id", "Deferred"}, null, null, null, null, null);
    }

    /**
     * Returns a list of all installed modules that are up to date.
     * @param categoryId category to get modules from
     * @return list of modules with ID and name filled
     */
    public List getUpToDateModules(String categoryId) {
        List modules = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // Only modules whose flag is stored as 1 are returned. As with getModulesInCategory, only
        // the ID and name are filled in.
        Cursor cursor = db.query("Modules", new String[] {"category_id", "module_id", "Module"}, "category_id=? AND Is_Up_To_Date=1", new String[]{String.valueOf(categoryId)}, null, null, null);
        if(cursor.moveToFirst()) {
            do {
                Module module = new Module();
                module.moduleId = cursor.getString(cursor.getColumnIndex("module_id"));
                module.moduleName = cursor.getString(cursor.getColumnIndex("Module"));
                modules.add(module);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return modules;
    }

    /**
     * Returns a count of all cards in the given module.
     * @param categoryId category of module
     * @param moduleId module
     * @return number of rows in the module
     */
    public int getRowCount(String categoryId, String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        int count;
        String sql = CardSql.countDeferredSql(categoryId, moduleId);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns a set of modules from the given category.
     * @param categoryId category to get modules from
     * @return set of modules
     */
    public Set getModuleSet(String categoryId) {
        // Module does not override equals or hashCode, so the set compares by identity. Every call
        // builds new objects, so no two modules are merged.
        return new HashSet(getModulesInCategory(categoryId));
    }

    /**
     * Returns module information if it exists in database, null otherwise.
     * @param productId product ID of the module
     * @return populated Module object, or null if no such module exists
     */
    public Module getModuleByProductId(String productId) {
        Module mod;
        SQLiteDatabase db = getReadableDatabase();
        // If several rows share the product ID, the first one is used. LicenseType.fromCode
        // returns null for a code it does not know.
        Cursor cursor = db.query(true, "Modules", null, "product_id=?", new String[]{String.valueOf(productId)}, null, null, null, null);
        if(cursor.moveToFirst()) {
            mod = new Module(
                    cursor.getString(cursor.getColumnIndex("Category")),
                    cursor.getString(cursor.getColumnIndex("Module")),
                    cursor.getString(cursor.getColumnIndex("category_id")),
                    cursor.getString(cursor.getColumnIndex("module_id")),
                    LicenseType.fromCode(cursor.getInt(cursor.getColumnIndex("type"))),
                    cursor.getInt(cursor.getColumnIndex("Is_Up_To_Date")) == 1,
                    cursor.getInt(cursor.getColumnIndex("sort_modes")),
                    productId,
                    cursor.getInt(cursor.getColumnIndex("max_count")),
                    cursor.getInt(cursor.getColumnIndex("demo_count")),
                    cursor.getInt(cursor.getColumnIndex("exam_b_available")) == 1,
                    cursor.getInt(cursor.getColumnIndex("exam_available")) == 1,
                    cursor.getString(cursor.getColumnIndex("description")));
            cursor.close();
            return mod;
        }
        else {
            cursor.close();
            return null;
        }
    }

    /**
     * Return whether module with given ID exists in database.
     * @param categoryId category to search modules from
     * @param moduleId module name to search for
     * @return true if exists, false otherwise
     */
    public boolean moduleExists(String categoryId, String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("Modules", new String[]{"_id"}, "category_id=? AND module_id=?", new String[]{String.valueOf(categoryId), String.valueOf(moduleId)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Return if the given module has a B exam available.
     * @param categoryId category to search modules from
     * @param moduleId module name to search for
     * @return true if available, false otherwise
     */
    public boolean hasExamB(String categoryId, String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(true, "Modules", new String[]{"exam_b_available"},
                "module_id=? AND category_id=? AND exam_b_available=1", new String[]{String.valueOf(moduleId), String.valueOf(categoryId)}, null, null, null, null);
        // True only when a row for this module has exam_b_available set to 1.
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    public byte[] getModuleIcon(String categoryId, String moduleId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(true, "Modules", new String[]{"module_icon"}, "category_id=? AND module_id=?", new String[]{String.valueOf(categoryId), String.valueOf(moduleId)}, null, null, null, null);
        if(cursor.moveToFirst()) {
            // Returns null when no module row exists. A row with no icon stored gives whatever
            // getBlob returns for NULL.
            byte[] icon = cursor.getBlob(0);
            cursor.close();
            return icon;
        }
        else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns module information if it exists in database, null otherwise.
     * @param categoryId category to search modules from
     * @param moduleId module name to search for
     * @return populated Module object, or null if no such module exists
     */
    public Module getModule(String categoryId, String moduleId) {
        Module mod;
        SQLiteDatabase db = getReadableDatabase();
        // The IDs in the result come from the arguments, not from the row. A type code that is not
        // known becomes null.
        Cursor cursor = db.query(true, "Modules", new String[]{"Category", "Module", "sort_modes", "type", "Is_Up_To_Date", "product_id", "max_count", "demo_count", "exam_available", "exam_b_available", "description"}, "module_id=? AND category_id=?", new String[]{String.valueOf(moduleId), String.valueOf(categoryId)}, null, null, null, null);
        if(cursor.moveToFirst()) {
            mod = new Module(
                    cursor.getString(cursor.getColumnIndex("Category")),
                    cursor.getString(cursor.getColumnIndex("Module")),
                    categoryId,
                    moduleId,
                    LicenseType.fromCode(cursor.getInt(cursor.getColumnIndex("type"))),
                    cursor.getInt(cursor.getColumnIndex("Is_Up_To_Date")) == 1,
                    cursor.getInt(cursor.getColumnIndex("sort_modes")),
                    cursor.getString(cursor.getColumnIndex("product_id")),
                    cursor.getInt(cursor.getColumnIndex("max_count")),
                    cursor.getInt(cursor.getColumnIndex("demo_count")),
                    cursor.getInt(cursor.getColumnIndex("exam_b_available")) == 1,
                    cursor.getInt(cursor.getColumnIndex("exam_available")) == 1,
                    cursor.getString(cursor.getColumnIndex("description")));
            cursor.close();
            return mod;
        }
        else {
            cursor.close();
            return null;
        }
    }
}
