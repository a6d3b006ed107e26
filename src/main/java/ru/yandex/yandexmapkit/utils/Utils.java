/*
 * Static helpers with no shared state: rectangle and point tests, and big-endian int and short
 * packing that Tile uses to read its header. Also gzip detection, coordinate text, a tile-range
 * check, file listing by extension, and CRC32.
 */
package ru.yandex.yandexmapkit.utils;

import android.content.Context;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * Small helpers of the map library: geometry, byte order (big-endian), text and files.
 */
public final class Utils {

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Names of the files in dir ending with "." + ext, without it unless withExtension. */
    public static String[] listFiles(String dir, String ext, boolean withExtension, Comparator order) {
        // File.list returns null when dir is not a readable directory, and that null is returned
        // as is.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        String suffix = "." + ext;
        for (String name : names) {
            if (name.endsWith(suffix)) {
                // For example, a directory holding a.png and b.txt with ext "png" gives [a], or
                // [a.png] when withExtension is set.
                result.add(withExtension ? name : name.substring(0, name.length() - suffix.length()));
            }
        }
        String[] array = (String[]) result.toArray(new String[0]);
        if (order != null) {
            Arrays.sort(array, order);
        }
        return array;
    }

    public static boolean intersects(Rect a, Rect b) {
        return Rect.intersects(a, b);
    }

    /** Rectangles given as left, top, width, height. */
    public static boolean intersects(int l, int t, int w, int h, int l2, int t2, int w2, int h2) {
        // Widens to long so that l + w cannot overflow int.
        return intersects((long) l, t, w, h, l2, t2, w2, h2);
    }

    public static boolean intersects(long l, long t, long w, long h, long l2, long t2, long w2, long h2) {
        // Edges are exclusive. (0,0,10,10) and (10,0,5,5) touch but do not intersect.
        return l < l2 + w2 && l2 < l + w && t < t2 + h2 && t2 < t + h;
    }

    public static boolean containsPoint(Rect rect, int x, int y) {
        return rect.contains(x, y);
    }

    public static boolean containsPoint(int l, int t, int w, int h, int x, int y) {
        // Right and bottom edges are excluded, so (10,5) is outside (0,0,10,10).
        return x >= l && x < l + w && y >= t && y < t + h;
    }

    public static float magnitude(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static TimeZone adjustTimeZone(TimeZone zone, Locale locale) {
        return zone;
    }

    public static boolean isGzip(byte[] data) {
        // Checks the two gzip magic bytes, and requires more than two bytes of data.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    public static String formatCoordinate(double value) {
        // Locale.US keeps the dot as the decimal separator on any device, so 1.5 gives "1.500000".
        return String.format(Locale.US, "%.6f", value);
    }

    /** "lat,lon", or "lon,lat" when lonFirst. */
    public static GeoPoint parseGeoPoint(String text, boolean lonFirst) {
        // Needs at least two comma-separated parts. Extra parts are ignored, and a missing or
        // non-numeric part throws.
        String[] parts = text.split(",");
        double a = Double.parseDouble(parts[0].trim());
        double b = Double.parseDouble(parts[1].trim());
        return lonFirst ? new GeoPoint(b, a) : new GeoPoint(a, b);
    }

    public static double parseNumber(char[] text, int start, int end) {
        // end is exclusive.
        return Double.parseDouble(new String(text, start, end - start));
    }

    public static boolean isValidTile(int x, int y, int zoom) {
        // A zoom has 2 << zoom tiles per side, for example 8 at zoom 2, so x and y must be 0 to 7
        // there. Zoom below 24 keeps 2 << zoom within int.
        return zoom >= 0 && zoom < 24 && x >= 0 && y >= 0 && x < (2 << zoom) && y < (2 << zoom);
    }

    public static int readInt(byte[] data, int offset) {
        // Big-endian. The bytes 00 00 01 02 give 258.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);
    }

    public static int readShort(byte[] data, int offset) {
        // The result is 0 to 65535 and is never negative.
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }

    public static void writeInt(int value, byte[] data, int offset) {
        // Writes four bytes, high half first, matching readInt.
        writeShort(value >>> 16, data, offset);
        writeShort(value, data, offset + 2);
    }

    public static void writeShort(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }

    public static long checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // The value is the unsigned 32-bit CRC held in a long.
        return crc.getValue();
    }
}
