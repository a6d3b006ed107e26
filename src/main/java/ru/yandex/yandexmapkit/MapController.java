/*
 * Connects a map host view to the map's moving parts. The constructor builds the animator,
 * rotator, renderer, tile cache, loader, jams layer, overlay manager and touch dispatcher, and
 * loads the layer list from config files or bundled XML. Touch input goes to the overlays first,
 * and only unconsumed input reaches the gesture dispatcher. The dispatcher's callbacks become
 * animator moves, zooms and numbered MapEvents. All controllers share one static FileCache, and a
 * static count lets stopAll stop its thread only when the last started controller stops.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.yandex.core.CoreApplication;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.map.jams.JamsButton;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.CacheLocation;
import unnamed.ControlClickListener;
import unnamed.JamInformer;
import unnamed.JamInformerTask;
import unnamed.JamsLayer;
import unnamed.MapGestureListener;
import unnamed.MapRenderer;
import unnamed.MapRotator;
import unnamed.MultiTouchDispatcher;
import unnamed.MutablePoint;
import unnamed.PreferenceStore;
import unnamed.RedrawTask;
import unnamed.TileLoader;
import unnamed.TileManager;
import unnamed.TouchDispatcher;

/**
 * YandexMapkit map controller
 */
public class MapController implements MapGestureListener, StartupListener {

    /**
     * Chosen once in the constructor from the platform API level, then fed every touch the
     * overlays do not consume.
     */
    final private TouchDispatcher eventDispatcher;
    private boolean touchEnabled = true;
    /**
     * Set by onFling while a drag sequence is active, so onScrollEnd does not post event 3 for
     * that sequence. Cleared at every scroll end.
     */
    private boolean scrolling = false;
    /**
     * Set true by the first drag step that moves the map. Cleared in onUp when overlays ignore the
     * lift, or in onScrollEnd.
     */
    private boolean zooming;

    final private Context context;
    final private PreferenceStore preferenceStore;
    final private UserAgent userAgent;
    final private MapRotator mapRotator;
    final private MapAnimator mapMover;
    final private JamsLayer jamsLayer;
    final private Resources resources;
    final private TileManager tileCache;
    final private MapRenderer mapRenderer;
    final private TileLoader tileLoader;
    /**
     * Replaced wholesale by initLayers. Lookups scan it inside synchronized blocks on the list.
     */
    public List layers;

    private View rootView;
    private View layerView;
    private View overlayView;
    private View topView;
    private View compassView;
    
    /**
     * Written only through setViewport. setSize resets it to the full width and height.
     */
    private Rect viewport = new Rect();
    private OverlayManager overlayManager;
    
    private MapHost mapContainer;
    /**
     * Number of controllers between startAll and stopAll, for example two live maps give 2. The
     * shared cache thread stops only when it falls to 0.
     */
    private static int activeCount = 0;
    private MapView map;
    private JamsButton jamsButton;
    
    private StartupController startupController = null;
    /**
     * Handed to the startup controller on every startAll.
     */
    private HashMap params = new HashMap();

    private String apiKey = null;

    /**
     * One listener instance serves all four buttons wired in attachControls.
     */
    private View.OnClickListener clickListener = new ControlClickListener(this);
    
    /**
     * Created by the first controller with that controller's context and reused by every later
     * one, because the null check keeps it from being rebuilt.
     */
    private static FileCache sharedCache;

    /**
     * Order matters here: the API key feeds UserAgent and PreferenceStore, and the shared cache
     * must exist before TileManager and initLayers, because readLayers builds paths from its root.
     */
    public MapController(MapHost mapContainer, MapView map) {

        this.map = map;
        this.mapContainer = mapContainer;

        rootView = (View) mapContainer;
        context = rootView.getContext();
        
        layers = new ArrayList();

        mapRotator        = new MapRotator(this);
        mapMover            = new MapAnimator(this);
        resources           = context.getResources();

        apiKey = map.getApiKey();
        userAgent           = new UserAgent(context, apiKey);
        preferenceStore     = new PreferenceStore(this, apiKey);

        startupController = new StartupController(this);
        startupController.setListener(this);
        
        if (sharedCache == null) {
            sharedCache     = new FileCache(context, CacheLocation.getPath(context));
        }
        tileCache           = new TileManager(sharedCache, this);
        mapRenderer         = new MapRenderer(this, mapMover, tileCache);
        tileLoader          = new TileLoader(this);

        // Screens of 240 dpi or more, Android's high-density bucket, set a flag on the animator
        // before any drawing starts.
        if (Utils.getDensityDpi(context) >= 240) {
            mapMover.setMapFlag(true);
        }
        jamsLayer = new JamsLayer(this);
        mapRotator.setAngle(0.0F);
        initLayers();

        overlayManager = new OverlayManager(this);
        overlayManager.setJamsLayer(jamsLayer);
        
        // Build.VERSION.SDK is a string, so it is parsed. For example "4" gets the single-touch
        // dispatcher and "8" the multi-touch one.
        boolean multiTouch = Build.VERSION.SDK != null
                           && Integer.parseInt(Build.VERSION.SDK) >= 5;
        if (multiTouch) {
            eventDispatcher = new MultiTouchDispatcher(context, this);
        } else {
            eventDispatcher = new TouchDispatcher(context, this);
        }
        // Run last so the saved id is in UserAgent before startAll starts it.
        restoreUuid();
    }

    
    /**
     * Builds the path as root + separator + "config" + separator + "system.xml". For example a
     * root of /data/mapkit gives /data/mapkit/config/system.xml.
     */
    private List readLayers() {
        List fromFile = null;

        String mapKitFolder = sharedCache.getRootPath();
        String configFolder = mapKitFolder + sharedCache.getSeparatorChar() + "config" +
                sharedCache.getSeparatorChar();
        String systemFile = configFolder + "system.xml";
        File sysfile = new File(systemFile);
        if (sysfile.exists() && sysfile.canRead()) {
            try {
                // A file that vanishes between the exists check and the open leaves fromFile null,
                // which falls through to the bundled resource below.
                fromFile = MapLayer.fromStream(new FileInputStream(sysfile));
            } catch (FileNotFoundException e) {}
        }
        // The bundled XML is used whenever the system file is missing, unreadable, or parses to
        // null or an empty list.
        if (fromFile == null || fromFile.size() == 0) {
            XmlResourceParser xml =
                    resources.getXml(MapXmlIds.ymk_map_layers);
            fromFile = MapLayer.fromXml(xml);
        }
        return fromFile;
    }
    
    /**
     * Merges extra config layers into the list read by readLayers, then publishes a copy as
     * layers. A null read leaves the empty list from the constructor.
     */
    private void initLayers() {
        synchronized(layers) {
            List fromFile = readLayers();
            if(fromFile != null) {
                mergeConfigLayers(fromFile);
                layers = new ArrayList(fromFile);
            }
        }
    }

    /**
     * Called from stopAll so the id survives restarts. It pairs with restoreUuid under the same
     * file and key.
     */
    private void saveUuid() {
        SharedPreferences prefs = context.getSharedPreferences(
                "COMMON_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref.uuid", UserAgent.getUuid());
        editor.commit();
    }
    
    private void restoreUuid() {
        SharedPreferences prefs = context.getSharedPreferences(
                "COMMON_PREFS", Context.MODE_PRIVATE);
        // Passes null when no id was ever saved.
        UserAgent.setUuid(prefs.getString("pref.uuid", null));
    }
    
    public static View getOverlayView(MapController controller) {
        return controller.overlayView;
    }
    
    /**
     * Appends layers from every config XML other than system. File names come back without their
     * extension, since ".xml" is added back when opening them. A layer is added only if its id is
     * not already in the list and it is not scrollable. Added layers join the list being checked,
     * so the first file to define an id wins. For example, with system ids {1,2}, file a holding
     * {2,5} and file b holding {5}, only a's 5 is added.
     */
    private void mergeConfigLayers(List system) {
        String configFolder = sharedCache.getRootPath() + sharedCache.getSeparatorChar() + "config";
        File folder = new File(configFolder);
        if (folder.exists()) {
            String[] files = Utils.listFiles(configFolder, "xml", false, null);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (!"system".equals(files[i])) {
                        File confile = new File(configFolder +
                                sharedCache.getSeparatorChar() + files[i] + ".xml");
                        if (confile.exists() && confile.canRead()) {
                            try {
                                List fromFile = MapLayer.fromStream(
                                     new FileInputStream(confile));
                                if (fromFile != null && fromFile.size() > 0) {
                                    for (Iterator j = fromFile.iterator();
                                            j.hasNext();) {
                                        MapLayer curl =
                                                (MapLayer)j.next();
                                        boolean found = false;
                                        for (Iterator k = system.iterator();
                                                k.hasNext();) {
                                            if (((MapLayer) k.next()).id
                                                    == curl.id) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        // Scrollable layers are kept out, so getScrollableLayer
                                        // can only find ones from system.xml or the bundled
                                        // resource.
                                        if (!found && !curl.scrollable) {
                                            curl.fromConfig = true;
                                            system.add(curl);
                                        }
                                    }
                                }
                            } catch (FileNotFoundException e) {}
                        }
                    }
                }
            }
        }
    }
    
    public static View getTopView(MapController controller) {
        return controller.topView;
    }
    
    public static View getCompassView(MapController controller) {
        return controller.compassView;
    }
    
    public static OverlayManager getOverlayManager(MapController controller) {
        return controller.overlayManager;
    }
    
    public static JamsButton getJamsButton(MapController controller) {
        return controller.jamsButton;
    }

    public static JamsLayer getJamsLayer(MapController controller) {
        return controller.jamsLayer;
    }

    public static View getLayerView(MapController controller) {
        return controller.layerView;
    }

    public static MapAnimator getMapMover(MapController controller) {
        return controller.mapMover;
    }
    
    public static FileCache getFileCache() {
        return sharedCache;
    }

    /**
     * Возвращает MapView как ViewGroup
     */
    public ViewGroup getMapViewGroup() {
        return map;
    }

    public boolean isMoving() {
        return mapMover.isMoving();
    }
    
    public String getApiKey() {
        return apiKey;
    }
    
    /**
     * Screen pixels go through the renderer's inverse transform, which yields map pixel
     * coordinates.
     */
    public MutablePoint toMapPoint(ScreenPoint point) {
        MutablePoint res = getMapRenderer().screenToMap(point.getX(), point.getY(), null);
        return res;
    }

    /**
     * Linear scan that returns the first layer with the id, or null when none matches or the list
     * is empty.
     */
    public MapLayer getLayerById(int id) {
        MapLayer result = null;
        synchronized(layers) {
            if(layers != null && layers.size() > 0) {
                for(Iterator i = layers.iterator();i.hasNext();) {
                    MapLayer cur = (MapLayer)i.next();
                    if(cur.id == id) {
                        result = cur;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * A null point yields null instead of an exception.
     */
    public ScreenPoint toScreenPoint(MutablePoint point) {
        ScreenPoint res;
        if (point == null) {
            res = null;
        } else {
            PointF screen = mapRenderer.mapToScreen(point);
            res = new ScreenPoint(screen.x, screen.y);
        }
        return res;
    }

    @Override
    public void stopAnimation() {
        mapMover.cancelFling();
    }

    @Override
    public void onSingleTap(float x, float y) {
        // A tap on an overlay item is kept from map listeners. Only taps on empty map send event
        // 10, and they hide the balloon.
        if(!overlayManager.hasTappedItem(x, y)) {
            hideBalloon();
            // Goes to the same animator as mapMover, which delivers the event to listeners added
            // through addEventListener.
            getMapMoverInstance().postEvent(new MapEvent(10, x, y));
        }
        
    }

    @Override
    public void onScaleStep(float x, float y, float dz) {
        mapMover.pinchZoom(x, y, dz);
    }
    
    @Override
    public void onDrag(float dx, float dy, float x, float y) {
        // A drag that touches an overlay item belongs to the overlay and does not move the map.
        if(overlayManager.intersectsRect(dx, dy, x, y)) {
            return;
        }
        // Steps of at most 1 pixel on both axes are ignored. For example dx=0.8, dy=-1 does
        // nothing, while dx=1.5 moves the map.
        if(dx > 1 || dy > 1 || dx < -1 || dy < -1) {
            // The first moving step of a sequence posts event 1 and later steps post event 2,
            // because zooming is set true right after.
            if(!zooming) {
                mapMover.postEvent(new MapEvent(1));
            } else {
                mapMover.postEvent(new MapEvent(2));
            }
            zooming = true;
            mapMover.moveBy(dx, dy);
        }
    }

    public void setSize(int width, int height) {
        mapRenderer.setSize(width, height);
        setViewport(0, 0, width, height);
        // A new size resets the viewport to the full area and lets the jams layer ask again for
        // the area now in view.
        jamsLayer.updateJams(false);
    }

    public void setViewport(int left, int top, int right, int bottom) {
        viewport.left   = left;
        viewport.top    = top;
        viewport.right  = right;
        viewport.bottom = bottom;
    }

    /**
     * Runs the jams task on the jams button's UI queue. Without a button from attachControls the
     * information is dropped.
     */
    public void postAction(final JamInformer information) {
        if(jamsButton != null) {
            jamsButton.post(new JamInformerTask(this, information));
        }
    }
    
    /**
     * The save/restore pair keeps the rotation from leaking into later drawing on the same canvas.
     * Rotation by the negated angle around the pivot applies only while the rotator reports
     * rotating.
     */
    void drawOverlay(Canvas canvas) {
        canvas.save();
        if(mapRotator.isRotating()) {
            ScreenPoint center = mapRotator.getPivotOnScreen();
            canvas.rotate(-mapRotator.getAngle(), center.getX(), center.getY());
        }
        mapRenderer.draw(canvas);

        // Draw center point
        ScreenPoint center = mapRotator.getPivotOnScreen();
        Paint pen = new Paint();
        canvas.drawPoint(center.getX(), center.getY(), pen);
        
        canvas.restore();
    }

    /**
     * Posted by scheduleRedraw onto the root view's message queue.
     */
    private Runnable redrawTask = new RedrawTask(this);

    /**
     * Makes the balloon visible and sets its item, even when item is null. The listener hears
     * about it only for a non-null item that has one.
     */
    public void onOverlayItemTapped(BalloonItem item) {
        overlayManager.getBalloonOverlay().setVisible(true);
        overlayManager.getBalloonOverlay().setCurrentBalloon(item);

        if (item != null && item.getBalloonListener() != null) {
            item.getBalloonListener().onBalloonShow(item);
        }
        redraw();
    }

    public void addEventListener(MapEventListener listener) {
        mapMover.addListener(listener);
    }

    /**
     * Projects the geographic point to map pixels, then centers on it the same way as
     * centerOnPoint.
     */
    public void centerOn(GeoPoint point) {
        centerOnPoint(Projection.toPixels(point, null));
    }

    public void setJamsVisible(boolean enabled) {
        if (jamsLayer.isVisible() != enabled) {
            jamsLayer.setVisible(enabled);
            // Nothing changes, and no redraw happens, when the state already matches.
            redraw();
        }
    }

    /**
     * Returns false only when touch is disabled. Otherwise the event counts as handled, whether an
     * overlay or the dispatcher took it.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (!isTouchEnabled()) {
            return false;
        }
        
        if (!overlayManager.onTouchEvent(event)) {
            eventDispatcher.dispatch(event);
        }
        
        return true;
    }

    /**
     * A tile counts only if it is at the renderer's current zoom or marked force, and the renderer
     * covers its x,y. For example a tile at zoom 11 with the renderer at 12 and no force is
     * rejected wherever it lies.
     */
    public boolean onMapEvent(Tile tile) {

            if (tile.zoom != mapRenderer.getZoomLevel() && !tile.force) {
                return false;
            }
            return mapRenderer.containsTile(tile.x, tile.y);
    }

    /**
     * Counts this controller as active before starting its threads. The static TileManager
     * instance points at the last controller to start.
     */
    void startAll() {

        activeCount++;

        mapMover.start();
        mapRotator.start();
        
        TileManager.setInstance(tileCache);

        mapRenderer.start();
        userAgent.start();
        preferenceStore.start();
        // A cache that was asked to stop gets this controller's context again before use.
        if (sharedCache != null && sharedCache.stopRequested) {
            sharedCache.setContext(context);
        }
        // The tile cache is registered as a listener before loading starts, so it can receive
        // results for the first requests.
        sharedCache.addListener(tileCache);
        mapRenderer.startLoading();
        
        startupController.start(params);

        CoreApplication.init(new int[]{46});
    }

    @Override
    public void onUp(float x, float y) {
        
        // An overlay that consumes the lift keeps the drag state and animator zoom untouched.
        if (!overlayManager.onUp(x, y)) {
            zooming = false;
            mapMover.resetZoom();
        }
    }

    /**
     * Uses the point's pixel x and y as the new center, through the animator so the move can
     * animate.
     */
    public void centerOnPoint(MutablePoint geoPoint) {
        mapMover.moveToCenter(geoPoint.x, geoPoint.y, true, false, false);
    }

    public boolean onGenericMotion(MotionEvent event) {
        return overlayManager.onGenericMotion(event);
    }

    /**
     * Mirrors startAll. It saves the id, asks for a flush, and unregisters this controller's tile
     * cache before the count check.
     */
    void stopAll() {
        activeCount--;

        startupController.stop();
        saveUuid();
        sharedCache.requestFlush();
        sharedCache.removeListener(getTileCache());
        // With two maps active, stopping one leaves the count at 1 and the cache thread running.
        if(sharedCache != null && activeCount == 0) {
            sharedCache.stopThread(false);
        }
        if(jamsButton != null) {
            jamsButton.release();
        }
        userAgent.stop();
        preferenceStore.stop();
        mapMover.stopAndGetThread();
        mapRotator.stop();
        mapRenderer.stop();
    }

    @Override
    public void onScrollEnd(float x, float y) {
        // Event 3 closes a zoom sequence only if no fling (onFling) happened during it. scrolling
        // is cleared on every scroll end either way.
        if (zooming && !scrolling) {
            mapMover.postEvent(new MapEvent(3));
            zooming = false;
        }
        scrolling = false;
        
        overlayManager.onScrollEnd(x, y);
    }

    public Context getContext() {
        return context;
    }
    
    @Override
    public void onDoubleTap(float x, float y) {
        // The overlay manager may consume the double tap. Otherwise the map zooms in at the tapped
        // point.
        if(!overlayManager.onFling(x, y)) {
            zoomInAt(x, y);
        }
    }

    public MapAnimator getMapMoverInstance() {
        return mapMover;
    }

    @Override
    public void onLongPress(float x, float y) {
        // An unconsumed long press on the map hides any open balloon.
        if(!overlayManager.onLongPress(x, y)) {
            hideBalloon();
        }
    }

    public MapRotator getMapRotator() {
        return mapRotator;
    }
    
    @Override
    public void onTwoFingerTap(float x, float y) {
        // Overlays are not consulted, so a two-finger tap anywhere zooms out.
        zoomOutAt(x, y);
    }

    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    @Override
    public void onFling(float x, float y) {
        // Flings count only after a drag has moved the map. The velocity is negated and scaled, so
        // x=2000 becomes -2.0.
        if (zooming) {
            scrolling = true;
            mapMover.fling(-x / 1000.0F, -y / 1000.0F);
        }
    }

    public TileManager getTileCache() {
        return tileCache;
    }
    
    @Override
    public void onDown(float x, float y) {
        // Hands the touch-down point to the animator as the start of a drag.
        mapMover.startDrag(x, y);
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void zoomInAt(float x, float y) {
        
        // The renderer is prepared before the animator starts the zoom, and zoomOutAt keeps the
        // same order.
        mapRenderer.prepareZoom();
        
        mapMover.zoomIn(x, y);
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public void zoomOutAt(float x, float y) {

        mapRenderer.prepareZoom();
        
        mapMover.zoomOut(x, y);
    }

    /**
     * Asks the host directly, while scheduleRedraw posts redrawTask through the root view's queue.
     */
    public void redraw() {
        mapContainer.requestRedraw();
    }

    public void resumeOverlays() {
        overlayManager.resume();
    }

    public void pauseOverlays() {
        overlayManager.pause();
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void zoomIn() {
        // Shifting by 1 halves the size, so a 1080 x 1920 view zooms in around 540, 960.
        zoomInAt(rootView.getWidth() >> 1, rootView.getHeight() >> 1);
    }

    public void zoomOut() {
        zoomOutAt(rootView.getWidth() >> 1, rootView.getHeight() >> 1);
    }

    void scheduleRedraw() {
        rootView.post(redrawTask);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Acts only on a visible balloon, so onBalloonHide fires at most once per show, and no redraw
     * happens when nothing is open.
     */
    public void hideBalloon() {
        if(overlayManager.getBalloonOverlay().isVisible()) {
            overlayManager.getBalloonOverlay().setVisible(false);
            BalloonItem overlayItem = overlayManager.getBalloonOverlay().getCurrentBalloon();
            if (overlayItem != null && overlayItem.getBalloonListener() != null) {
                overlayItem.getBalloonListener().onBalloonHide(overlayItem);
            }
            redraw();
        }
    }

    /**
     * Returns the first scrollable layer in list order, or null.
     */
    public MapLayer getScrollableLayer() {
        MapLayer result = null;
        synchronized(layers) {
            if(layers != null && layers.size() > 0) {
                for(Iterator i = layers.iterator();i.hasNext();) {
                    MapLayer cur = (MapLayer)i.next();
                    if(cur.scrollable) {
                        result = cur;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public int getWidth() {
        return rootView.getWidth();
    }

    public int getHeight() {
        return rootView.getHeight();
    }

    public float getZoom() {
        return mapMover.getCurrentZoom();
    }

    public StartupController getStartupController() {
        return startupController;
    }

    public boolean isNightMode() {
        return mapMover.isNightMode();
    }

    public TileLoader getTileLoader() {
        return tileLoader;
    }

    public FileCache getStorage() {
        return sharedCache;
    }

    /** Wires the map's buttons (ymk_screen_buttons_layout) to this controller. */
    void attachControls(View buttons) {
        // Stores the jams button for postAction and release in stopAll, then gives the zoom,
        // locate and jams buttons the same click listener.
        jamsButton = (JamsButton) buttons.findViewById(MapViewIds.ymk_semaphore);
        int[] ids = { MapViewIds.ymk_zoom_in, MapViewIds.ymk_zoom_out, MapViewIds.ymk_find_me, MapViewIds.ymk_semaphore };
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }

}
