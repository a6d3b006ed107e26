/*
 * Receives the category id and module id of a module the user opened from a grid.
 */
package com.dranenix.pocketcards.category;

public interface ModuleSelectListener {
    void onModuleSelected(String categoryId, String moduleId);
}
