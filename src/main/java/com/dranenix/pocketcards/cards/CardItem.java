/*
 * A lightweight list entry that points at one card row by id within a category and module,
 * together with its type, deferred flag and list position. CardManager fills its list with these,
 * and the card content is loaded separately by id.
 */
package com.dranenix.pocketcards.cards;

public class CardItem {
    private int id;
    private int typeId;
    private int position;
    private String categoryId;
    private String moduleId;
    private boolean deferred;

    public CardItem(int id, String categoryId, String moduleId, int typeId, boolean deferred) {
        this.id = id;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.typeId = typeId;
        this.deferred = deferred;
        // Without an explicit position, the id doubles as the position; for example, id 42 gives
        // position 42.
        position = id;
    }

    public CardItem(int id, String categoryId, String moduleId, int typeId, boolean deferred, int position) {
        this.id = id;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.typeId = typeId;
        this.deferred = deferred;
        this.position = position;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * deferred is the only field that can change after construction.
     */
    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
