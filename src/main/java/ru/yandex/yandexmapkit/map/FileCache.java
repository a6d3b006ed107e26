/*
 * Keeps map tiles in files on disk and runs one low-priority worker thread that reads and writes
 * them. Callers queue reads through requestTile and writes through cacheTile under tilesLock. The
 * worker in run takes these queues in batches, writes tiles with writeTile, reads them with
 * readTilesAll, and looks up misses in the older folders held in dirPaths. It then passes every
 * read tile to the registered TileManager listeners and redraws the map. Each cache file holds a
 * 10-byte header, a fixed index of 6-byte entries and the appended tile bytes. createCache picks
 * the folders that reads and writes use, and reset must fill levelLengths before any path is
 * built.
 */
package ru.yandex.yandexmapkit.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import ru.yandex.core.CoreApplication;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.Capabilities;
import unnamed.FileEntry;
import unnamed.MetaDataTile;
import unnamed.TileConstants;
import unnamed.TileManager;

/**
 * Runnable because run is the body of the single worker thread that startThread creates; the
 * thread and its queues are owned by this instance.
 */
public final class FileCache implements Runnable {
    /**
     * Static, so shared by every instance. 0 puts the cache in the app's external files folder, 1
     * on the memory card path; updatePath, eraseAll and initCacheDir all read it.
     */
    public static int cacheLocation = 0;
    /**
     * Static, stamped into headerMagic for new files and into each read tile's header at byte 24;
     * setVersion changes it.
     */
    private static int currentVersion = 1;
    /**
     * Holds 24 per-zoom folder paths under cachePath + "cache". run fills them, and run uses them
     * only to look up tiles that the cache opened by createCache does not have.
     */
    private char[][] dirPaths;
    /**
     * Scratch space for the 10-byte file header and the 6-byte index entries, shared across calls,
     * so loadTiles must not run on two threads at once.
     */
    private byte[] dataBuffer;
    private Context context;
    private String cachePath;
    private boolean needsErase;
    /**
     * Indices into the request array of the tiles that lie in the file being read; it starts at
     * 600 and doubles when full.
     */
    private int[] tileIndices;
    /**
     * A zoom folder path plus the hex folder and file names must fit in these 300 chars.
     */
    private final char[] pathBuffer;
    private boolean erasePending;
    private boolean eraseAborted;
    /**
     * Runs from 0 to 100 while eraseAll works; it becomes 100 when the erase ends or fails.
     */
    private volatile int progress;
    private boolean dirty;
    private final String locale;
    public volatile boolean cancelled;
    private ArrayList listeners;
    private final char separatorChar;
    private boolean modeFlag;
    public volatile boolean ready;
    private boolean wakeFlag;
    private boolean flushPending;
    /**
     * Guards pendingWrites and pendingReads, which callers fill and the worker empties.
     */
    private final Object tilesLock = new Object();
    /**
     * Guards creating the thread, wakeFlag and flushPending, and is the monitor that the worker
     * waits on.
     */
    private final Object threadLock = new Object();
    private final ArrayList pendingWrites = new ArrayList();
    private final ArrayList pendingReads = new ArrayList();
    private volatile Thread thread = null;
    /**
     * For each zoom, how many 8-bit steps it takes to cover 4 << (2 * zoom); this sets the folder
     * depth in loadTiles. reset fills it.
     */
    private final int[] levelLengths;
    private volatile boolean writeDisabled;
    public volatile boolean stopRequested;
    public static int pendingCacheMode = -1;
    /**
     * Written at the start of every new cache file. The first four bytes are read as magicValue,
     * and bytes 4 and 5 hold the version that setVersion overwrites.
     */
    private static final byte[] headerMagic = {89, 78, 68, 88, 1, 0};
    /**
     * Computed once when the class loads; setVersion only writes from byte 4 on, so it stays
     * valid.
     */
    private static final int magicValue = Utils.readInt(headerMagic, 0);
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Static; run sets it to the length of dirPaths[0] minus 2. loadTiles compares paths only past
     * this index.
     */
    private static int prefixLength = 0;
    /** the end of a cache file's index: a 10-byte header, then 6-byte entries for 256 x 256 tiles */
    private static final int INDEX_END = 10 + 65536 * 6;
    /** the zoom folders of the cache that createCache opened, as dirPaths holds those of the older cache */
    private char[][] cacheDirs;

    /**
     * Deletes children depth-first and then the folder itself, because File.delete does not remove
     * a folder that still has entries. A missing path does nothing, and failed deletes are
     * ignored.
     */
    private void deleteRecursive(String pathName) {
        File f = new File(pathName);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
                return;
            }
            for (File file : files) {
                deleteRecursive(file.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Walks the folder tree and adds each cache file as a FileEntry to output. Unless
     * calculateSize is set, it stops as soon as eraseAborted is raised.
     */
    private void collectFiles(String dir, ArrayList output, boolean calculateSize) {
        File db = new File(dir);
        if (db.exists()) {
            for (File f : db.listFiles()) {
                if (!calculateSize && this.eraseAborted) {
                    return;
                }
                String name = f.getName();
                // Only names of up to three chars that don't start with '.' are taken. This fits
                // the cache layout: zoom folders "0" to "23", two-hex-digit subfolders, and
                // three-char tile files.
                if (name.length() <= 3 && name.charAt(0) != '.') {
                    if (f.isDirectory()) {
                        collectFiles(f.getAbsolutePath(), output, calculateSize);
                    } else {
                        if (calculateSize) {
                            f.length();
                        }
                        if (calculateSize) {
                            f.lastModified();
                        }
                        output.add(new FileEntry(dir, name));
                    }
                }
            }
        }
    }

    /**
     * Copies the listener list under its lock, so a listener may add or remove listeners during
     * loadTile without breaking the loop.
     */
    private void notifyListeners(Tile tile) {
        ArrayList<TileManager> tmpListeners;
        synchronized (this.listeners) {
            tmpListeners = new ArrayList<TileManager>(this.listeners);
        }
        for (TileManager tileManager : tmpListeners) {
            if (tileManager != null) {
                // The path is cleared before each listener sees the tile, and a listener that
                // throws does not stop the others from being called.
                tile.path = null;
                try {
                    tileManager.loadTile(tile, true);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Stores a tile in the cache that createCache opened, in the layout loadTiles reads: the file
     * header (magic, version, index start 10), the index, then the tiles' bytes without their
     * 38-byte header, a newer copy appended after the older one.
     */
    public void writeTile(int x, int y, int zoom, int layer, byte[] data) throws IOException {
        Tile tile = new Tile(null, 0, x, y, zoom, layer, null, false, false);
        // A tile that has data is not read: loadTiles only finds its file and index entry.
        tile.setData(data);
        loadTiles(new Tile[]{tile}, this.cacheDirs);
        // Data that already starts with the tile magic is stored without its header, because
        // loadTiles builds a fresh header on each read.
        int skip = data.length >= Tile.HEADER && Utils.readInt(data, 0) == Tile.fileMagic ? Tile.HEADER : 0;
        File file = new File(tile.path);
        // The hex subfolders of a new tile may not exist yet.
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // A new or truncated file gets the header and an index of zeros; loadTiles treats an
            // entry whose offset is 0 as empty.
            if (out.length() < INDEX_END) {
                out.write(headerMagic);
                out.writeInt(10);
                out.setLength(INDEX_END);
            }
            // New bytes always go at the end of the file. For a new file that is position 393226,
            // where the index ends.
            long end = out.length();
            out.seek(end);
            out.write(data, skip, data.length - skip);
            // The entry holds a 4-byte file offset and a 2-byte length; cacheTile keeps data under
            // 65536 bytes so the length fits.
            out.seek(10 + tile.offset);
            out.writeInt((int) end);
            out.writeShort(data.length - skip);
        } finally {
            out.close();
        }
    }

    /**
     * Fills each request's path and index offset, then opens each file once and reads every
     * requested tile that has no data yet. Tiles not found keep null data. The method returns
     * early with some tiles unfilled if an index entry or the tile bytes run past the end of the
     * file.
     */
    private Tile[] loadTiles(Tile[] tileRequests, char[][] dirPaths) throws IOException {
        if (tileRequests != null && tileRequests.length != 0 && !this.stopRequested) {
            for (int i = 0; i < tileRequests.length; i++) {
                // zoom must be 0 to 23, and dirPaths must not be null, or this throws.
                char[] tPath = dirPaths[tileRequests[i].zoom];
                System.arraycopy(tPath, 0, this.pathBuffer, 0, tPath.length);
                int idx = tPath.length;
                int levels = this.levelLengths[tileRequests[i].zoom];
                int xBase = 0;
                // step is 16^(levels-1). At zoom 10, levels is 3, so step is 256: x = 300 gives nx
                // = 1, xBase = 256, and 44 remains for the index.
                int step = 1 << ((levels - 1) * 4);
                int nx = 0;
                int level = 0;
                int ny = 0;
                int yBase = 0;
                // one pair of hex digits per directory level
                while (level < levels - 2) {
                    nx = (tileRequests[i].x - xBase) / step;
                    ny = (tileRequests[i].y - yBase) / step;
                    xBase += step * nx;
                    yBase += step * ny;
                    step >>= 4;
                    // Every pair except the last gets a folder and a separator; the last pair
                    // found here goes into the file name after the loop.
                    if (level < levels - 3) {
                        this.pathBuffer[idx] = hexDigits[nx];
                        idx++;
                        this.pathBuffer[idx] = hexDigits[ny];
                        idx++;
                    }
                    if (level < levels - 3) {
                        this.pathBuffer[idx] = this.separatorChar;
                        idx++;
                    }
                    level++;
                }
                // The file name is the last pair plus the layer digit, so zoom 10, x = 300, y = 5,
                // layer 0 gives the file "100".
                this.pathBuffer[idx] = hexDigits[nx];
                this.pathBuffer[idx + 1] = hexDigits[ny];
                int idx2 = idx + 2;
                // When levels is 3 or more, the remainders are under 256. Below that the loop does
                // not run, so the name starts "00" and the raw x and y remain, which stay under
                // 256 because cacheTile caps them.
                int nx2 = tileRequests[i].x - xBase;
                int ny2 = tileRequests[i].y - yBase;
                // interleave the bits of the remaining x and y to get the index entry
                int tmpX = (nx2 | (nx2 << 8)) & 16711935;
                int tmpX2 = (tmpX | (tmpX << 4)) & 252645135;
                int tmpX3 = (tmpX2 | (tmpX2 << 2)) & 858993459;
                int tmpY = (ny2 | (ny2 << 8)) & 16711935;
                int tmpY2 = (tmpY | (tmpY << 4)) & 252645135;
                int tmpY3 = (tmpY2 | (tmpY2 << 2)) & 858993459;
                this.pathBuffer[idx2] = hexDigits[tileRequests[i].layer & 15];
                tileRequests[i].path = String.valueOf(this.pathBuffer, 0, idx2 + 1);
                // x goes to the even bits and y to the odd bits, and the result is multiplied by
                // the 6-byte entry size. For x = 3, y = 1: x spreads to 5, y spreads to 1 and
                // shifts to 2, so the entry is 7 and the offset is 42.
                tileRequests[i].offset = (((tmpX3 | (tmpX3 << 1)) & 1431655765) | (((tmpY3 | (tmpY3 << 1)) & 1431655765) << 1)) * 6;
            }
            // An insertion sort. It puts requests for the same file next to each other in index
            // order, so each file is opened once and read forward.
            for (int i = 0; i < tileRequests.length; i++) {
                int j = i;
                while (j > 0) {
                    String path1 = tileRequests[j - 1].path;
                    String path2 = tileRequests[j].path;
                    boolean sameDir = false;
                    if (path1.length() == path2.length()) {
                        // Paths of equal length count as the same file when every char past
                        // prefixLength matches; the chars up to and including that index are not
                        // compared.
                        int st = prefixLength;
                        int len = path1.length() - 1;
                        while (true) {
                            if (len > st) {
                                if (path1.charAt(len) != path2.charAt(len)) {
                                    break;
                                }
                                len--;
                            } else {
                                sameDir = true;
                                break;
                            }
                        }
                    }
                    // Requests for the same file sort by index offset, and all others by path
                    // string.
                    if (!(sameDir ? tileRequests[j - 1].offset > tileRequests[j].offset : tileRequests[j - 1].path.compareTo(tileRequests[j].path) > 0)) {
                        break;
                    }
                    Tile tmp = tileRequests[j];
                    tileRequests[j] = tileRequests[j - 1];
                    tileRequests[j - 1] = tmp;
                    j--;
                }
            }
            // Requests that follow one with the same path are skipped, because the file was
            // already handled in full for all of them.
            String lastPath = null;
            for (int i = 0; i < tileRequests.length; i++) {
                String path = tileRequests[i].path;
                if (path.equals(lastPath)) {
                    continue;
                }
                File f = new File(tileRequests[i].path);
                // A missing file leaves its tiles without data.
                if (!f.exists()) {
                    lastPath = path;
                    continue;
                }
                RandomAccessFile rFile = new RandomAccessFile(f, "r");
                try {
                    // Reads the magic, the version and the index start. A file whose magic does
                    // not match is closed without reading any tile.
                    rFile.readFully(this.dataBuffer, 0, 10);
                    int magic = Utils.readInt(this.dataBuffer, 0);
                    int ver = Utils.readShort(this.dataBuffer, 4);
                    if (magic == magicValue) {
                        // A file with an older version other than 1 lowers the static version that
                        // new headers and files carry.
                        if (ver != 1 && ver < currentVersion) {
                            setVersion(ver, true);
                        }
                        int offs = Utils.readInt(this.dataBuffer, 6);
                        int tilesInFile = 0;
                        for (int k = 0; k < tileRequests.length; k++) {
                            // Scans all requests, not just the neighbours, and skips tiles that
                            // already have data; this is why writeTile's lookup reads nothing.
                            if (tileRequests[k].path.compareTo(path) == 0 && tileRequests[k].getData() == null) {
                                this.tileIndices[tilesInFile] = k;
                                tilesInFile++;
                                if (tilesInFile >= this.tileIndices.length) {
                                    int[] prevTilesInCurrentFile = this.tileIndices;
                                    this.tileIndices = new int[prevTilesInCurrentFile.length << 1];
                                    System.arraycopy(prevTilesInCurrentFile, 0, this.tileIndices, 0, prevTilesInCurrentFile.length);
                                }
                                // An entry past the end of the file ends the whole call early;
                                // tiles in later files are not read.
                                rFile.seek(tileRequests[k].offset + offs);
                                try {
                                    rFile.readFully(this.dataBuffer, 0, 6);
                                } catch (Exception e) {
                                    try {
                                        rFile.close();
                                    } catch (Exception e2) {
                                    }
                                    return tileRequests;
                                }
                                int dataOffset = Utils.readInt(this.dataBuffer, 0);
                                int dataLength = Utils.readShort(this.dataBuffer, 4);
                                tileRequests[k].dataOffset = dataOffset;
                                tileRequests[k].dataSize = dataLength;
                            }
                        }
                        // Orders the file's tiles by data offset, so the reads move forward
                        // through the file.
                        for (int k = 0; k < tilesInFile; k++) {
                            int j = k;
                            while (j > 0 && tileRequests[this.tileIndices[j - 1]].dataOffset > tileRequests[this.tileIndices[j]].dataOffset) {
                                int tmp2 = this.tileIndices[j];
                                this.tileIndices[j] = this.tileIndices[j - 1];
                                this.tileIndices[j - 1] = tmp2;
                                j--;
                            }
                        }
                        for (int k = 0; k < tilesInFile; k++) {
                            Tile tile;
                            try {
                                try {
                                    tile = tileRequests[this.tileIndices[k]];
                                } catch (Exception e) {
                                    continue;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                            // An offset of 0 is an index slot that was never written.
                            if (tile.dataOffset > 0) {
                                rFile.seek(tile.dataOffset);
                                byte[] compressedData;
                                try {
                                    // If memory runs out, it frees memory and retries once; a
                                    // second failure goes to the outer catch, which closes the
                                    // file and rethrows.
                                    compressedData = new byte[tile.dataSize + Tile.HEADER];
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                    System.gc();
                                    try {
                                        Thread.sleep(250L);
                                    } catch (Exception e2) {
                                    }
                                    compressedData = new byte[tile.dataSize + Tile.HEADER];
                                }
                                int dataSize = tile.dataSize;
                                // 38-byte tile header in front of the raw data
                                Utils.writeInt(Tile.fileMagic, compressedData, 0);
                                Utils.writeShort(1, compressedData, 4);
                                Utils.writeShort(1, compressedData, 6);
                                byte[] tmp3 = new byte[16];
                                System.arraycopy(tmp3, 0, compressedData, 8, tmp3.length);
                                Utils.writeShort(currentVersion, compressedData, 24);
                                Utils.writeInt(0, compressedData, 26);
                                Utils.writeInt(1, compressedData, 30);
                                Utils.writeInt(dataSize, compressedData, 34);
                                // read may return fewer bytes than asked, so it loops until
                                // dataSize bytes follow the header. End of file returns early, and
                                // that tile keeps no data.
                                int readTotal = rFile.read(compressedData, Tile.HEADER, compressedData.length - Tile.HEADER);
                                while (readTotal + Tile.HEADER < compressedData.length) {
                                    int r = rFile.read(compressedData, readTotal + Tile.HEADER, (compressedData.length - readTotal) - Tile.HEADER);
                                    if (r == -1) {
                                        try {
                                            rFile.close();
                                        } catch (Exception e) {
                                        }
                                        return tileRequests;
                                    }
                                    readTotal += r;
                                }
                                tile.setData(compressedData);
                            }
                        }
                    }
                } catch (Throwable th) {
                    try {
                        rFile.close();
                    } catch (Exception e) {
                    }
                    throw th;
                }
                try {
                    rFile.close();
                } catch (Exception e) {
                }
                lastPath = path;
            }
        }
        return tileRequests;
    }

    /**
     * Reads tiles from the cache that createCache opened. They come with the 38-byte header, which
     * carries the dpi mark of that cache (100 for high-dpi tiles) at 26.
     */
    public void readTilesAll(Tile[] tiles) throws IOException {
        // Needs the folders that createCache set; after deleteCache they are null and loadTiles
        // throws.
        loadTiles(tiles, this.cacheDirs);
        for (Tile tile : tiles) {
            if (tile.getData() != null && Tile.isHighDpi()) {
                Utils.writeInt(100, tile.getData(), 26);
            }
        }
    }

    /**
     * Makes sure the path starts and ends with a separator, then adds the fixed folder name: "abc"
     * becomes "/abc/" plus that name and a separator.
     */
    private static String buildPath(String basePath) {
        if (basePath.length() <= 0 || basePath.charAt(basePath.length() - 1) != File.separatorChar) {
            basePath = basePath + File.separatorChar;
        }
        return (basePath.length() <= 0 || basePath.charAt(0) != File.separatorChar ? File.separatorChar + basePath : basePath) + "yandexmaps" + File.separatorChar;
    }

    @Override
    public void run() {
        CoreApplication.registerCurrentThread();
        try {
            // Setup before the loop. If it fails, queued writes are dropped, the thread stops, and
            // queued reads go to listeners without data.
            updatePath();
            for (int i = 0; i < this.dirPaths.length; i++) {
                this.dirPaths[i] = (this.cachePath + "cache" + this.separatorChar + i + this.separatorChar).toCharArray();
            }
            // Must be set after dirPaths is built, because loadTiles's path comparison depends on
            // it.
            prefixLength = this.dirPaths[0].length - 2;
            this.flushPending = false;
            this.ready = true;
        } catch (Throwable th) {
            if (this.pendingWrites != null) {
                this.pendingWrites.clear();
            }
            this.thread = null;
            this.context = null;
            this.stopRequested = true;
            flushPendingReads();
            return;
        }
        long lastWriteTime = System.currentTimeMillis();
        // stopThread(true) sets the thread to null, which ends this loop at the next check.
        while (this.thread != null && !this.stopRequested) {
            Tile[] writes;
            Tile[] reads;
            synchronized (this.tilesLock) {
                // writes are batched: flushed at 10 tiles, or after 15 s when nothing is being read
                boolean flushWrites = this.pendingReads.isEmpty()
                        ? this.pendingWrites.size() > 0 && System.currentTimeMillis() - lastWriteTime > 15000L
                        : this.pendingWrites.size() >= 10;
                // flushPending from requestFlush forces a write batch whatever the count. The 15 s
                // test is only checked when the worker wakes, because the wait below has no
                // timeout.
                if (!flushWrites && !this.flushPending) {
                    writes = null;
                } else {
                    this.flushPending = false;
                    writes = new Tile[this.pendingWrites.size()];
                    this.pendingWrites.toArray(writes);
                    this.pendingWrites.clear();
                }
                int size;
                // While cancelled, queued reads stay in the list, and flushPendingReads hands them
                // out after the loop.
                if (!this.cancelled && (size = this.pendingReads.size()) > 0) {
                    reads = new Tile[size];
                    this.pendingReads.toArray(reads);
                    this.pendingReads.clear();
                } else {
                    reads = null;
                }
            }
            // A failed write sets ready to false, so cacheTile queues no more tiles until reset.
            if (!this.writeDisabled && writes != null && writes.length > 0) {
                try {
                    for (int i = 0; i < writes.length; i++) {
                        writeTile(writes[i].x, writes[i].y, writes[i].zoom, writes[i].layer, writes[i].getData());
                    }
                } catch (Exception e) {
                    this.ready = false;
                } catch (Error e) {
                    this.ready = false;
                }
                lastWriteTime = System.currentTimeMillis();
            }
            // A cancel still lets the current batch of writes finish.
            if (this.cancelled) {
                break;
            }
            if (reads != null) {
                try {
                    readTilesAll(reads);
                    ArrayList missing = new ArrayList(reads.length);
                    for (int i = 0; i < reads.length; i++) {
                        if (reads[i].getData() != null && reads[i].getData().length != 0) {
                            reads[i].cacheMiss = false;
                            reads[i].setData(reads[i].getData());
                        } else if (!(reads[i] instanceof MetaDataTile)) {
                            reads[i].cacheMiss = true;
                            if (reads[i].x >= 0 && reads[i].y >= 0) {
                                missing.add(reads[i]);
                            } else {
                                reads[i].setData(TileConstants.emptyTileData);
                            }
                        }
                    }
                    if (missing.size() > 0) {
                        loadTiles((Tile[]) missing.toArray(new Tile[0]), this.dirPaths);
                    }
                } catch (Exception e) {
                    this.ready = false;
                } catch (Error e) {
                }
                // Every read tile goes to the listeners, found or not, and then the map is redrawn
                // once per batch.
                for (int i = reads.length - 1; i >= 0; i--) {
                    notifyListeners(reads[i]);
                }
                TileManager.getInstance().getMapHolder().redraw();
            }
            // An erase closes the cache, deletes the files and opens the cache again at
            // cacheLocation.
            if (this.needsErase && !this.cancelled) {
                deleteCache();
                eraseAll();
                initCacheDir(cacheLocation);
            }
            if (!this.stopRequested && !this.cancelled) {
                // Sleeps only when no wake was signalled. requestTile and cacheTile just start the
                // thread, so a waiting worker needs signalWorker, requestFlush or stopThread to
                // wake.
                synchronized (this.threadLock) {
                    if (!this.wakeFlag && !this.needsErase) {
                        try {
                            this.threadLock.wait();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        Thread.yield();
                    }
                    this.wakeFlag = false;
                }
            }
        }
        // On exit, queued writes are lost, cancelled is cleared, and the listeners get the queued
        // reads without data.
        if (this.pendingWrites != null) {
            this.pendingWrites.clear();
        }
        this.thread = null;
        this.stopRequested = true;
        this.cancelled = false;
        flushPendingReads();
        CoreApplication.unregisterCurrentThread();
    }

    /**
     * Starts a thread only if none is running; priority 1 is the lowest Java thread priority, so
     * it yields to drawing.
     */
    private void startThread() {
        synchronized (this.threadLock) {
            if (this.thread == null) {
                this.thread = new Thread(this);
                this.thread.setPriority(1);
                this.thread.start();
            }
        }
    }

    /**
     * Deletes cache files under both the external folder (when storage is mounted) and the private
     * folder. It stops at the first file that won't delete, marks the erase as aborted and sets
     * progress to 100.
     */
    private void eraseAll() {
        this.needsErase = false;
        this.progress = 0;
        if (!this.eraseAborted) {
            try {
                ArrayList list = new ArrayList();
                String dataPath = null;
                if (Environment.getExternalStorageState().equals("mounted")) {
                    if (cacheLocation == 1) {
                        dataPath = buildPath("/sdcard/external_sd");
                    } else {
                        dataPath = buildPath(this.context.getExternalFilesDir(null).getAbsolutePath());
                    }
                    collectFiles(dataPath + "cache" + this.separatorChar, list, false);
                    collectFiles(dataPath + getSubdirName() + this.separatorChar, list, false);
                }
                if (this.context != null) {
                    String dataPath2 = buildPath(this.context.getDir("yandexmaps", Context.MODE_PRIVATE).getAbsolutePath());
                    collectFiles(dataPath2 + "cache" + this.separatorChar, list, false);
                    collectFiles(dataPath2 + getSubdirName() + this.separatorChar, list, false);
                }
                // 10 percent covers collecting the files, and deleting covers the remaining 90.
                this.progress = 10;
                int nFiles = list.size();
                for (int i = 0; i < nFiles; i++) {
                    FileEntry entry = (FileEntry) list.get(i);
                    if (!this.eraseAborted) {
                        try {
                            File fd = new File(entry.dir + this.separatorChar + entry.name);
                            if (!fd.delete()) {
                                this.progress = 100;
                                this.eraseAborted = true;
                            }
                        } catch (Exception ex) {
                            this.progress = 100;
                            this.eraseAborted = true;
                        }
                        // With 50 files, after the file at i = 25, progress is 25 * 90 / 50 + 10 =
                        // 55.
                        this.progress = ((i * 90) / nFiles) + 10;
                    } else {
                        return;
                    }
                }
                // Removes the folders left behind once their files are gone.
                deleteRecursive(new File(dataPath + "cache").getAbsolutePath());
                deleteRecursive(new File(dataPath + "data" + this.separatorChar + "cache").getAbsolutePath());
                this.progress = 100;
                this.erasePending = false;
            } catch (Throwable th) {
                this.progress = 100;
                this.eraseAborted = true;
            }
        }
    }

    /**
     * The order matters: updatePath needs context, initCacheDir needs cachePath, and levelLengths
     * must exist before setContext calls reset to fill it.
     */
    public FileCache(Context context, String locale) {
        this.needsErase = false;
        this.eraseAborted = false;
        this.progress = 0;
        this.tileIndices = new int[600];
        this.dataBuffer = new byte[6000];
        this.pathBuffer = new char[300];
        this.dirPaths = new char[24][];
        this.cachePath = "";
        this.listeners = new ArrayList();
        // A null locale falls back to "ru-RU", which names the locale folder.
        locale = locale == null ? "ru-RU" : locale;
        this.thread = null;
        this.locale = locale;
        this.separatorChar = File.separatorChar;
        this.context = context;
        updatePath();
        deleteCache();
        initCacheDir(cacheLocation);
        this.levelLengths = new int[24];
        setContext(context);
    }

    /**
     * Passes every queued read to the listeners as it is, so no caller waits forever once the
     * worker stops. It locks this, not tilesLock.
     */
    private synchronized void flushPendingReads() {
        if (this.pendingReads != null && !this.pendingReads.isEmpty()) {
            for (int i = 0; i < this.pendingReads.size(); i++) {
                notifyListeners((Tile) this.pendingReads.get(i));
            }
        }
    }

    /**
     * Opens the cache that path names ("/tmp/cache/<language>/<dpi>", or "/removable/..." on the
     * memory card): its files lie in the same place under the cache's folder, in "data/" for "/tmp/".
     */
    public void createCache(String path) {
        // Drops the first path segment. For "/tmp/cache/ru-RU/100" and cachePath "/s/x/", zoom 5
        // maps to "/s/x/data/cache/ru-RU/100/5/". A path with no second '/' makes substring throw.
        String root = this.cachePath + "data" + path.substring(path.indexOf('/', 1)) + this.separatorChar;
        char[][] dirs = new char[24][];
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = (root + i + this.separatorChar).toCharArray();
        }
        this.cacheDirs = dirs;
    }

    /** Closes the cache: no file stays open between reads and writes, so only the folders are dropped. */
    public void deleteCache() {
        this.cacheDirs = null;
    }

    /**
     * Matches the folder that createCache builds for either location, so eraseAll and getCachePath
     * find the same files.
     */
    private String getSubdirName() {
        return "data/cache/" + this.locale + "/" + (Tile.isHighDpi() ? "200" : "100");
    }

    /**
     * Builds cachePath lazily if it is still empty. The result has no trailing separator.
     */
    public String getCachePath() {
        if (this.cachePath == null || this.cachePath.equals("")) {
            updatePath();
        }
        return this.cachePath + getSubdirName();
    }

    /**
     * Picks the memory card, the external files folder or the private folder. With storage mounted
     * and cacheLocation 0, context must not be null.
     */
    public synchronized void updatePath() {
        String dataPath = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            if (cacheLocation == 1) {
                dataPath = "/sdcard/external_sd";
            } else {
                dataPath = this.context.getExternalFilesDir(null).getAbsolutePath();
            }
        } else if (this.context != null) {
            dataPath = this.context.getDir("yandexmaps", Context.MODE_PRIVATE).getAbsolutePath();
        }
        if (dataPath == null) {
            dataPath = "./";
        }
        String dataPath2 = buildPath(dataPath);
        // Only the first call sets cachePath; later calls keep it even if storage has changed.
        if (this.cachePath.equals("")) {
            this.cachePath = dataPath2;
        }
    }

    /**
     * Returns the old thread so the caller can wait for it. An immediate stop nulls the thread,
     * while a soft stop sets cancelled, which lets pending writes finish first. In both cases the
     * notify wakes a waiting worker.
     */
    public Thread stopThread(boolean now) {
        Thread current;
        synchronized (this.threadLock) {
            current = this.thread;
            this.needsErase = false;
            if (now || this.erasePending) {
                this.thread = null;
                this.stopRequested = true;
            } else {
                this.cancelled = true;
            }
            if (this.erasePending) {
                this.erasePending = false;
                this.eraseAborted = true;
            }
            this.threadLock.notifyAll();
        }
        return current;
    }

    /**
     * 0 opens the "/tmp/" cache and 1 the "/removable/" one, each in a 200 folder for high-dpi
     * tiles and 100 otherwise. Any other value leaves cacheDirs unchanged.
     */
    public void initCacheDir(int destination) {
        String path = null;
        switch (destination) {
            case 0:
                path = "/tmp/cache/" + this.locale + "/" + (Tile.isHighDpi() ? "200" : "100");
                break;
            case 1:
                String path2 = "/sdcard/external_sd/yandexmaps/data/";
                File fd = new File(path2);
                if (!fd.exists()) {
                    fd.mkdirs();
                }
                path = "/removable/cache/" + this.locale + "/" + (Tile.isHighDpi() ? "200" : "100");
                break;
            default:
                break;
        }
        if (path != null) {
            createCache(path);
        }
    }

    /**
     * Rewrites bytes 4 and 5 of the shared header, so every file created after this, by any
     * instance, carries ver; dirty only ever turns on here.
     */
    public void setVersion(int ver, boolean dirty) {
        currentVersion = ver;
        Utils.writeShort(ver, headerMagic, 4);
        this.dirty = dirty | this.dirty;
    }

    /**
     * Resets all state as well, so queued reads and writes are dropped.
     */
    public void setContext(Context context) {
        this.context = context;
        reset();
    }

    /**
     * When stopped, or when storage is needed but absent, the tile goes straight back to the
     * listeners without data.
     */
    public void requestTile(Tile tile, TileManager sender) {
        if (this.stopRequested || (Capabilities.isSupported() && sender.getMapHolder().getStorage() == null)) {
            notifyListeners(tile);
            return;
        }
        synchronized (this.tilesLock) {
            int x = tile.x;
            int y = tile.y;
            int zoom = tile.zoom;
            int layer = tile.layer;
            int ps = this.pendingReads.size();
            // A second request for the same x, y, zoom and layer is dropped while the first is
            // queued; only the tile object queued first is passed to the listeners.
            for (int i = 0; i < ps; i++) {
                Tile t = (Tile) this.pendingReads.get(i);
                if (t.x == x && t.y == y && t.zoom == zoom && t.layer == layer) {
                    return;
                }
            }
            this.pendingReads.add(tile);
        }
        startThread();
    }

    public void removeListener(TileManager tileManager) {
        synchronized (this.listeners) {
            this.listeners.remove(tileManager);
        }
    }

    public char getSeparatorChar() {
        return this.separatorChar;
    }

    public String getRootPath() {
        return this.cachePath;
    }

    /** Tiles of the other dpi live in their own folder: the cache is re-created there. */
    public void setScaled(boolean scaled) {
        // An immediate stop followed by reset drops queued writes and lets a new worker start on
        // the next request.
        stopThread(true);
        initCacheDir(cacheLocation);
        reset();
    }

    public void cacheTile(Tile tile, TileManager tileManager) {
        int x;
        int y;
        int zoom;
        // Queues only data of 8 to 65535 bytes, zoom 0 to 23, and x and y below 2 << zoom (at zoom
        // 3, that is 0 to 15), and only while ready.
        if ((!Capabilities.isSupported() || tileManager.getMapHolder().getStorage() != null) && tile.getData() != null && tile.getData().length >= 8 && tile.getData().length < 65536 && (x = tile.x) >= 0 && (y = tile.y) >= 0 && (zoom = tile.zoom) >= 0 && zoom < 24 && x < (2 << zoom) && y < (2 << zoom) && this.ready) {
            Bitmap bmp = null;
            try {
                bmp = tile.getBitmap();
            } catch (Throwable th) {
            }
            // Data that does not decode to a bitmap is stored only when the tile allows empty
            // data.
            if (bmp != null || tile.allowEmpty) {
                synchronized (this.tilesLock) {
                    this.pendingWrites.add(tile);
                }
                startThread();
            }
        }
    }

    public void addListener(TileManager tileManager) {
        synchronized (this.listeners) {
            this.listeners.add(tileManager);
        }
    }

    /**
     * Acts only when the value changes; then it stops the worker, reopens the cache and resets the
     * queues.
     */
    public void setEnabled(boolean enableDisk) {
        if (this.modeFlag != enableDisk) {
            this.modeFlag = enableDisk;
            stopThread(true);
            initCacheDir(cacheLocation);
            reset();
        }
    }

    /**
     * Clears both queues and the stop flags, so a new thread can be started.
     */
    public void reset() {
        this.ready = true;
        this.stopRequested = false;
        this.wakeFlag = false;
        this.flushPending = false;
        this.pendingWrites.clear();
        this.pendingReads.clear();
        for (int z = 0; z < 24; z++) {
            // patlen is 4^(zoom+1). At zoom 4 it is 1024, which takes two 8-bit shifts, so
            // levelLengths[4] is 2; the values run from 1 at zoom 0 to 6 at zoom 23.
            long patlen = 4L << (z << 1);
            int cnt = 0;
            long i = 1;
            while (i < patlen) {
                i <<= 8;
                cnt++;
            }
            this.levelLengths[z] = cnt;
        }
        this.cancelled = false;
        this.dirty = false;
        // Raises the version only if the pending mode is newer than the current one.
        if (pendingCacheMode > currentVersion) {
            setVersion(pendingCacheMode, true);
        }
    }

    /**
     * Makes the next pass write every queued tile, however few, and wakes the worker.
     */
    public void requestFlush() {
        synchronized (this.threadLock) {
            this.flushPending = true;
            this.wakeFlag = true;
            this.threadLock.notifyAll();
        }
    }

    /**
     * Wakes the worker so it takes newly queued reads and writes.
     */
    public void signalWorker() {
        synchronized (this.threadLock) {
            this.wakeFlag = true;
            this.threadLock.notifyAll();
        }
    }
}
