/*
 * Checked exception raised when the server reports failure, keeping the calling client.
 */
package com.dranenix.pocketcards.network;

public class ApiFailureException extends Exception {
	final PocketCardsApi client;
	public ApiFailureException(PocketCardsApi client) {
		this.client = client;
	}
}
