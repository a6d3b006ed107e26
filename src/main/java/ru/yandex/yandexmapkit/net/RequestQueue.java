/*
 * Owns requests by id. UserAgent and Request call back into it to fetch, retry or cancel them.
 */
package ru.yandex.yandexmapkit.net;

public interface RequestQueue {

	Request getRequest(int id);

	/**
	 * Request.finishAttempt() passes true once four attempts are counted, and UserAgent passes true for a fresh request.
	 */
	boolean retryRequest(Request r, boolean force);
	
	void cancelRequest(int id);

}
