/*
 * Owns the map's overlays and routes touch and gesture callbacks to them in sort order. The
 * constructor registers a hidden balloon overlay, the user location layer and an auxiliary
 * overlay, and setJamsLayer adds more through the same addOverlay path. Each gesture method walks
 * a fresh copy from getOverlays() and stops at the first overlay that claims the event. Several of
 * them forward to an overlay method with a different name. resume and pause start and release the
 * user location layer, which they look up by its LAYER_ID.
 */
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

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.model.UserLocationLayer;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

import unnamed.JamsLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.AuxiliaryOverlay;

/**
 * Overlays are kept in a LinkedHashMap keyed by getUniqueId() and re-sorted after every insertion, so
 * iteration follows sort order. Every dispatch method stops at the first overlay that returns
 * true.
 */
public class OverlayManager {

	private MapController controller;
	private Map overlays;
	private final BalloonOverlay balloonOverlay;

	public OverlayManager(MapController context) {
		this.controller = context;
		this.overlays = new LinkedHashMap();

		// The balloon overlay built here is kept in balloonOverlay and returned by getBalloonOverlay(). The order of the three insertions
		// does not decide iteration order, because each addOverlay call re-sorts.
		balloonOverlay = new BalloonOverlay(context);
		// Starts hidden, so no balloon is drawn until something makes the overlay visible.
		balloonOverlay.setVisible(false);
		// Gives the overlay a current balloon with empty text from construction on, so
		// getBalloonOverlay() never hands out an overlay without one.
		BalloonItem balloon = new BalloonItem(context.getContext(), new GeoPoint(15.64, 17.5));
		balloon.setText("");
		balloonOverlay.setCurrentBalloon(balloon);

		addOverlay(balloonOverlay);

		addOverlay(new UserLocationLayer(context));
		
		addOverlay(new AuxiliaryOverlay(context));

	}

	/** Вернуть список оверлеев */
	public List getOverlays() {
		// Returns a copy, so overlays added or replaced during a dispatch loop do not disturb this
		// iteration.
		return new LinkedList(overlays.values());
	}

	/** Сортировать оверлеи */
	public Map sortOverlays(Map unsorted) {
		// Collections.sort needs the values to be mutually Comparable, or it throws
		// ClassCastException. The sort is stable, so overlays that compare equal keep their
		// insertion order.
		List mapValues = new ArrayList(unsorted.values());
		Collections.sort(mapValues);
		Map sortedMap = new LinkedHashMap();

		Iterator it = mapValues.iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			sortedMap.put(current.getUniqueId(), current);
		}

		return sortedMap;
	}

	/** Вернуть оверлей */
	public ItemOverlay getOverlay(int id) {
		// Returns null when nothing is registered under id.
		return (ItemOverlay) overlays.get(id);
	}

	/** Добавить новый оверлей */
	public void addOverlay(ItemOverlay overlay) {
		// An overlay whose id is already present replaces the earlier one.
		this.overlays.put(overlay.getUniqueId(), overlay);
		// Each insertion swaps in a new sorted LinkedHashMap, which is why the field is not final;
		// every add costs a full sort of all overlays.
		overlays = sortOverlays(overlays);
	}

	public boolean onLongPress(float x, float y){
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onLongTap(x,y)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Forwards the scroll deltas and position to each overlay's onScroll; true means some overlay
	 * consumed the scroll.
	 */
	public boolean intersectsRect(float dx, float dy, float x, float y){
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onScroll(dx, dy, x, y)){
				return true;
			}
		}
		return false;
	}

	/** Пользовательские события */
	public boolean onTouchDown(MotionEvent ev) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onTouchDown(ev)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps every item of every overlay's getItemsInView() to that overlay's getRenderer(). An item listed by several
	 * overlays keeps the value of the last one in sort order.
	 */
	public Map getOverlayIndex() {
		// A HashMap keyed by OverlayItem, so items that are equal under equals and hashCode share
		// one entry.
		Map result = new HashMap();
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			List items = current.getItemsInView();
			Iterator itemIt = items.iterator();
			while (itemIt.hasNext()){
				OverlayItem item = (OverlayItem)itemIt.next();
				result.put(item, current.getRenderer());
			}
		}
		return result;
	}

	public boolean onTouchUp(MotionEvent ev) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onTouchUp(ev)){
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one overlay's onTap accepts the point, so overlays later in sort order do
	 * not receive the tap.
	 */
	public boolean hasTappedItem(float x, float y) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onTap(x,y)){
				return true;
			}
		}
		return false;
	}

	public BalloonOverlay getBalloonOverlay() {
		return balloonOverlay;
	}

	/**
	 * Passes x and y to each overlay's onDoubleTap, so overlays receive this call as a double tap.
	 */
	public boolean onFling(float x, float y) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onDoubleTap(x, y)){
				return true;
			}
		}
		return false;		
	}

	/**
	 * Null when nothing is registered under LAYER_ID; if an overlay of another type held that id,
	 * the cast would throw ClassCastException.
	 */
	public UserLocationLayer getUserLocationLayer() {
		return (UserLocationLayer) getOverlay(UserLocationLayer.LAYER_ID);
	}

	/**
	 * Asks each overlay's hasItemAt about the point; true when any overlay has an item there.
	 */
	public boolean onScrollEnd(float x, float y) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.hasItemAt(x, y)){
				return true;
			}
		}
		return false;
	}

	public void resume() {
		// Throws NullPointerException if no user location layer is registered, which pause()
		// guards against.
		UserLocationLayer.requestUpdate(getUserLocationLayer());
	}

	/**
	 * Dispatches the release point to onTouchRelease; true when an overlay handled it.
	 */
	public boolean onUp(float x, float y) {
		Iterator it = getOverlays().iterator();
		while (it.hasNext()){
			ItemOverlay current = (ItemOverlay)it.next();
			if (current.onTouchRelease(x, y)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the layer up directly and checks for null, so pause does nothing when no user location
	 * layer is registered.
	 */
	public void pause() {
		ItemOverlay layer = getOverlay(UserLocationLayer.LAYER_ID);
		if (layer != null)
			((UserLocationLayer)layer).release();
	}

	/**
	 * getActionMasked drops the pointer index bits; only ACTION_DOWN and ACTION_UP are dispatched,
	 * and every other action, such as ACTION_MOVE or ACTION_CANCEL, returns false.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		return action == MotionEvent.ACTION_DOWN ? onTouchDown(ev) : action == MotionEvent.ACTION_UP && onTouchUp(ev);
	}

	/**
	 * Generic motion events are never consumed by overlays.
	 */
	public boolean onGenericMotion(MotionEvent ev) {
		return false;
	}

	/**
	 * Goes through addOverlay, so a layer whose unique id is already present replaces the earlier
	 * one and the order is re-sorted.
	 */
	public void setJamsLayer(JamsLayer layer) {
		addOverlay(layer);
	}

}
