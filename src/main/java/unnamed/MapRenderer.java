/*
 * Keeps the tile grid visible around the animator's position and draws it. prepareFrame must run
 * first: it fixes the level and grid bounds that draw, reload and containsTile then read, and it
 * queues loads for tiles not yet asked for. draw paints each tile's bitmap, falls back to a
 * quarter of the parent tile, and lets each painter draw over the cell. All conversions share one
 * scale, unitsPerPixel, taken from the animator's fractional zoom.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import ru.yandex.yandexmapkit.MapAnimator;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;

/**
 * Draws the map: the grid of tiles around the animator's position at its zoom level, scaled for
 * a fractional zoom, a missing tile replaced by its quarter of the parent tile. It converts
 * between the screen and the map; the map is turned by the MapRotator's angle around its pivot.
 */
public class MapRenderer {

    private final MapController controller;
    private final MapAnimator mover;
    private final TileManager tiles;
    private final ArrayList painters = new ArrayList();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width;
    private int height;
    private volatile boolean running;
    // the visible grid of the last frame
    private int level = -1;
    private int minX;
    private int minY;
    /**
     * Starting max below min, together with level -1, keeps every grid loop empty until
     * prepareFrame first runs.
     */
    private int maxX = -1;
    private int maxY = -1;

    public MapRenderer(MapController controller, MapAnimator mover, TileManager tiles) {
        this.controller = controller;
        this.mover = mover;
        this.tiles = tiles;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getZoom() {
        return mover.getCurrentZoom();
    }

    public int getZoomLevel() {
        return level;
    }

    /** map units per screen pixel */
    private double unitsPerPixel() {
        // With scale factor 1, a tile spans 128 pixels at whole zoom z; at zoom 10.6 a level-10
        // tile spans 128 * 2^0.6, about 194 pixels.
        return Math.pow(2, 23 - getZoom()) * Tile.getScaleFactor();
    }

    /**
     * Works out the visible tile grid and asks for the tiles not yet loaded. True when the grid
     * moved since the last frame.
     */
    public synchronized boolean prepareFrame() {
        controller.getMapRotator().snapshot();
        MapLayer layer = controller.getScrollableLayer();
        if (layer == null || width == 0 || height == 0) {
            return false;
        }
        // The level is the whole part of the zoom and never below 1; unitsPerPixel keeps the
        // fraction and scales the tiles up.
        int z = Math.max(1, (int) getZoom());
        // While the map is turned, the half diagonal is covered in every direction so the corners
        // of the turned view stay filled.
        double half = (controller.getMapRotator().isRotating() ? Math.hypot(width, height) / 2 : 0) * unitsPerPixel();
        double halfW = Math.max(half, width / 2.0 * unitsPerPixel());
        double halfH = Math.max(half, height / 2.0 * unitsPerPixel());
        long span = 128L << (23 - z);
        // With span 2^(30 - z) and a plane of 2^31 units there are 2 << z tiles per axis; at z 10
        // the last index is 2047.
        int last = (2 << z) - 1;
        // Bounds are floored and clamped to the plane, so a view past its edge asks for no tiles
        // there.
        int x0 = (int) Math.max(0, Math.floor((mover.getX() - halfW) / span));
        int y0 = (int) Math.max(0, Math.floor((mover.getY() - halfH) / span));
        int x1 = (int) Math.min(last, Math.floor((mover.getX() + halfW) / span));
        int y1 = (int) Math.min(last, Math.floor((mover.getY() + halfH) / span));
        // Compared before the fields are overwritten, so the result tells whether this grid
        // differs from the last frame's.
        boolean moved = z != level || x0 != minX || y0 != minY || x1 != maxX || y1 != maxY;
        level = z;
        minX = x0;
        minY = y0;
        maxX = x1;
        maxY = y1;
        boolean queued = false;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                Tile tile = tiles.getTile(x, y, z, layer.id);
                // Only state 0 tiles are queued; reload sets failed tiles back to 0 so they are
                // queued here again.
                if (tile != null && tile.state == 0) {
                    tile.visible = true;
                    tiles.queueTileLoad(tile);
                    queued = true;
                }
            }
        }
        // The file cache is flushed once per frame, and only when some load was queued.
        if (queued) {
            tiles.flushFileCache();
        }
        return moved;
    }

    public synchronized void draw(Canvas canvas) {
        MapLayer layer = controller.getScrollableLayer();
        if (layer == null || level < 0) {
            return;
        }
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                RectF dst = tileRect(x, y, level);
                Tile tile = tiles.getTile(x, y, level, layer.id);
                // Only a state 3 tile is drawn from its own bitmap; any other tile, or a null one,
                // falls back to its parent.
                Bitmap bitmap = tile != null && tile.state == 3 ? tile.getBitmap() : null;
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, dst, paint);
                } else {
                    drawParent(canvas, x, y, layer.id, dst);
                }
                // Painters run for every cell, even one without a tile; JamsPainter returns early
                // on a null tile.
                for (int i = 0; i < painters.size(); i++) {
                    ((JamsPainter) painters.get(i)).draw(canvas, tile, dst);
                }
            }
        }
    }

    /** Draws the quarter of the parent tile that covers tile (x, y), when the parent is loaded. */
    private void drawParent(Canvas canvas, int x, int y, int layerId, RectF dst) {
        if (level < 2) {
            return;
        }
        Tile parent = tiles.getCache().get(Tile.getKey(x >> 1, y >> 1, level - 1, layerId));
        Bitmap bitmap = parent != null && parent.state == 3 ? parent.getBitmap() : null;
        if (bitmap != null) {
            int w = bitmap.getWidth() / 2;
            int h = bitmap.getHeight() / 2;
            // x & 1 and y & 1 pick the half of the parent: tile (5, 2) takes the right, top
            // quarter of parent (2, 1).
            Rect src = new Rect((x & 1) * w, (y & 1) * h, (x & 1) * w + w, (y & 1) * h + h);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    private RectF tileRect(int x, int y, int z) {
        long span = 128L << (23 - z);
        PointF topLeft = toScreenPoint(new MutablePoint(x * span, y * span));
        float size = (float) (span / unitsPerPixel());
        return new RectF(topLeft.x, topLeft.y, topLeft.x + size, topLeft.y + size);
    }

    /** The screen point of a map point, before the map's rotation. */
    public PointF toScreenPoint(MutablePoint point) {
        double upp = unitsPerPixel();
        // The animator's position sits at the screen centre, and other points are offset from it
        // by their distance in pixels.
        return new PointF((float) (width / 2.0 + (point.x - mover.getX()) / upp),
                (float) (height / 2.0 + (point.y - mover.getY()) / upp));
    }

    /** The screen point of a map point as the turned map shows it. */
    public PointF mapToScreen(MutablePoint point) {
        PointF screen = toScreenPoint(point);
        MapRotator rotator = controller.getMapRotator();
        return rotator.isRotating() ? rotator.toTurned(screen.x, screen.y) : screen;
    }

    public MutablePoint screenToMap(float x, float y, MutablePoint reuse) {
        MapRotator rotator = controller.getMapRotator();
        if (rotator.isRotating()) {
            // A screen point is unturned around the rotator's pivot, and only then measured from
            // the screen centre.
            PointF point = rotator.toUnturned(x, y, rotator.getPivotOnScreen().getX(), rotator.getPivotOnScreen().getY());
            x = point.x;
            y = point.y;
        }
        return screenDeltaToMapUnrotated(x - width / 2f, y - height / 2f, reuse, mover.getX(), mover.getY());
    }

    public MutablePoint screenDeltaToMap(float dx, float dy, MutablePoint reuse) {
        MapRotator rotator = controller.getMapRotator();
        if (rotator.isRotating()) {
            // A delta has no position, so it is unturned around the origin and not around the
            // pivot.
            PointF delta = rotator.toUnturned(dx, dy, 0, 0);
            dx = delta.x;
            dy = delta.y;
        }
        return screenDeltaToMapUnrotated(dx, dy, reuse, 0, 0);
    }

    private MutablePoint screenDeltaToMapUnrotated(float dx, float dy, MutablePoint reuse, long x, long y) {
        MutablePoint result = reuse != null ? reuse : new MutablePoint();
        double upp = unitsPerPixel();
        // Rounded to whole units; when reuse is given it is filled and returned, so no new point
        // is made.
        result.x = x + Math.round(dx * upp);
        result.y = y + Math.round(dy * upp);
        return result;
    }

    /** Whether tile (x, y) of the current level is in view. */
    public synchronized boolean containsTile(int x, int y) {
        // Reads the grid of the last prepareFrame; it is synchronized with it, so it never sees
        // half-updated bounds.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public void addPainter(JamsPainter painter) {
        painters.add(painter);
    }

    public void start() {
        running = true;
    }

    public void startLoading() {
        // The pause flag is static on TileManager, so clearing it affects every renderer.
        TileManager.paused = false;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public void prepareZoom() {
        invalidate();
    }

    public void onDragStart() {
        invalidate();
    }

    public void clearCache() {
        tiles.refreshCaches();
    }

    /** Asks again for the tiles in view whose load failed. */
    public synchronized void reload() {
        MapLayer layer = controller.getScrollableLayer();
        for (int y = minY; layer != null && y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                Tile tile = tiles.getTile(x, y, level, layer.id);
                // Failed loads (state 4) go back to state 0, so the next prepareFrame queues them
                // again.
                if (tile != null && tile.state == 4) {
                    tile.state = 0;
                }
            }
        }
        invalidate();
    }

    public void invalidate() {
        // Redraws are asked for only between start and stop; at any other time invalidate does
        // nothing.
        if (running) {
            controller.redraw();
        }
    }
}
