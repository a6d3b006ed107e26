/*
 * A network request passed between a RequestQueue and the dispatcher. Its id, URL and queue are
 * fixed at construction. Body, response code, status, tag, timestamp and attempts are set as it
 * runs. finishAttempt counts an attempt and lets the owning queue decide whether to retry, and
 * cancel asks the queue to cancel by id. Both swallow any Throwable from the queue. Equality and
 * hash depend only on the id and the queue.
 */
package ru.yandex.yandexmapkit.net;

public final class Request {

	private final int      id;
	private final String   url;
	private byte[]         body;
	private byte[]         postData;
	private int            responseCode;
	private long           timestamp;
	private Object         tag;
	private int            c       = 0;
	/**
	 * finishAttempt increments this. setAttempts can preset or reset it, which changes when the
	 * force flag becomes true.
	 */
	private int            attempts    = 0;
	/**
	 * The default is 5000 until setTimeout overrides it.
	 */
	private long           timeout     = 5000L;
	private int            status      = 0;
	/**
	 * UserAgent.sendRequest reads this through isDispatchedWithoutConfig to let the request
	 * through before a config is loaded.
	 */
	private boolean        dispatchWithoutConfig    = false;
	private boolean        n   = false;
	private RequestQueue queue;
	
	/**
	 * Leaves the URL null.
	 */
	Request(int id, RequestQueue listener) {
		this(id, null, listener);
	}

	/**
	 * With a null queue, finishAttempt returns true and cancel does nothing.
	 */
	public Request(int id, String url, RequestQueue listener) {
		this.id            = id;
		this.url           = url;
		this.queue      = listener;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean b() {
		return n;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isDispatchedWithoutConfig() {
		return dispatchWithoutConfig;
	}

	public int getAttempts() {
		return attempts;
	}

	@Override
	public int hashCode() {
		// Equal requests share getId(), so this stays consistent with equals.
		return 115 + getId();
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public boolean equals(Object obj) {
		// Requests are equal when they have the same class, the same getId() and equal queues. All
		// other fields are ignored.
		return(
				(obj != null)
					&&
				(this.getClass() == obj.getClass())
					&&
				(this.getId() == ((Request)obj).getId())
					&&
				(this.queue.equals(((Request)obj).queue))
			);
	}

	public int f() {
		return c;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** Counts one more attempt and asks the queue whether to retry, telling it when 4 attempts are reached */
	public boolean finishAttempt() {

		// Stays true when queue is null or queue.retryRequest throws.
		boolean result = true;
		// The count rises before the listener is asked. For example, with getAttempts() at 3 it becomes 4,
		// and true is passed as the second argument.
		setAttempts(getAttempts() + 1);

		if (queue != null) {
			try {
				result = queue.retryRequest(this, (getAttempts() >= 4));
			} catch (Throwable e) {
			}
		}

		return result;
	}

	public void cancel() {
		if (queue != null) {
			try {
				// Cancellation goes by id, so it applies to whatever the queue holds under that
				// id.
				queue.cancelRequest(getId());
			} catch (Throwable e) {
			}
		}

	}

	public Object getTag() {
		return tag;
	}

	public int getId() {
		return id;
	}

	public byte[] getBody() {
		return body;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getPostData() {
		return postData;
	}

}
