/*
 * Receives each card CardManager queries, before getCard returns it.
 */
package com.dranenix.pocketcards.cards;

public interface CardListener {
    void onCardLoaded(CardData card);
}
