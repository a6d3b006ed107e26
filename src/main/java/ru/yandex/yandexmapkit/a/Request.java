package ru.yandex.yandexmapkit.a;

public final class Request {

	private final int      a;
	private final String   b;
	private byte[]         f;
	private byte[]         d;
	private int            e;
	private long           j;
	private Object         i;
	private int            c       = 0;
	private int            h    = 0;
	/**
	 * The default is 5000 until a(long) overrides it.
	 */
	private long           k     = 5000L;
	private int            l      = 0;
	private boolean        m    = false;
	private boolean        n   = false;
	private RequestQueue g;
	
	/**
	 * Leaves the URL null.
	 */
	Request(int id, RequestQueue listener) {
		this(id, null, listener);
	}

	public Request(int id, String url, RequestQueue listener) {
		this.a            = id;
		this.b           = url;
		this.g      = listener;
	}

	public int a() {
		return l;
	}

	public void setStatus(int status) {
		this.l = status;
	}

	public void setTimeout(long timeout) {
		this.k = timeout;
	}

	public void setTag(Object tag) {
		this.i = tag;
	}

	public void a(byte[] body) {
		this.f = body;
	}

	public void b(int attempts) {
		this.h = attempts;
	}

	public void b(long timestamp) {
		this.j = timestamp;
	}

	public boolean b() {
		return n;
	}

	public void c(int responseCode) {
		this.e = responseCode;
	}

	public boolean c() {
		return m;
	}

	public int d() {
		return h;
	}

	@Override
	public int hashCode() {
		// Equal requests share k(), so this stays consistent with equals.
		return 115 + getId();
	}

	public long e() {
		return k;
	}

	@Override
	public boolean equals(Object obj) {
		// Requests are equal when they have the same class, the same k() and equal listeners. All
		// other fields are ignored.
		return(
				(obj != null)
					&&
				(this.getClass() == obj.getClass())
					&&
				(this.getId() == ((Request)obj).getId())
					&&
				(this.g.equals(((Request)obj).g))
			);
	}

	public int f() {
		return c;
	}

	public int getResponseCode() {
		return e;
	}

	/** Counts one more attempt and asks the queue whether to retry, telling it when 4 attempts are reached */
	public boolean h() {

		// Stays true when g is null or g.a throws.
		boolean result = true;
		// The count rises before the listener is asked. For example, with d() at 3 it becomes 4,
		// and true is passed as the second argument.
		b(d() + 1);

		if (g != null) {
			try {
				result = g.retryRequest(this, (d() >= 4));
			} catch (Throwable e) {
			}
		}

		return result;
	}

	public void i() {
		if (g != null) {
			try {
				g.cancelRequest(getId());
			} catch (Throwable e) {
			}
		}

	}

	public Object getTag() {
		return i;
	}

	public int getId() {
		return a;
	}

	public byte[] getBody() {
		return f;
	}
	
	public long m() {
		return j;
	}

	public String n() {
		return b;
	}

	public byte[] o() {
		return d;
	}

}
