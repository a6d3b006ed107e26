/*
 * Receives each parsed card with its server card id as it arrives.
 */
package com.dranenix.pocketcards.network;

import com.dranenix.pocketcards.cards.CardData;

public interface CardCallback {
	public void onCardLoaded(CardData card, int id);
}
