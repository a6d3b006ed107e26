package com.dranenix.pocketcards.cards;

/**
 * Holds a card's id, type and position in a list; deferred is the only field that can change.
 */
public class CardItem {
    private int id;
    private int typeId;
    private int position;
    private String setName;
    private String cardName;
    private boolean deferred;

    public CardItem(int id, String setName, String cardName, int typeId, boolean deferred) {
        this.id = id;
        this.setName = setName;
        this.cardName = cardName;
        this.typeId = typeId;
        this.deferred = deferred;
        // Without an explicit position, the id is reused, e.g. id 42 gives position 42.
        position = id;
    }

    public CardItem(int id, String setName, String cardName, int typeId, boolean deferred, int position) {
        this.id = id;
        this.setName = setName;
        this.cardName = cardName;
        this.typeId = typeId;
        this.deferred = deferred;
        this.position = position;
    }

    public String getCardName() {
        return cardName;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public String getSetName() {
        return setName;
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
