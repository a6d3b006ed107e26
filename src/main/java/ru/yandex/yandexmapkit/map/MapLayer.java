/*
 * Turns layer descriptions in XML into MapLayer objects. fromStream builds a pull parser over a
 * stream and always closes that stream. fromXml reads from a parser the caller has already set up.
 * Both use read, which walks to the end of the document and collects every "l" element. Any
 * parsing or number error makes either one return null rather than a partial list.
 */
package ru.yandex.yandexmapkit.map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One tile layer: the request string its tiles are asked for by, its id and version. Layer lists
 * are the config's map_layers shape:
 * &lt;l request="map" id="1" name="Map" ver="1" service="0" size_in_pixels="256"
 * allows_night_mode="yes" scrollable="1"/&gt;.
 */
public class MapLayer {

    public final String request;
    public final int id;
    public final String name;
    public final int version;
    /** a service layer's tiles are never downloaded */
    public final boolean service;
    public final int sizeInPixels;
    public final boolean allowsNightMode;
    /** its tiles carry metadata */
    public boolean meta;
    public boolean scrollable;
    public boolean fromConfig;

    public MapLayer(String request, int id, String name, int version, boolean service, int sizeInPixels,
            boolean allowsNightMode) {
        this.request = request;
        this.id = id;
        this.name = name;
        this.version = version;
        this.service = service;
        this.sizeInPixels = sizeInPixels;
        this.allowsNightMode = allowsNightMode;
    }

    /** The layers of an XML file, or null when it cannot be read. */
    public static List fromStream(InputStream stream) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(stream, null);
            return read(parser);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public static List fromXml(XmlPullParser parser) {
        try {
            return read(parser);
        } catch (Exception e) {
            return null;
        }
    }

    private static List read(XmlPullParser parser) throws Exception {
        List layers = new ArrayList();
        // The walk starts from the parser's current event. With fromXml, any element before the
        // parser's current position is not seen.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("l")) {
                // A missing ver gives -1 and a missing size_in_pixels gives 0. A missing or
                // non-numeric id throws, and the whole list is lost.
                String ver = parser.getAttributeValue(null, "ver");
                String size = parser.getAttributeValue(null, "size_in_pixels");
                // service and scrollable are true only for the exact value "1". allows_night_mode
                // is true unless it is exactly "no", so a missing attribute allows night mode.
                // meta and fromConfig stay false.
                MapLayer layer = new MapLayer(parser.getAttributeValue(null, "request"),
                        Integer.parseInt(parser.getAttributeValue(null, "id")), parser.getAttributeValue(null, "name"),
                        ver == null ? -1 : Integer.parseInt(ver), "1".equals(parser.getAttributeValue(null, "service")),
                        size == null ? 0 : Integer.parseInt(size),
                        !"no".equals(parser.getAttributeValue(null, "allows_night_mode")));
                layer.scrollable = "1".equals(parser.getAttributeValue(null, "scrollable"));
                layers.add(layer);
            }
        }
        return layers;
    }
}
