package ru.yandex.yandexmapkit;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.yandex.yandexmapkit.overlay.balloon.a;
import ru.yandex.yandexmapkit.overlay.balloon.b;
import ru.yandex.yandexmapkit.model.c;
import ru.yandex.yandexmapkit.overlay.b_2;
import ru.yandex.yandexmapkit.overlay.d;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.AuxiliaryOverlay;

/**
 * Overlays are kept in a LinkedHashMap keyed by j() and re-sorted after every insertion, so
 * iteration follows sort order. Every dispatch method stops at the first overlay that returns
 * true.
 */
public class g{

	private a_2 b;
	private Map a;
	private final b c_3;

	public g(a_2 context) {
		this.b = context;
		this.a = new LinkedHashMap();

		// The b built here is kept in c_3 and returned by c(). The order of the three insertions
		// does not decide iteration order, because each a(b_2) call re-sorts.
		c_3 = new b(context);
		c_3.a(false);
		a i = new a(context.d(), new GeoPoint(15.64, 17.5));
		i.a("");
		c_3.a(i);

		a(c_3);

		a(new c(context));
		
		a(new AuxiliaryOverlay(context));

	}

	/** Вернуть список оверлеев */
	public List a() {
		// Returns a copy, so overlays added or replaced during a dispatch loop do not disturb this
		// iteration.
		return new LinkedList(a.values());
	}

	/** Сортировать оверлеи */
	public Map a(Map c) {
		// Collections.sort needs the values to be mutually Comparable, or it throws
		// ClassCastException. The sort is stable, so overlays that compare equal keep their
		// insertion order.
		List mapValues = new ArrayList(c.values());
		Collections.sort(mapValues);
		Map sortedMap = new LinkedHashMap();

		Iterator it = mapValues.iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			sortedMap.put(current.j(), current);
		}

		return sortedMap;
	}

	/** Вернуть оверлей */
	public b_2 a(int id) {
		// Returns null when nothing is registered under id.
		return (b_2) a.get(id);
	}

	/** Добавить новый оверлей */
	public void a(b_2 overlay) {
		// An overlay whose j() is already present replaces the earlier one.
		this.a.put(overlay.j(), overlay);
		a = a(a);
	}

	public boolean a(float x, float y){
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.a(x,y)){
				return true;
			}
		}
		return false;
	}

	public boolean a(float cx, float cy, float northing, float easting){
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.a(cx, cy, northing, easting)){
				return true;
			}
		}
		return false;
	}

	/** Пользовательские события */
	public boolean a(MotionEvent ev) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.a(ev)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps every item of every overlay's b_() to that overlay's g(). An item listed by several
	 * overlays keeps the value of the last one in sort order.
	 */
	public Map b() {
		Map result = new HashMap();
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			List lay = current.b_();
			Iterator l = lay.iterator();
			while (l.hasNext()){
				d item = (d)l.next();
				result.put(item, current.g());
			}
		}
		return result;
	}

	public boolean b(MotionEvent ev) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.b(ev)){
				return true;
			}
		}
		return false;
	}

	public boolean b(float x, float y) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.b(x,y)){
				return true;
			}
		}
		return false;
	}

	public b c() {
		return c_3;
	}

	public boolean c(float x, float y) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.c(x, y)){
				return true;
			}
		}
		return false;		
	}

	public c d() {
		return (c) a(c.a);
	}

	public boolean d(float x, float y) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.d(x, y)){
				return true;
			}
		}
		return false;
	}

	public void e() {
		// Throws NullPointerException if nothing is registered under c.a, which f() guards
		// against.
		d().v();
	}

	public boolean e(float x, float y) {
		Iterator it = a().iterator();
		while (it.hasNext()){
			b_2 current = (b_2)it.next();
			if (current.e(x, y)){
				return true;
			}
		}
		return false;
	}

	public void f() {
		b_2 l = a(c.a);
		if (l != null)
			((c)l).w();
	}

}
