/*
 * SurfaceView host for the map that renders on its own looper thread. surfaceCreated starts the
 * "ymm-main" thread once and spins until its SurfaceRenderHandler exists, then starts the
 * controller. requestRedraw marks the frame invalid and sends message 0 to that handler. drawFrame
 * draws only when the frame is invalid or prepareFrame reports a change, never while paused, then
 * re-queues message 0 after 700 ms. surfaceDestroyed pauses, stops the controller and sends
 * message 1.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import ru.yandex.core.CoreApplication;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.PlaceRenderer;

import unnamed.MutablePoint;
import unnamed.SurfaceRenderHandler;

/**
 * Класс Android View, в который рисуется карта.
 * 
 */
public final class MapSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable,MapHost
{
	private SurfaceHolder holder;

	private Thread renderThread;
	volatile boolean running;
	volatile boolean paused;
	private volatile Handler renderHandler;
	boolean pendingFlag;
	/**
	 * Message codes waiting for the render handler; flushPending sends them and clears the list.
	 */
	private ArrayList pendingMessages;
	boolean surfaceValid;
	volatile boolean destroyed;

	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	public boolean redrawFlag;
	public MutablePoint center = new MutablePoint();
	public PointF pivot = new PointF();
	boolean invalidateFlag = false;
	private MapController controller;
    private MapView mapView;

	public MapSurfaceView(Context context, AttributeSet attrs, MapView mapView)
	{
		super(context, attrs);
		init(context, mapView);
	}

	public MapSurfaceView(Context context, MapView mapView)
	{
		super(context);
		init(context, mapView);
	}

	private void init(Context context,MapView mapView)
	{

		CoreApplication.init(context, new CacheAppConfig());
		this.mapView = mapView;

        getResources().getDisplayMetrics();
        controller = new MapController(this, this.mapView);

		pendingFlag = false;
		pendingMessages = new ArrayList();
		holder = getHolder();
		holder.addCallback(this);
		// The surface starts out destroyed and paused, so redraw requests and frames are skipped
		// until surfaceCreated.
		destroyed = true;
		 surfaceValid = false;
		paused = true;
		 redrawFlag = false;

		setFocusableInTouchMode(true);
		setFocusable(true);
		surfaceHeight = 0;
		surfaceWidth = 0;

	}

	/**
	 * If the handler is not ready it waits 250 ms once; the list is cleared even when the handler
	 * is still missing, so those codes are dropped.
	 */
	private synchronized void flushPending()
	{
		if (!pendingMessages.isEmpty())
		{
			if (renderHandler == null)
			{
				try
				{
					Thread.sleep(250);
				}
				catch (Exception e)
				{
				}
			}

			if (renderHandler != null)
			{
				Iterator IntIt = pendingMessages.iterator();
				while (IntIt.hasNext())
				{
					Integer integer = (Integer) IntIt.next();
					renderHandler.sendEmptyMessage(integer.intValue());
				}
			}
			pendingMessages.clear();
		}

	}

	private void onSurfaceReady()
	{

		setFocusable(true);
		setFocusableInTouchMode(true);
		controller.startAll();
		destroyed = false;
		requestRedraw();
	}

	private void onSurfaceGone()
	{
		controller.stopAll();

		if (renderHandler != null)
		{
			try
			{
				renderHandler.sendEmptyMessage(1);
			}
			catch (Exception e)
			{

			}
		}

	}
	
	private boolean isInvalidate()
	{
		return invalidateFlag == true ? true : false;
	}

	/* (non-Javadoc)
	 * @see ru.yandex.yandexmapkit.MapHost#requestRedraw()
	 */
	@Override
	public synchronized void requestRedraw()
	{
		// The invalid flag is set even when no message can be sent, so the next drawFrame still
		// draws.
		setInvalidate(true);
		if (!destroyed && renderHandler != null && running)
		{
			try
			{
				renderHandler.removeMessages(0);
				renderHandler.sendEmptyMessage(0);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void drawFrame()
	{
		Canvas canvas = null;
		
		// The flag is cleared before drawing, so a request that arrives during the draw causes
		// another frame.
		if (controller.getMapRenderer().prepareFrame())
			setInvalidate(true);
		if (paused)
			setInvalidate(false);
		if (isInvalidate())
		{
			setInvalidate(false);
			try
			{
				// lockCanvas(null) locks the whole surface; the canvas is posted in finally only
				// if it was obtained, and errors while drawing are swallowed.
				canvas = holder.lockCanvas(null);
				controller.drawOverlay(canvas);
				Map overlayIndex = controller.getOverlayManager()
						.getOverlayIndex();
				OverlayItem[] array = (OverlayItem[]) overlayIndex.keySet()
						.toArray(new OverlayItem[0]);
				Arrays.sort(array);
				for (OverlayItem item : array)
				{
					PlaceRenderer renderer = (PlaceRenderer) overlayIndex.get(item);
					renderer.draw(canvas, item);
				}
			}
			catch (Throwable t)
			{
			}
			finally
			{
				if (canvas != null)
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		// Re-queues message 0 after 700 ms while the handler exists.
		if (renderHandler != null)
		{
			renderHandler.removeMessages(0);
			renderHandler.sendEmptyMessageDelayed(0, 700);
		}
	}

	/**
	 * Looper.myLooper() is the calling thread's looper, so this must run on the render thread to
	 * end its loop; clearing the handler first stops requestRedraw from posting.
	 */
	public void quitRender()
	{
		running = false;
		renderHandler = null;
		Looper.myLooper().quit();
	}

	/* (non-Javadoc)
	 * @see ru.yandex.yandexmapkit.MapHost#getMapController()
	 */
	@Override
	public MapController getMapController()
	{
		return controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return controller.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
		return controller.onGenericMotion(ev);
	}

	/**
	 * The handler is created after Looper.prepare so it binds to this thread; Looper.loop then
	 * blocks until the looper quits.
	 */
	public void run()
	{
		Looper.prepare();
		renderHandler = new SurfaceRenderHandler(this);
		flushPending();
		Looper.loop();
	}

	public void setInvalidate(boolean invalidate)
	{
		this.invalidateFlag = invalidate;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	        int height)
	{
		try
		{
			surfaceWidth = width;
			surfaceHeight = height;
			controller.setSize(width, height);
		}
		catch (Exception e)
		{

		}

	}

	public void surfaceCreated(SurfaceHolder holder)
	{

		// The render thread starts only once; the spin on Thread.yield holds the calling thread
		// until the handler exists, so the flush and redraw below have a target.
		if (!running)
		{
			running = true;
			renderThread = new Thread(this, "ymm-main");
			renderThread.start();
			while (this.renderHandler == null)
			{
				Thread.yield();
			}

		}
		paused = false;
		flushPending();
		controller.resumeOverlays();
		onSurfaceReady();

	}

	/**
	 * Pausing first makes any frame drawn from here on skip the canvas.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		paused = true;
		destroyed = true;
		controller.pauseOverlays();
		onSurfaceGone();

	}

}
