/*
 * Declares no members; being final, it cannot be extended.
 */
package com.dranenix.pocketcards;

public final class PocketCardsConstants {
}
