/*
 * Groups modules under one category name and ID. getAllCategories makes one per category row, then
 * adds each Module straight into the list that getModules returns.
 */
package com.dranenix.pocketcards.data;

import java.util.ArrayList;
import java.util.List;

public class ModuleCategory {
    final CardsDatabase database; // package-private
    private final List modules;
    private final String name;
    private final String categoryId;

    public ModuleCategory(CardsDatabase database, String name, String categoryId) {
        this.database = database;
        modules = new ArrayList();
        if(name == null){
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the field itself, so adds by callers change this category's modules.
     */
    public List getModules() {
        return modules;
    }
}
