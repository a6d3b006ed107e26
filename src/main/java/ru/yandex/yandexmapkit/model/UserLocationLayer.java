/*
 * Shows the user's position on the map with a GPS marker, a cell-based marker and a circle item,
 * and decides when the map moves or rotates after them. A LocationTracker and a LocationLoader
 * supply positions; setGpsMode picks which marker is current, and loader replies arrive through
 * updateLocation. Map gesture events set the inGesture, centered and firstFix flags, and refresh
 * reads them to center on the marker, pan by the marker's movement, or leave the view alone. In
 * follow mode the rotator turns toward the marker heading and is locked during gestures or while
 * nothing is on screen. Status text reaches a handler as a Bundle message.
 */
package ru.yandex.yandexmapkit.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapDrawableIds;
import ru.yandex.yandexmapkit.MapStringIds;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.CellWifiScanner;
import unnamed.CircleOverlayItem;
import unnamed.IdGenerator;
import unnamed.LocationTracker;
import unnamed.MapHandler;
import unnamed.MapRotator;
import unnamed.MarkerItem;
import unnamed.MutablePoint;
import unnamed.OverlayRenderer;
import unnamed.PositionResult;
import unnamed.RefreshTask;
import unnamed.CompassListener;
import unnamed.SelectableItem;

public class UserLocationLayer extends ItemOverlay implements BalloonListener, MapEventListener {
	/**
	 * Drawn once from IdGenerator when the class loads, and returned by getUniqueId.
	 */
	public static final int LAYER_ID = IdGenerator.nextId();
	
	private Context context;
	
	private MapRotator rotator;
	
	/**
	 * Package-visible so the loader can clear it after an error reply. It is null until setGpsMode
	 * runs; getItemsInView, isCentered and recenter check for that.
	 */
	LocationMarker currentMarker;
	
	private MarkerItem gpsMarker;
	private SelectableItem lbsMarker;
	private CircleOverlayItem headingMarker;
	
	private OverlayRenderer extraOverlay;
	
	private Handler handler;
	
	private LocationTracker updater;
	private LocationLoader loader;
	private CompassListener compass;
	
	private CellWifiScanner scanner;
	
	/**
	 * The last cell reading accepted from a reply. Being volatile, a write made on one thread is
	 * visible to readers on another.
	 */
	private volatile PositionResult cellInfo;
	
	/**
	 * True until the first map event or the first refresh. While it is true, refresh centers the
	 * map on the marker.
	 */
	boolean firstFix = true;
	private boolean inGesture = false;
	private boolean centered = false;

	private boolean active = true;

	private BalloonListener overlayListener;

	private boolean followMode = false;

	/**
	 * Set by recenter and cleared by the loader when a lookup reply arrives, so error and
	 * not-found messages appear only after a recenter.
	 */
	boolean pendingCenter = false;

	private boolean enabled = true;
	
	/**
	 * Raw list of MarkerListener; refresh locks it while notifying the listeners.
	 */
	private List listeners = new ArrayList();
	
	public UserLocationLayer(MapController controller) {
		super(controller);
		setZIndex((byte) 10);
		context = controller.getContext();
		rotator = controller.getMapRotator();
		Resources resources = context.getResources();
		
		// One balloon is shared by the GPS and cell markers, so a geocoded title set on it shows
		// for whichever marker is current.
		BalloonItem balloon = new BalloonItem(context, new GeoPoint(0.0, 0.0));
		balloon.setText(context.getString(MapStringIds.ymk_my_place));
		gpsMarker = new MarkerItem(new GeoPoint(0.0, 0.0), resources.getDrawable(MapDrawableIds.ymk_user_location_gps));
		gpsMarker.setBalloon(balloon);
		lbsMarker = new SelectableItem(new GeoPoint(0.0, 0.0), resources.getDrawable(MapDrawableIds.ymk_user_location_lbs));
		lbsMarker.setSelectedDrawable(resources.getDrawable(MapDrawableIds.ymk_user_location_gps));
		lbsMarker.setBalloon(balloon);
		balloon.setBalloonListener(this);
		headingMarker = new CircleOverlayItem();

		addItem(gpsMarker);
		addItem(lbsMarker);
		addItem(headingMarker);

		handler = new MapHandler(this);
		extraOverlay = new OverlayRenderer();
		setRenderer(extraOverlay);

		// Registering for map events is how gestures reach onMapEvent and update the centering
		// flags.
		getMapView().addEventListener(this);
		
		updater = new LocationTracker(this);
		loader = new LocationLoader(this);

		compass = new CompassListener(this);
	}
	
	public static CellWifiScanner setScanner(UserLocationLayer layer, CellWifiScanner scanner){
		layer.scanner = scanner;
		return scanner;
	}
	
	/**
	 * An existing scanner is kept. release nulls it, so the next call creates a new one.
	 */
	public static void requestUpdate(UserLocationLayer userLocationLayer) {
		userLocationLayer.updater.attach(userLocationLayer);
		// the cell and Wi-Fi readings that a lookup without GPS sends
		if (userLocationLayer.scanner == null) {
			setScanner(userLocationLayer, new CellWifiScanner(userLocationLayer.context, true));
		}
	}
	
	public static CellWifiScanner getScanner(UserLocationLayer layer){
		return layer.scanner;
	}
	
	public static Context getContext(UserLocationLayer layer) {
		return layer.context;
	}
	
	public static Handler getHandler(UserLocationLayer layer) {
		return layer.handler;
	}
	
	/**
	 * Places a type-1 marker two thirds down the screen instead of at its middle. It converts the
	 * screen center and the point (width/2, 2·height/3) to map coordinates, then subtracts their
	 * difference from the marker's position. For example, on an 800-pixel-high view the marker
	 * lands at y=532 instead of y=400.
	 */
	private void centerOnCurrentLocation() {
		MutablePoint offset = new MutablePoint();
		LocationMarker marker = getCurrentMarker();
		if (marker != null && marker.getType() == 1) {
			MutablePoint screen = mapView.toMapPoint(new ScreenPoint(mapView.getRootView().getWidth() >> 1, mapView.getRootView().getHeight() >> 1));
			MutablePoint needed = mapView.toMapPoint(new ScreenPoint(mapView.getRootView().getWidth() >> 1, (mapView.getRootView().getHeight() / 3) << 1));
			offset.x = marker.getProjectedPoint().x - (needed.x - screen.x);
			offset.y = marker.getProjectedPoint().y - (needed.y - screen.y);
			getMapView().centerOnPoint(offset);
		}
	}
	void showMessage(int resId) {
		sendMessage(getContext().getString(resId));
	}

	void sendMessage(String text) {
		// The text travels under the "msg" key and is delivered through the layer's MapHandler
		// queue.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("msg", text);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public void setCellInfo(PositionResult cellInfo) {
		this.cellInfo = cellInfo;
	}
	
	@Override
	public void onBalloonShow(BalloonItem item){}
	
	@Override
	public void onBalloonViewClick(BalloonItem item, View view) {
		if (overlayListener != null) {
			overlayListener.onBalloonViewClick(item, view);
		}
	}

	/**
	 * Every event cancels first-fix centering and clears centered. Events 1, 4 and 7 set inGesture
	 * and, in follow mode, lock rotation. Events 3, 6 and 9 clear inGesture and recompute centered
	 * from where the marker now sits.
	 */
	@Override
	public void onMapEvent(MapEvent event) {
		firstFix = false;
		centered = false;
		switch(event.getMsg()) {
		case 1:
		case 4:
		case 7:
			if (isFollowMode()) {
				rotator.setLocked(true);
			}
			inGesture = true;
		break;
		case 3:
		case 6:
		case 9:
			centered = isCentered();
			inGesture = false;
		break;
		}
	}
	/**
	 * Moves only the circle and the cell marker; the GPS marker is left alone. The radius is
	 * stored here and converted to pixels in getItemsInView. Without a tracker fix, message 5 goes
	 * to the handler.
	 */
	public void updateLocation(GeoPoint point, int radius, boolean showAttention) {
		headingMarker.setGeoPoint(point);
		((LocationMarker) headingMarker).setRadius(radius);
		lbsMarker.setGeoPoint(point);
		lbsMarker.setSelected(showAttention);
		if(!updater.hasFix()) {
			getHandler().sendEmptyMessage(5);
		}
	}
	
	@Override
	public boolean onTap(float x, float y) {
		// Only taps that the base overlay handled are considered. A type-3 item reports the tap as
		// unhandled; any other item starts reverse geocoding of the current marker's point.
		boolean result = super.onTap(x, y);
		if (result) {
			LocationMarker tapped = (LocationMarker)findItemAt(x, y);
			if (tapped.getType() == 3) {
				result = false;
			} else {
				loader.requestLocationAt(getCurrentMarker().getGeoPoint());
			}
		}
		return result;
	}
	
	@Override
	public void onBalloonHide(BalloonItem balloon) {}
	
	/**
	 * Either the GPS marker is shown, or the cell marker together with the circle item, and the
	 * marker shown becomes current.
	 */
	public void setGpsMode(boolean isFixed) {
		gpsMarker.setVisible(isFixed);
		headingMarker.setVisible(!isFixed);
		lbsMarker.setVisible(!isFixed);
		currentMarker = isFixed? gpsMarker : lbsMarker;
	}
	
	@Override
	public boolean hasItemAt(float x, float y) {
		// Only items of type 1 or 2 count as hits; any other type, or no item at all, does not.
		LocationMarker tapped = (LocationMarker)findItemAt(x, y);
		if (tapped != null && (tapped.getType() == 1 || tapped.getType() == 2)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public List getItemsInView() {
		// visibleItems is rebuilt from scratch on every call.
		visibleItems.clear();
		if(!isVisible() || currentMarker == null) {
			return visibleItems;
		}
		Iterator overlayIter = clickableItems.iterator();
		OverlayItem drawable = null;
		while (overlayIter.hasNext()) {
			drawable = (OverlayItem) overlayIter.next();
			LocationMarker item = (LocationMarker) drawable;
			try {
				if(drawable.isVisible()) {
					drawable.setOffset(mapView.toScreenPoint(drawable.getProjectedPoint()));
					// Rescale the accuracy circle's radius to the current zoom
					if (item.getType() == 3) {
						int screenRadius = item.getRadius();
						// The factor doubles for each zoom level below 23. At zoom 15 it is 2^8 =
						// 256, so a radius of 2560 with scale times density of 1 becomes 10
						// pixels.
						float zoomFactor = (float) Math.pow(2.0, 23.0F - getMapView().getMapRenderer().getZoom());
						int newScreenRadius = (int) (screenRadius * (Tile.getScaleFactor() * Tile.getDensity()) / zoomFactor);
						((CircleOverlayItem)drawable).setScreenRadius((float) newScreenRadius);
					}
					// Items whose bounds do not meet the root view's rectangle are left out.
					if (Utils.intersects(drawable.getBounds(), new Rect(0, 0, mapView.getRootView().getWidth(), mapView.getRootView().getHeight()))) {
						visibleItems.add(item);
					}
				}
			} catch (Throwable e) {
			}
		}
		// In follow mode, rotation is unlocked once something is visible and no gesture is
		// running, and locked again while nothing is visible.
		if (isFollowMode() && !visibleItems.isEmpty() && !inGesture && rotator.isLocked()) {
			rotator.setLocked(false);
		} else if (isFollowMode() && visibleItems.isEmpty() && !rotator.isLocked()) {
			rotator.setLocked(true);
		}
		return getDisplayedItems();
	}
	
	public CellWifiScanner getCellWifiScanner() {
		return scanner;
	}

	@Override
	public void onBalloonAnimationStart(BalloonItem balloon) {
	}

	public void setFollowMode(boolean followMode) {
		if (followMode != this.followMode) {
			((LocationMarker) gpsMarker).setFollowing(followMode);
			((LocationMarker) lbsMarker).setFollowing(followMode);
			this.followMode = followMode;
			rotator.setEnabled(followMode);
			// When the current marker is type 1, entering follow mode recenters it; otherwise the
			// compass starts or stops with the mode.
			if (currentMarker != null && currentMarker.getType() == 1) {
				if (followMode) {
					centerOnCurrentLocation();
				}
			} else {
				if (followMode) {
					compass.start();
				} else {
					compass.stop();
				}
			}
		}
	}
	
	public PositionResult getCellInfo() {
		return cellInfo;
	}

	@Override
	public void onBalloonAnimationEnd(BalloonItem result) {}

	public void updatePlacemark(BalloonItem balloon) {
		gpsMarker.setBalloon(balloon);
		lbsMarker.setBalloon(balloon);
	}

	@Override
	public int getUniqueId() {
		return LAYER_ID;
	}
	
	public Context getContext() {
		return context;
	}
	
	public LocationMarker getCurrentMarker() {
		return currentMarker;
	}
	
	public MarkerItem getGpsMarker(){
		return gpsMarker;
	}
	/**
	 * Does nothing to the map while the layer is inactive, but listeners are still notified.
	 */
	public synchronized void refresh() {
		if (active) {
			if (firstFix || centered) {
				firstFix = false;
				getMapView().centerOn(getCurrentMarker().getGeoPoint());
			} else {
				// With a fix, the GPS marker on screen and no gesture running, the map is panned
				// by the marker's move since its previous point. For example, a move from x=100 to
				// x=130 shifts the center 30 units, which keeps the marker at the same screen
				// spot.
				if (updater.hasFix() && visibleItems.contains(gpsMarker) && gpsMarker.getPreviousPoint() != null && !inGesture) {
					MutablePoint offset = new MutablePoint();
					MutablePoint screen = mapView.toMapPoint(new ScreenPoint(mapView.getRootView().getWidth() >> 1, mapView.getRootView().getHeight() >> 1));
					MutablePoint balloon = gpsMarker.getPreviousPoint();
					MutablePoint current = gpsMarker.getProjectedPoint();
					if (current.x != balloon.x || current.y != balloon.y) {
						offset.x = screen.x + current.x - balloon.x;
						offset.y = screen.y + current.y - balloon.y;
						getMapView().centerOnPoint(offset);
					}
				}
			}
			if (isFollowMode()) {
				// Follow mode turns the map toward the marker's heading, pivoting around the
				// marker's point.
				rotator.setTargetAngle(getCurrentMarker().getHeading());
				rotator.setPivot(getCurrentMarker().getProjectedPoint());
			}
			getMapView().redraw();
		}
		synchronized (listeners) {
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext()) {
				MarkerListener listener = (MarkerListener) iterator.next();
				listener.onMarkerChanged(getCurrentMarker());
			}
		}
	}
	
	public boolean isFollowMode() {
		return followMode;
	}
	
	/**
	 * Compares the marker's rounded screen offset with the view center. In follow mode, a type-1
	 * marker is expected two thirds down instead, matching centerOnCurrentLocation. Returns false
	 * when there is no marker or no offset.
	 */
	public boolean isCentered() {
		if(currentMarker != null) {
			ScreenPoint point = currentMarker.getOffset();
			int y = mapView.getRootView().getWidth() >> 1;
			int x = mapView.getRootView().getHeight() >> 1;
			if (isFollowMode() && currentMarker.getType() == 1) {
				x = (mapView.getRootView().getHeight() / 3) << 1;
			}
			return point != null
					&& (Math.round(point.getX()) == y && Math
							.round(point.getY()) == x);
		} else {
			return false;
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public CompassListener getCompass() {
		return compass;
	}
	
	public LocationTracker getUpdater() {
		return updater;
	}
	
	public LocationLoader getLoader(){
		return loader;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public void postUpdate() {
		if(isEnabled()){
			// The refresh is posted to the root view's queue, and only while the layer is enabled.
			getMapView().getRootView().post(new RefreshTask(this));
		}
	}

	public void release() {
		updater.detach();
		compass.stop();
		if (scanner != null) {
			scanner.stopListening();
			scanner = null;
		}
		// Drops a pending message 1, which recenter may have queued.
		handler.removeMessages(1);
	}
	
	/**
	 * Sets centered so that refresh keeps centering on the marker. For a type-2 marker, or with no
	 * marker at all, it also clears cellInfo so the next scan is sent even if unchanged. It then
	 * sets pendingCenter so the outcome is reported, and sends message 1 to the handler.
	 */
	public void recenter() {
		LocationMarker marker = getCurrentMarker();
		if (marker != null) {
			centered = true;
			if (isFollowMode() && marker.getType() == 1) {
				centerOnCurrentLocation();
			} else {
				getMapView().centerOnPoint(marker.getProjectedPoint());
			}
			if (marker.getType() == 2) {
				pendingCenter = true;
				setCellInfo(null);
				handler.sendEmptyMessage(1);
			}
		} else {
			if (isFollowMode()) {
				// With no marker, follow mode is turned off after the rotator pivot is moved to
				// the screen center.
				rotator.setPivot(mapView.toMapPoint(new ScreenPoint(mapView.getRootView().getWidth() >> 1, mapView.getRootView().getHeight() >> 1)));
				setFollowMode(false);
			}
			pendingCenter = true;
			setCellInfo(null);
			handler.sendEmptyMessage(1);
		}
	}

}
