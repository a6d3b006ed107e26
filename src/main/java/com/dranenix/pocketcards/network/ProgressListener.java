/*
 * Reports chunk progress: bytes after the chunk, before it, and declared length.
 */
package com.dranenix.pocketcards.network;

public interface ProgressListener {
	public void onProgress(long totalLoaded, long previousLoaded, long contentLength);
}
