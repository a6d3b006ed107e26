package com.dranenix.pocketcards.data;

import android.annotation.SuppressLint;

/** SQL framework for Pocket Cards databases */
public class CardSql {

	/**
	 * Is_Up_To_Date defaults to 0, and booleans are stored as 0/1 integers.
	 */
	public static final String createModulesTableSql() {
		return"CREATE TABLE IF NOT EXISTS "
				+ "Modules"
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY,"
				+ "Module"
				+ " TEXT,"
				+ "Category"
				+ " TEXT NOT NULL  DEFAULT 'default',"
				+ "type"
				+ " INTEGER NOT NULL ,"
				+ "Is_Up_To_Date"
				+ " INTEGER NOT NULL  DEFAULT 0," + "sort_modes INTEGER,"
				+ "category_id TEXT NOT NULL ," + "module_id TEXT NOT NULL ,"
				+ "product_id TEXT NOT NULL ," + "max_count INTEGER NOT NULL ,"
				+ "demo_count INTEGER NOT NULL ," + "module_icon BLOB,"
				+ "exam_b_available INTEGER NOT NULL ,"
				+ "exam_available INTEGER NOT NULL ,"
				+ "description TEXT)";
	}

	public static String dropTableSql(String category, String id) {
		return "DROP TABLE IF EXISTS " + tableName(category, id);
	}

	public static String countDeferredSql(String category, String id) {
		return "SELECT count(*) from " + tableName(category, id)
				+ " WHERE Deferred=1";
	}

	/** table name: category id + module id */
	public static String tableName(String category, String id) {
		// Example: category "en-US", id "my deck" gives "Cards_en_US_my_deck". Different ids can
		// map to the same table, e.g. "a-b" and "a b".
		return "Cards_" + sanitizeName(category) + "_" + sanitizeName(id);
	}

	/** do not let any character which is not alphanumeric in a SQLite table name;
	 * replace with _ */
	private static String sanitizeName(String name) {
		// In Java regex \w is [a-zA-Z_0-9] by default, so accented and other non-ASCII letters
		// become "_" too. Null input throws.
		return name.replaceAll("[^\\w]", "_");
	}

	/** doubles single quotes so that a value can be placed inside an SQL string literal */
	private static String escapeQuotes(String value) {
		// Example: "it's" becomes "it''s".
		return value == null ? null : value.replace("'", "''");
	}

	/** obtain count of rows in selection of table; if isDeferred is not null,
	 * selection: deferred rows for true, non-deferred rows for false;
	 * if isDeferred is null, selection: all rows */
	public static String countByDeferredSql(String category, String id,
			Boolean isDeferred) {
		String whereDeferred;
		// Deferred is stored as 1 or 0 (default 0), so true/false select exactly one group.
		if (isDeferred == null)
			whereDeferred = "";
		else
			whereDeferred = " WHERE " + "Deferred" + "=" + (isDeferred ? 1 : 0);
		return "SELECT count(*) from " + tableName(category, id) + whereDeferred;
	}

	public static final String createTableSql(String category, String id) {
		// Deferred defaults to 0, so newly inserted cards count as not deferred.
		return "CREATE TABLE IF NOT EXISTS " + tableName(category, id) + " ("
				+ "_id" + " INTEGER PRIMARY KEY," + "Field1" + " TEXT,"
				+ "Field2" + " TEXT," + "Field3" + " TEXT,"
				+ "Field4" + " TEXT," + "Field5" + " TEXT,"
				+ "Field6" + " TEXT," + "Type_Id"
				+ " INTEGER NOT NULL ," + "Deferred" + " INTEGER DEFAULT 0)";
	}

	/** delete from modules all entries with given category id and module id (the statement's two arguments) */
	public static String deleteModuleSql() {
		return "DELETE FROM " + "Modules" + " WHERE " + "category_id"
				+ "=? AND " + "module_id" + "=?";
	}

	public static String deleteCardSql(int cardId, String category, String id) {
		return "DELETE FROM " + tableName(category, id) + " WHERE " + "_id"
				+ "=" + cardId;
	}

	public static String selectCountPageSql(String category,
			String id, int start, int numCards, Boolean deferred,
			String orderByString, boolean ascending) {
		String defStringSql;
		if (deferred == null)
			defStringSql = "";
		else
			defStringSql = "WHERE " + "Deferred" + "="
					+ (deferred ? 1 : 0);
		// SQLite "LIMIT offset,count". Example: start 10, numCards 20 gives "LIMIT 10,11".
		String limitSql = "LIMIT " + start + "," + (numCards - start + 1);

		return "SELECT count(*) from "
				+ "(SELECT * FROM "
				+ tableName(category, id)
				+ " "
				+ defStringSql
				+ " "
				+ "ORDER BY " + orderByString
				+ " "
				+ (ascending ? "ASC" : "DESC")
				+ " "
				+ limitSql + ")";
	}

	/** count cards where one of searchColumns contains searchString as substring
	 * (SQL LIKE operator), also with the case of its first letter swapped;
	 * without search columns there is no WHERE clause, so all cards are counted */
	@SuppressLint("DefaultLocale")
	public static String searchCountSql(String category, String id,
			String[] searchColumns, String searchString) {
		// whereClause: WHERE col1 LIKE '%searchString%' OR colN LIKE '%searchString%'
		String whereClause;
		if (searchColumns != null && searchColumns.length != 0) {
			// Stays null for an empty search string, so only the plain pattern is added.
			String oppositeCase = null;
			// Uses the default locale; under a Turkish locale, for example, "I" lowercases to a
			// dotless i.
			if (searchString.length() > 0) {
				char first = searchString.charAt(0);
				if (Character.isUpperCase(first))
					oppositeCase = String.valueOf(first).toLowerCase();
				else
					oppositeCase = String.valueOf(first).toUpperCase();
				if (searchString.length() > 1)
					oppositeCase += searchString.substring(1);
			}
			StringBuilder builder = new StringBuilder();
			// An empty searchString yields LIKE '%%', which matches every non-null value.
			builder.append(searchColumns[0] + " LIKE '%" + escapeQuotes(searchString)
					+ "%'");
			if (oppositeCase != null)
				builder.append(" OR " + searchColumns[0] + " LIKE '%"
						+ escapeQuotes(oppositeCase) + "%'");
			for (int j = 1; j < searchColumns.length; j++) {
				builder.append(" OR " + searchColumns[j] + " LIKE '%"
						+ escapeQuotes(searchString) + "%'");
				if (oppositeCase != null)
					builder.append(" OR " + searchColumns[j] + " LIKE '%"
							+ escapeQuotes(oppositeCase) + "%'");
			}
			whereClause = " WHERE " + builder.toString();
		} else
			whereClause = "";

		return "SELECT count(*) from " + tableName(category, id) + whereClause;
	}

	public static String insertModuleSql(String category, String moduleName,
			LicenseType type, int sort_modes, String category_id,
			String module_id, String product_id, int max_count, int demo_count,
			boolean exam_b_available, boolean exam_available,
			String description) {
		// OR IGNORE skips a row that breaks a constraint instead of raising an error. A null
		// description is stored as an empty string.
		return "INSERT OR IGNORE INTO " + "Modules" + " (" + "Category"
				+ "," + "Module" + "," + "type" + "," + "sort_modes,"
				+ "category_id," + "module_id," + "product_id," + "max_count,"
				+ "demo_count," + "exam_b_available," + "exam_available,"
				+ "description" + ") VALUES ('" + escapeQuotes(category) + "'" + "," + "'"
				+ escapeQuotes(moduleName) + "'" + "," + type.code + "," + sort_modes + "," + "'"
				+ escapeQuotes(category_id) + "'" + "," + "'" + escapeQuotes(module_id) + "'" + "," + "'"
				+ escapeQuotes(product_id) + "'" + "," + max_count + "," + demo_count + ","
				+ (exam_b_available ? 1 : 0) + "," + (exam_available ? 1 : 0)
				+ "," + "'" + (description == null ? "" : escapeQuotes(description)) + "'"
				+ ")";
	}
}
