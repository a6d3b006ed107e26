/*
 * Builds the preference keys for one category/module pair's review state by joining both ids and a
 * field suffix with underscores; AppPreferences reads and writes through these same builders.
 */
package com.dranenix.pocketcards;

public final class PrefKeys {
    /**
     * For category "c1" and module "m2" this returns "c1_m2_first"; the other five keys differ
     * only in the suffix.
     */
    public static final String firstKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "first";
    }

    public static final String sizeKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "size";
    }

    public static final String currKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "curr";
    }

    public static final String reviewKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "review";
    }

    public static final String faceKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "face";
    }

    public static final String sortKey(String categoryId, String moduleId) {
        return categoryId + "_" + moduleId + "_" + "sort";
    }
}
