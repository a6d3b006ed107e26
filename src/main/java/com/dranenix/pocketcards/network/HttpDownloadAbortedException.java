/*
 * Checked exception thrown by a read after abort, holding the aborted downloader.
 */
package com.dranenix.pocketcards.network;

public class HttpDownloadAbortedException extends Exception {
	final HttpDownloader downloader;
	public HttpDownloadAbortedException(HttpDownloader downloader) {
		this.downloader = downloader;
	}
}
