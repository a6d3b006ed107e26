package ru.yandex.yandexmapkit.a;

public final class b {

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
	private a        g;
	
	/**
	 * Leaves the URL null.
	 */
	b(int id, a listener) {
		this(id, null, listener);
	}

	public b(int id, String url, a listener) {
		this.a            = id;
		this.b           = url;
		this.g      = listener;
	}

	public int a() {
		return l;
	}

	public void a(int status) {
		this.l = status;
	}

	public void a(long timeout) {
		this.k = timeout;
	}

	public void a(Object tag) {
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
		return 115 + k();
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
				(this.k() == ((b)obj).k())
					&&
				(this.g.equals(((b)obj).g))
			);
	}

	public int f() {
		return c;
	}

	public int g() {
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
				result = g.a(this, (d() >= 4));
			} catch (Throwable e) {
			}
		}

		return result;
	}

	public void i() {
		if (g != null) {
			try {
				g.b(k());
			} catch (Throwable e) {
			}
		}

	}

	public Object j() {
		return i;
	}

	public int k() {
		return a;
	}

	public byte[] l() {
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
