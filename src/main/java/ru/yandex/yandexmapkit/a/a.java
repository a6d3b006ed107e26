package ru.yandex.yandexmapkit.a;

public interface a {

	b a(int id);

	/**
	 * b.h() passes true once four attempts are counted, and c passes true for a fresh request.
	 */
	boolean a(b r, boolean force);
	
	void b(int id);

}
