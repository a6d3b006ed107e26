/*
 * Holds one tile's identity, image bytes and cache bookkeeping. setData stores the bytes and drops
 * any decoded bitmap. getBitmap decodes lazily, skipping the 38-byte header when the data starts
 * with fileMagic, and keeps the result until the next setData or release. Access to the data, the
 * bitmap and the header is synchronized on the tile, and state is volatile so other threads see
 * its changes. The high-dpi flag and the tile size are static and shared by all tiles.
 */
package ru.yandex.yandexmapkit.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import ru.yandex.yandexmapkit.utils.Utils;

/**
 * One map tile: where it lies, its image bytes (a PNG, or the disk cache's 38-byte header and a
 * PNG), its load state and its links in the memory cache. At map zoom z the world is 2^(z+1)
 * tiles of 128 map pixels a side.
 */
public class Tile {

    /** marks data that starts with the disk cache's tile header */
    public static final int fileMagic = 0x594d5449;
    /**
     * Data shorter than this is never treated as headed, so the reads at offsets 24 and 26 stay in
     * bounds.
     */
    static final int HEADER = 38;

    private static boolean highDpi;
    /**
     * setTileSize does not check its value. A size of 0 would make getScaleFactor return infinity.
     */
    private static int tileSize = 128;

    private final long key;
    public final int x;
    public final int y;
    public final int zoom;
    public final int layer;
    public final String request;
    public final boolean night;

    private byte[] data;
    private Bitmap bitmap;
    private int version;
    /**
     * Listeners are kept in the order they were added, and addListener ignores null.
     */
    private final ArrayList listeners = new ArrayList();

    /** 0 new, 1 disk read queued, 2 download queued, 3 ready, 4 failed, 5 waiting for a refresh */
    public volatile int state;
    public int weight;
    public int refs;
    public boolean meta;
    public boolean neverDownload;
    public boolean fromNetwork;
    public boolean loaded;
    public boolean visible;
    public boolean requested;
    public boolean keepStale;
    public boolean force;

    // the disk cache's view of the tile
    public String path;
    public int offset;
    public int dataOffset;
    public int dataSize;
    public boolean cacheMiss;
    public boolean allowEmpty;

    // memory cache links
    public Tile prevTile;
    public Tile nextTile;
    public boolean pinned;

    public interface Listener {
        void onTileChanged(Tile tile);
    }

    public Tile(Context context, long key, int x, int y, int zoom, int layer, String request, boolean meta,
            boolean night) {
        this.key = key;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.layer = layer;
        this.request = request;
        this.meta = meta;
        this.night = night;
    }

    public static long getKey(int x, int y, int zoom, int layer) {
        // Layer takes bits 56 and up, zoom bits 48 to 55, y bits 24 to 47 and x bits 0 to 23. For
        // example, x=3, y=5, zoom=2, layer=1 gives (1<<56)|(2<<48)|(5<<24)|3. Below zoom 24, x and
        // y are under 2^24 and fit in their fields.
        return ((long) layer << 56) | ((long) zoom << 48) | ((long) y << 24) | x;
    }

    public long getKey() {
        return key;
    }

    public synchronized byte[] getData() {
        return data;
    }

    public synchronized void setData(byte[] data) {
        this.data = data;
        bitmap = null;
        if (hasHeader()) {
            // The version is read only from headed data. Plain image data keeps the previous
            // version.
            version = Utils.readShort(data, 24);
        }
    }

    public synchronized void release() {
        // The tile goes back to state 0, but its listeners, position, disk fields and cache links
        // are kept.
        data = null;
        bitmap = null;
        state = 0;
    }

    /** The decoded image, or null while there is no data or it is not an image. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && data != null) {
            int start = hasHeader() ? HEADER : 0;
            // A failed decode returns null, so bitmap stays null and the next call tries again.
            bitmap = BitmapFactory.decodeByteArray(data, start, data.length - start);
        }
        return bitmap;
    }

    private boolean hasHeader() {
        // Reads the first four bytes big-endian and compares them with fileMagic.
        return data != null && data.length >= HEADER && Utils.readInt(data, 0) == fileMagic;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The dpi mark of the data: 100 for high-dpi tiles, 0 for the others. */
    public synchronized int getScale() {
        // Headed data carries its own mark at offset 26. Other data takes the shared highDpi
        // setting.
        return hasHeader() ? Utils.readInt(data, 26) : highDpi ? 100 : 0;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void notifyListeners() {
        // Listeners are called on the caller's thread, in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            ((Listener) listeners.get(i)).onTileChanged(this);
        }
    }

    public static boolean isHighDpi() {
        return highDpi;
    }

    public static void setHighDpi(boolean value) {
        highDpi = value;
    }

    /** Screen pixels of a tile: 128, or 256 for high-dpi tiles. */
    public static int getTileSize() {
        return tileSize;
    }

    public static void setTileSize(int size) {
        tileSize = size;
    }

    /** Map pixels per screen pixel. */
    public static float getScaleFactor() {
        // A tile size of 128 gives 1. A size of 256 gives 0.5 map pixels per screen pixel.
        return 128f / tileSize;
    }

    public static float getDensity() {
        // Reads system display metrics, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
