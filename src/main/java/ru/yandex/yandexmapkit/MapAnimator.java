/*
 * Moves the map camera in response to drags, pinches, flings, stepped zooms and timed animations.
 * The camera is integer map coordinates mapX/mapY plus an integer zoom and a fractional
 * currentZoom. Callers set target state under this object's monitor and then start or wake one
 * "ymm-map-mover" thread. Its run loop advances flings, animations and zoom steps in 40–45 ms
 * ticks, asks the controller to redraw, and waits without limit when idle. Progress is reported as
 * MapEvent objects queued under eventLock for a dispatch thread that postEvent starts on demand.
 * In automatic night mode it also decides day or night from the user's location and local sunrise
 * and sunset.
 */
package ru.yandex.yandexmapkit;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.model.LocationMarker;
import ru.yandex.yandexmapkit.model.UserLocationLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.DispatchLoop;
import unnamed.MapRenderer;
import unnamed.MapRotator;
import unnamed.MutablePoint;
import unnamed.NightMode;
import unnamed.SunCalculator;
import unnamed.TilePoint;

/**
 * Контроллер анимации карты.
 * 
 */
public final class MapAnimator implements Runnable
{
	/**
	 * Time of the previous zoom-loop tick; startZoomAt resets it so the first step is measured
	 * from the zoom request.
	 */
	private long lastFrameTime;

	/**
	 * Camera position in map coordinates; every writer clamps it to 0..Integer.MAX_VALUE.
	 */
	public int mapX;
	public int mapY;
	/**
	 * Fractional zoom shown on screen, kept within 1..17 by setFloatZoom and pinchZoom; zoom holds
	 * its integer part.
	 */
	private float currentZoom;


	private int zoom;
	/**
	 * Goal of the stepped zoom: zoomIn and zoomOut set it, and the mover's zoom loop moves
	 * currentZoom toward it.
	 */
	private int maxZoom;
	/**
	 * Zoom at the start of a drag or zoom step; pinch scales and getZoomDelta are measured from
	 * it.
	 */
	private float startZoom;
	
	/**
	 * 2^i for i from 0 to 23, filled in the constructor; 23 is also the exponent base used below
	 * to scale offsets by zoom.
	 */
	public final long[] powersOfTwo = new long[24];

	private MapController controller;

    private NightMode nightMode = NightMode.NIGHT_OFF;
    private boolean nightActive = false;

	/**
	 * Pending MapEvent objects; postEvent appends to it under eventLock, and the dispatch thread
	 * it starts is handed this animator.
	 */
	private final LinkedList eventQueue;

	private List listeners;

	private Object eventLock;
	private Thread eventThread;
	
	private volatile boolean locked;
	private volatile boolean ready;
	private boolean stopped;
	private boolean flinging;
	private boolean redrawNeeded;
	/**
	 * moving is true during a drag or stepped zoom, and holding while the position is held; each
	 * one selects a loop in run.
	 */
	private boolean moving;	private boolean holding;
	private boolean animating;
	private int savedX;
	private int savedY;
	
	/**
	 * Per-millisecond animation step from integer division, so the truncated remainder is made up
	 * only by the final snap to the target.
	 */
	private int stepX;
	private int stepY;
	private float zoomStep;
	/**
	 * Map point under the zoom focus, captured by startZoomAt.
	 */
	private MutablePoint centerPoint;
	/**
	 * Camera distance from centerPoint in zoom-independent units: the map distance divided by
	 * 2^(23 - startZoom).
	 */
	private float offsetX;
	
	private float offsetY;
	private long animStartTime;
	private int targetX;
	private int targetY;
	private int startX;
	private int startY;
	private float targetZoom;
	private float startZoomAnim;
	private int animDuration;
	private boolean zooming;

	/**
	 * When set, stepTowardCenter rebuilds the camera from centerPoint plus the scaled offset
	 * instead of closing part of the gap.
	 */
	private boolean offsetMode;

	private long lastSwipeTime;
	/**
	 * Fling velocity in screen units per millisecond after the capping in fling; run decays it
	 * each tick.
	 */
	private float velocityX;	private float velocityY;
	
	/**
	 * Last finger position seen by startDrag or pinchZoom, so each pinch call pans only by the
	 * movement since the previous call.
	 */
	private float downX;
	private float downY;

	private Thread moverThread;
	private Matrix matrix;
	private boolean rendering;

    //Если режим авто - не чаще раза в минуту следует проверять что сейчас - день или ночь
    long lastNightCheck = 0;


	public MapAnimator(MapController controller) {
		eventQueue = new LinkedList();
		eventThread = null;
		listeners = new ArrayList();
		eventLock = new Object();
		rendering = false;
		this.controller = controller;
		
		// Initial camera position and integer zoom 12; currentZoom copies zoom so the two start
		// equal.
		mapX = 1298148171;
		mapY = 673221848;

		setZoomLevel(12);
		currentZoom = getZoom();
		redrawNeeded = false;
		stopped = false;
		flinging = false;
		holding = false;
		animating = false;
		zooming = false; 

		for (int i = 0; i <= 23; i++) {
			powersOfTwo[i] = 1L << i;
		}

	}

	/**
	 * These static accessors hand the stopped flag, event lock, queue and listener list to code
	 * that receives this animator as an argument.
	 */
	public static boolean isStopped(MapAnimator animator) {
		return animator.stopped;
	}

	public static Object getEventLock(MapAnimator animator) {
		return animator.eventLock;
	}

	public static LinkedList getEventQueue(MapAnimator animator) {
		return animator.eventQueue;
	}

	public static List getListeners(MapAnimator animator) {
		return animator.listeners;
	}

	/**
	 * Pans by a screen-space delta; the renderer converts it to a map delta at the current zoom.
	 */
	private synchronized void moveToScreen(float dX, float dY, boolean redraw) {
		moveToPoint(dX, dY, true, redraw);
	}

	private synchronized void moveToPoint(float x, float y, boolean locked, boolean redraw) {
		zooming = true;
		MapRenderer renderer = controller.getMapRenderer();
		MutablePoint point = renderer.screenDeltaToMap(x, y, null);
		shiftPosition(point.x, point.y, redraw);
	}
	
	/**
	 * Adds in long arithmetic so that a sum past Integer.MAX_VALUE or below zero is clamped
	 * instead of wrapping, e.g. mapX = MAX_VALUE - 10 with dX = 100 gives MAX_VALUE.
	 */
	private synchronized void shiftPosition(long dX, long dY, boolean redraw) {
		long lX = mapX + dX;
		long lY = mapY + dY;

		if (lX > Integer.MAX_VALUE)
			mapX = Integer.MAX_VALUE;
		else if (lX < 0)
			mapX = 0;
		else
			mapX = (int) lX;

		if (lY > Integer.MAX_VALUE)
			mapY = Integer.MAX_VALUE;
		else if (lY < 0)
			mapY = 0;
		else
			mapY = (int) lY;

		if (redraw)
			requestRedraw();

	}

	public void start() {
		stopped = false;

	}

	/**
	 * Moves the camera 1/divisor of the way toward centerPoint, e.g. a gap of 4000 units with
	 * divisor 4 moves 1000. In offset mode the result is centerPoint plus offset × 2^(23 -
	 * currentZoom), so the focus keeps its screen distance from the camera as the zoom changes.
	 * Results are clamped as in shiftPosition.
	 */
	private void stepTowardCenter(int divisor) {

		float zoomMultiplier = (float) Math.pow(2, (23 - currentZoom));
		MutablePoint point = centerPoint;
		long deltaX = point.x - mapX;
		long deltaY = point.y - mapY;

		long newX = mapX + deltaX / divisor;
		long newY = mapY + deltaY / divisor;

		if (offsetMode) {
			newX = (long) (mapX + offsetX * zoomMultiplier + deltaX);
			newY = (long) (mapY + offsetY * zoomMultiplier + deltaY);
		}
		
		if (newX > Integer.MAX_VALUE)
			mapX = Integer.MAX_VALUE;
		else if (newX < 0)
			mapX = 0;
		else
			mapX = (int) newX;
		
		if (newY > Integer.MAX_VALUE)
			mapY = Integer.MAX_VALUE;
		else if (newY < 0)
			mapY = 0;
		else
			mapY = (int) newY;			
	}

	/**
	 * Only a change of state clears the renderer cache and reloads, so repeated checks that give
	 * the same answer cost nothing.
	 */
	private void setNightMode(boolean isNight)
    {
        if(nightActive != isNight) {
            nightActive = isNight;
            controller.getMapRenderer().clearCache();
            controller.getMapRenderer().reload();
        }
    }

	/**
	 * Values outside 1..17 leave zoom unchanged, but a redraw is scheduled either way.
	 */
	private void setZoomLevel(int z) {
		if (z > 0 && z <= 17)
			zoom = z;
		controller.scheduleRedraw();
	}
	
	/**
	 * Starts a stepped zoom focused on screen point (x, y). The base zoom, the map point under (x,
	 * y) and the offset are captured only when no move is in progress, so a second request during
	 * a zoom keeps the first focus. It then starts the mover thread, or wakes the waiting one.
	 */
	private synchronized void startZoomAt(float x, float y) {
		cancelFling();
		if (!moving) {
			startZoom = currentZoom;
			MapRenderer renderer = controller.getMapRenderer();
			centerPoint = renderer.screenToMap(x, y, null);
			double zoomMultiplier = Math.pow(2, 23 - startZoom);
			offsetX = (float) ((mapX - centerPoint.x) / zoomMultiplier);
			offsetY = (float) ((mapY - centerPoint.y) / zoomMultiplier);
		}
		lastFrameTime = System.currentTimeMillis();
		moving = true;
		postEvent(new MapEvent(4));

		if (moverThread == null) {
			moverThread = new Thread(this);
			moverThread.setName("ymm-map-mover");
			Thread t = moverThread;
			while (t != null && t.isAlive())
				Thread.yield();
			moverThread.start();
		} else
			notifyAll();
	}

	/**
	 * Marks that a frame is due and asks the controller to redraw.
	 */
	private void requestRedraw() {
		redrawNeeded = true;
		controller.redraw();
	}

	/**
	 * Accepts only 1.0..17.0 and ignores anything else; e.g. 12.7 sets zoom to 12 and currentZoom
	 * to 12.7.
	 */
	void setFloatZoom(float z) {

		if (z >= 1.0f && z <= 17.0f) {
			setZoomLevel((int) z);
			currentZoom = z;
			requestRedraw();
		}
	}
	
	/**
	 * Begins a drag: it cancels fling, hold and animation, and records the start position and
	 * touch point for later deltas.
	 */
	void startDrag(float x, float y) {
		postEvent(new MapEvent(7));
		cancelFling();
		startZoom = currentZoom;
		MapRenderer renderer = controller.getMapRenderer();
		renderer.onDragStart();
		savedX = mapX;
		savedY = mapY;
		downX = x;
		downY = y;
		moving = true;
	}
	
	/**
	 * Does nothing unless a drag has begun. The new zoom is startZoom plus log2(scale): from 12,
	 * scale 2 gives 13 and scale 0.5 gives 11. A result outside 1..17 drops the whole call, pan
	 * included. The map then pans by how far the focus point moved since the previous call.
	 */
	public void pinchZoom(float cX, float cY, float scale) {

		if (!moving)
			return;

		float baseZoom = startZoom;
		float ln2 = 0.69314f;
		float zoomChange = (float) Math.log(scale) / ln2;
		float newZoom = baseZoom + zoomChange;

		if (newZoom > 17.0f || newZoom < 1)
			return;

		currentZoom = newZoom;

		float dX = downX - cX;
		float dY = downY - cY;

		downX = cX;
		downY = cY;

		moveToScreen(dX, dY, true);

        postEvent(new MapEvent(8));
	}

	/**
	 * Values outside 1..17 are ignored.
	 */
	public void setMaxZoom(int z) {

		if (z > 0 && z <= 17)
			maxZoom = z;
	}

	/**
	 * Coordinates are clamped to the int range first. With no duration, or while a drag or
	 * animation is running, the camera jumps at once; a jump asked with a duration also ends the
	 * running animation, so it does not pull the map back. Otherwise the mover thread
	 * interpolates. The same position and zoom while idle only triggers a redraw.
	 */
	public synchronized void animateTo(long x, long y, float zoom, int duration) {

		int iX = 0;
		int iY = 0;

		if (x > Integer.MAX_VALUE)
			iX = Integer.MAX_VALUE;
		else if (x < 0)
			iX = 0;
		else
			iX = (int) x;

		if (y > Integer.MAX_VALUE)
			iY = Integer.MAX_VALUE;
		else if (y < 0)
			iY = 0;
		else
			iY = (int) y;

		if (iX == mapX && iY == mapY && !moving
						&& zoom == getCurrentZoom())
			;
		else if (duration <= 0 || moving || animating) {
			mapX = iX;
			mapY = iY;
			setFloatZoom(zoom);
			// Only a request with a duration ends the running animation; the run loop's own
			// per-tick calls pass 0, so they move the camera without stopping it.
			if (duration > 0)
				animating = false;
			// Programmatic jumps update the saved position, but a drag leaves it at the drag's
			// start.
			if(!moving) {
				savedX = mapX;
				savedY = mapY;
			}
			
		} else {
			this.targetX = iX;
			targetY = iY;
			targetZoom = zoom;
			animDuration = duration;
			animStartTime = System.currentTimeMillis();
			startX = mapX;
			startY = mapY;
			startZoomAnim = getCurrentZoom();
			// With 7000 units over 700 ms the step is 10, so at 350 ms the camera is 3500 units
			// along. The zoom step stays fractional.
			stepX = (targetX - startX) / animDuration;
			stepY = (targetY - startY) / animDuration;
			zoomStep = (targetZoom - startZoomAnim) / animDuration;
			animating = true;
			postEvent(new MapEvent(1));

			// A null moverThread means no mover is running, because run clears it on exit;
			// otherwise the waiting mover is woken.
			if (moverThread == null) {
				moverThread = new Thread(this);
				moverThread.setName("ymm-map-mover");
				Thread t = moverThread;
				while (t != null && t.isAlive())
					Thread.yield();
				moverThread.start();
			} else
				notifyAll();
		}

		requestRedraw();
	}

	/**
	 * On a rotated map the target is first converted through the rotator's inverse. Animated moves
	 * take 700 ms, or 200 ms when quick is set and the map is rotating. A move without animation
	 * is a jump, with event 1 posted before it and event 3 after.
	 */
	void moveToPosition(long x, long y, final float zoom, final boolean animate, final boolean quick,
			boolean extraFlag) {
		MapRotator rotator = controller.getMapRotator();
		long nX, nY;

		if (rotator.isRotating()) {
			PointF nPoint = rotator.toScreenInverse(x, y);
			nX = (long) nPoint.x;
			nY = (long) nPoint.y;
		} else {
			nX = x;
			nY = y;
		}

		if (!animate)
			postEvent(new MapEvent(1));

		int duration = animate ? quick && rotator.isRotating() ? 200 : 700 : 0;
		animateTo(nX, nY, zoom, duration);

		if (!animate)
			postEvent(new MapEvent(3));
	}

	/**
	 * Moves to (x, y) and keeps the current fractional zoom.
	 */
	public void moveToCenter(long x, long y, boolean animate, boolean quick, boolean extraFlag) {
		moveToPosition(x, y, getCurrentZoom(), animate, quick, extraFlag);
	}
	
	/**
	 * The notify comes before the add, but both happen inside eventLock, so a woken waiter runs
	 * only after the event is queued. A new dispatch thread is started when none exists or the
	 * last one has died.
	 */
	void postEvent(final MapEvent event) {
		synchronized (eventLock) {
			eventLock.notify();
			eventQueue.add(event);	
			if (eventThread == null || !eventThread.isAlive()) {
				eventThread = null;
				eventThread = new Thread(new DispatchLoop(this));
				eventThread.start();
			}
		}
	}	
	
	void addListener(MapEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);		
		}
	}

	/**
	 * Switches high-DPI tiles: the tile size becomes 256 when on and 128 when off, the file cache
	 * scaling follows, and the renderer clears its cache and reloads. Setting the current value
	 * again does nothing.
	 */
	void setMapFlag(boolean val) {
		if (val != Tile.isHighDpi()) {
			Tile.setHighDpi(val);
			Tile.setTileSize((val ? 2 : 1) * 128);
			MapController.getFileCache().setScaled(Tile.isHighDpi());
			controller.getMapRenderer().clearCache();
			controller.getMapRenderer().reload();
		}
	}

	/**
	 * Ends a drag or zoom by setting the integer zoom to the truncated current zoom, e.g. 12.8
	 * gives 12 while currentZoom stays 12.8.
	 */
	void resetZoom() {
		setZoomLevel((int) currentZoom);
		moving = false;
		requestRedraw();
		postEvent(new MapEvent(9));
	}

	synchronized void moveBy(float dX, float dY) {
		moveToScreen(dX, dY, true); 
	}
	
	/**
	 * Uses the integer zoom, not the fractional currentZoom.
	 */
	public synchronized TilePoint getCameraPosition() {
		return new TilePoint(mapX, mapY, getZoom());
	}

	/**
	 * Sets the goal one level above the integer zoom and starts the stepped zoom; at 17 it does
	 * nothing.
	 */
	synchronized void zoomIn(float cX, float cY) {
		if (getZoom() < 17) {
			setMaxZoom(getZoom() + 1);
			startZoomAt(cX, cY);
			requestRedraw();
		}
	}

	/**
	 * From a fractional zoom the goal is its integer part, e.g. 12.4 steps down to 12; from an
	 * integer zoom the goal is one level lower. At zoom 1 nothing happens.
	 */
	synchronized void zoomOut(float cX, float cY) {
		if (getZoom() > 1) {
			if (getCurrentZoom() > getZoom())
				setMaxZoom(getZoom());
			else
				setMaxZoom(getZoom() - 1);
			startZoomAt(cX, cY);
			requestRedraw();
		}
	}

	/**
	 * Останавливает поток перемещения карты. Возвращает этот поток, чтобы 
	 * можно было его join-нуть. 
	 */
	synchronized Thread stopAndGetThread() {
		// Wakes both the dispatch thread waiting on eventLock and the mover waiting on this
		// monitor, so each of them sees stopped.
		stopped = true;
		synchronized (eventLock) {
			eventLock.notify();
		}
		notifyAll();
		return moverThread;
	}

	/**
	 * 
	 * @param rawVelX float - скорость в Х
	 * @param rawVelY float - скорость в У
	 */
	synchronized void fling(float rawVelX, float rawVelY) {
		// A fling is ignored while a timed animation runs.
		if (animating)
			return;
			
		float velX = rawVelX;
		float velY = rawVelY;
		float factor = 3.0f;
		// If Utils.magnitude of the velocity thirds exceeds 1, both components are divided by it
		// to cap the fling speed; smaller values are kept as given.
		float nVelX = Math.abs(velX / factor);
		float nVelY = Math.abs(velY / factor);
		float touchVel = Utils.magnitude(nVelX, nVelY);

		if (touchVel > 1.0f)
		{
			velX /= touchVel;
			velY /= touchVel;
		}

		velocityX = velX;	velocityY = velY;
		lastSwipeTime = System.currentTimeMillis();
		flinging = true;
		if (moverThread == null) {
			moverThread = new Thread(this);
			moverThread.setName("ymm-map-mover");
			Thread t = moverThread;

			while ((t != null) && t.isAlive()) {
				Thread.yield();
			}

			moverThread.start();
		} else
			notifyAll();
	}
	
	public boolean isMoving() {
		return moving;
	}
	
	/**
	 * For example, a pinch from 12 to 12.6 gives 0.6.
	 */
	public float getZoomDelta() {
		return currentZoom - startZoom;
	}

	/**
	 * Takes effect only outside a drag or zoom, and wakes the mover so that its hold loop redraws
	 * every 45 ms.
	 */
	public synchronized void holdPosition() {
		if (!moving) {
			holding = true;
			notifyAll();
		}
	}

	public synchronized void releaseHold() {
		if (!moving)
			holding = false;
	}

	public boolean isHolding() {
		return holding;
	}	

	public float getCurrentZoom() {
		return currentZoom;
	}
		
	public int getZoom() {
		return zoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public int getX() {
		return mapX;
	}

	public int getY() {
		return mapY;
	}

    boolean isNightMode() {
        if(nightMode == NightMode.NIGHT_AUTO) {
            if(System.currentTimeMillis() - lastNightCheck > 60000) {
                lastNightCheck = System.currentTimeMillis();
                boolean isNight = computeNight();
                setNightMode(isNight);
            }
        }
        return nightActive;
    }

	/**
	 * Reports night when the local time is before today's sunrise or after today's sunset at the
	 * user's marker. Without a location layer or marker it returns the last known state.
	 */
	public boolean computeNight() {
		UserLocationLayer locationLayer = controller.getOverlayManager().getUserLocationLayer();
		if(locationLayer != null) {
			LocationMarker currLoc = locationLayer.getCurrentMarker();
			if (currLoc != null) {
				GregorianCalendar now = (GregorianCalendar) GregorianCalendar
						.getInstance();
				// The device time zone is passed through Utils.adjustTimeZone with the default
				// locale before the offset and clock fields are read.
				now.setTimeZone(Utils.adjustTimeZone(now.getTimeZone(), Locale.getDefault()));

				GeoPoint location = currLoc.getGeoPoint();
				double currentLocationLat = location.getLat();
				double currentLocationLong = location.getLon();

				int day = now.get(Calendar.DAY_OF_MONTH);
				int month = now.get(Calendar.MONTH) + 1;
				int year = now.get(Calendar.YEAR);
				// Zone offset at this instant, in minutes; it is added to the solar times below.
				int offsetMinutes = now.getTimeZone().getOffset(now.getTimeInMillis()) / 60000;

				// юлианская дата
				if (month <= 2) {
					// January and February count as months 13 and 14 of the previous year.
					year--;
					month += 12;
				}
				int century = year / 100;
				// Century correction: for a year whose century part is 20 it is 5 + 2 - 20 = -13.
				int correction = century / 4 + (2 - century);
				year += 4716;
				month++;
				double julianDay = (int) (365.25 * year) + (int) (30.6001 * month) + day
						+ correction - 1524.5;

				double sunriseTime = SunCalculator.eventMinutes(true, julianDay,
						currentLocationLat, currentLocationLong, 90.833);

				// An infinite sunrise result decides the answer at once: positive infinity gives
				// night and negative infinity gives day.
				if (sunriseTime == Double.POSITIVE_INFINITY) {
					return true;
				}
				if (sunriseTime == Double.NEGATIVE_INFINITY) {
					return false;
				}

				// Sunrise and sunset are shifted by the zone offset, passed through
				// SunCalculator.wrap with bounds 0 and 1440 (the minutes in a day), and rounded.
				double sunrise = Math.round(SunCalculator.wrap(sunriseTime + offsetMinutes, 0.0, 1440.0));
				double sunset = Math.round(SunCalculator.wrap(SunCalculator.eventMinutes(false,
						julianDay, currentLocationLat, currentLocationLong, 90.833)
						+ offsetMinutes, 0.0, 1440.0));

				// Current time in minutes of the day, e.g. 18:30:30 gives 1110.5.
				double currentTime = now.get(Calendar.HOUR_OF_DAY) * 60
						+ now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0;

				return currentTime < sunrise || currentTime > sunset;
			}
		}

		return nightActive;
	}

	public boolean isLocked() {
		return locked;
	}
		
	public boolean isRendering() {
		return rendering;
	}

	public boolean isReady() {
		return ready;
	}
	
	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * The loop is synchronized so that wait releases the monitor, letting callers change state and
	 * notify. Each pass handles fling, timed animation, stepped zoom and hold in that order. Any
	 * Throwable ends the loop, and moverThread is then cleared so the next request starts a fresh
	 * thread.
	 */
	public synchronized void run() {

		try
		{
			while (!stopped)  {

				while (flinging && !stopped) {

					try {						
						wait(40);
					} catch (Exception e) {
					}
					
					if (!flinging) {
						postEvent(new MapEvent(3));
						break;
					}
					
					postEvent(new MapEvent(2));
					long now = System.currentTimeMillis();
					final long passedTime = now - lastSwipeTime;
					lastSwipeTime = now;
					// Velocity decays by a factor of 0.79 each tick, and the move is velocity
					// times elapsed milliseconds, e.g. 3 becomes 2.37, which over 40 ms pans 94.8
					// units.
					velocityX *= 0.79f;
					velocityY *= 0.79f;
					float dX = velocityX * passedTime;
					float dY = velocityY * passedTime;

					if ((dX > 1.0f) || (dX < -1.0f) || (dY > 1.0f) || (dY < -1.0f)) {
						moveBy(dX, dY);
					}
					else {
						// The fling ends once both deltas are within one unit, but only after real
						// time has passed, so a zero-length tick does not stop it.
						if (passedTime > 0) {
							flinging = false;
							postEvent(new MapEvent(3));
						}
					}
				}

				while (animating && !stopped) {
					
					try {
						wait(40);
					} catch (Exception e) {
					}
					
					if (!animating) {
						postEvent(new MapEvent(3));
						break;
					}
					
					postEvent(new MapEvent(2));
					long elapsedTime = System.currentTimeMillis() - animStartTime;
					long distX = stepX * elapsedTime;
					long distY = stepY * elapsedTime;
					float zoomDelta = zoomStep * elapsedTime;
					long pX = startX + distX;
					long pY = startY + distY;
					float nZoom = startZoomAnim + zoomDelta;
					// Before the duration ends, the camera is placed at start plus step × elapsed;
					// after that it snaps exactly to the target and the animation ends.
					if (animating == true && elapsedTime < animDuration) {						
						animateTo(pX, pY, nZoom, 0);						
					} else {
						if (animating == true) {
							animateTo(targetX, targetY, targetZoom, 0);
						}

						animating = false;
						postEvent(new MapEvent(3));
						
					}
				}

				while (moving && !stopped) {

					try {
						wait(45);
					} catch (Exception e) {
					}

					if (!moving) {
						controller.redraw();
						break;
					}
					
					postEvent(new MapEvent(5));
					long now = System.currentTimeMillis();
					float last = now - lastFrameTime;
					lastFrameTime = now;
					// The zoom changes by elapsed milliseconds / 300, so a full level takes about
					// 300 ms and a 45 ms tick moves 0.15.
					float delta = last / 300.0f;					
					boolean finished = false;
					
					// From either side, a step that would overshoot the goal snaps to the goal
					// zoom instead, ends the move and posts event 6.
					if (currentZoom > getMaxZoom()) {
						if (currentZoom - delta < getMaxZoom()) {
							setFloatZoom(getMaxZoom());
							moving = false;
							redrawNeeded = true;
							controller.redraw();
							finished = true;
							postEvent(new MapEvent(6));
						} else {
							currentZoom -= delta;
						}
					} else {
						if (currentZoom + delta > getMaxZoom()) {
							setFloatZoom(getMaxZoom());
							moving = false;
							redrawNeeded = true;
							controller.redraw();
							finished = true;
							postEvent(new MapEvent(6));
						} else {
							currentZoom += delta;
						}
					}
					
					// Remaining ticks plus one: with 0.5 levels left and a 0.15 step this is 3 + 1
					// = 4, so the camera closes a quarter of its gap to the focus this tick.
					int divisor = (int) (Math.abs(currentZoom - getMaxZoom()) / delta)
							+ 1;
					
					stepTowardCenter(divisor);
					
					if (finished)
						offsetMode = false;
					
					redrawNeeded = true;
					controller.redraw();
				}

				while (holding && !stopped) {
					try {
						wait(45);
					} catch (Exception e) {
					}

					if (!holding)
						break;

					controller.redraw();
				}

				// When idle, the loop draws one last frame and then waits until a caller's
				// notifyAll wakes it.
				if (!stopped && !moving && !holding && !flinging) 
					try {
						controller.redraw();
						wait();
					} catch (Exception e) {
				}				
			}
		}
		catch (Throwable re)
		{
		}
		
		moverThread = null;				
	}
	
	/**
	 * Stops fling and hold at once; a running animation is ended with a redraw.
	 */
	void cancelFling() {
		flinging = false;
		holding = false;
		if (animating) {
			animating = false;
			requestRedraw();
		}
	}
}
