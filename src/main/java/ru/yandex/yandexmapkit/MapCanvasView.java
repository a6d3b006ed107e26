/*
 * Android View host for the map. It builds the MapController, routes touch and trackball events to
 * it, and draws each frame in onDraw: first the controller's drawing, then each overlay item
 * through its renderer in sorted order. Redraw requests become Handler message 0. The ready flag
 * gates them, and window visibility switches it: VISIBLE clears it and GONE sets it.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

import ru.yandex.core.CoreApplication;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.PlaceRenderer;

import unnamed.CanvasRedrawHandler;

/**
 * Класс Android View, в который рисуется карта.
 * 
 */
public class MapCanvasView extends View implements MapHost {
	volatile boolean ready;
	private int width = 0;
	private int height = 0;
	private MapController controller;
	private MapView mapView;
	private Handler handler;

	public MapCanvasView(Context context, AttributeSet attrs, MapView mapView) {
		super(context, attrs);
		init(context,mapView);
	}

	public MapCanvasView(Context context, MapView mapView) {
		super(context);
		init(context,mapView);
	}

	/**
	 * CoreApplication is initialised with the cache config before the controller is built; ready
	 * starts true, so no redraw is posted until the view becomes visible.
	 */
	private void init(Context context,MapView mapView) {

		CoreApplication.init(context, new CacheAppConfig());
		this.mapView = mapView;

		getResources().getDisplayMetrics();
		controller = new MapController(this, this.mapView);
		ready = true;
		setFocusableInTouchMode(true);
		setFocusable(true);
		height = 0;
		width = 0;
		handler = new CanvasRedrawHandler(this);

	}

	private void resume() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		controller.startAll();
		ready = false;
	}

	/* (non-Javadoc)
	 * @see ru.yandex.yandexmapkit.MapHost#requestRedraw()
	 */
	@Override
	public synchronized void requestRedraw() {
		// Posts message 0 only while ready is false, removing any queued one first so at most one
		// is pending.
		if (!ready && handler != null) {
			try {
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}
	}

	
	
	/* (non-Javadoc)
	 * @see ru.yandex.yandexmapkit.MapHost#getMapController()
	 */
	@Override
	public MapController getMapController() {
		return controller;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		controller.getMapRenderer().prepareFrame();
		try {
			controller.drawOverlay(canvas);
			Map overlayIndex = controller.getOverlayManager().getOverlayIndex();
			// Overlay items are sorted in their natural order and each is drawn by the renderer
			// mapped to it; errors while drawing are swallowed so the rest of onDraw still runs.
			OverlayItem[] array = (OverlayItem[]) overlayIndex.keySet().toArray(new OverlayItem[0]);
			Arrays.sort(array);
			for(OverlayItem item : array) {
				PlaceRenderer renderer = (PlaceRenderer) overlayIndex.get(item);
				renderer.draw(canvas, item);
			}
			
		} catch (Throwable t) {
		}
		// Re-queues message 0 one second later, so the handler receives it about once a second
		// while frames keep drawing.
		if (handler != null) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		controller.setSize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return controller.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return controller.onGenericMotion(ev);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// VISIBLE resumes the overlays and the controller and allows redraws; GONE blocks redraws
		// and stops everything. Other states, such as INVISIBLE, change nothing.
		if (visibility == View.VISIBLE) {
			controller.resumeOverlays();
			resume();
		} else if (View.GONE == visibility) {
			ready = true;
			controller.pauseOverlays();
			controller.stopAll();
		}
	}
}
