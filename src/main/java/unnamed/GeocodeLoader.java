/*
 * Performs a reverse geocoding lookup for one point and reports a single GeocodeResult to a
 * listener. getRequest builds the query URL for the point and passes this object to the request as
 * its handler. When the response arrives, retryRequest decodes the body, gunzipping it when
 * needed, and parses the XML into a new result. The listener is then called once, either with the
 * result or with null when parsing fails and failure should be reported.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.yandex.yandexmapkit.map.GeocodeListener;
import ru.yandex.yandexmapkit.map.GeocodeResult;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.Utils;

public class GeocodeLoader implements RequestQueue {
    private GeocodeListener listener;
    private GeoPoint point;

    public GeocodeLoader(GeocodeListener listener, GeoPoint geoPoint) {
        this.listener = listener;
        this.point = geoPoint;
    }

    /**
     * Walks the XML with a small state machine so that only object elements nested in addresses
     * inside result are read. Each such object overwrites the result fields, so when there are
     * several objects the last one wins.
     */
    private static void parseResponse(InputStream inputStream, GeocodeResult result) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inputStream, null);
        int eventType = parser.getEventType();
        // 0: outside, 1: inside <result>, 2: inside <addresses>, 3: inside <object>
        int state = 0;
        while (true) {
            String name;
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG) {
                name = parser.getName();
                // A result start tag moves to state 1 from any state.
                if (name.equals("result")) {
                    state = 1;
                } else if (state == 1 && name.equals("addresses")) {
                    state = 2;
                } else if (state == 2 && name.equals("object")) {
                    String kind = parser.getAttributeValue(null, "kind");
                    result.setKind(kind);
                    // A missing or non-numeric zoomid becomes 0.
                    int zoomId = 0;
                    try {
                        zoomId = Integer.parseInt(parser.getAttributeValue(null, "zoomid"));
                    } catch (Exception e) {
                    }
                    result.setZoomId(zoomId);
                    GeoPoint geoPoint = null;
                    try {
                        geoPoint = Utils.parseGeoPoint(parser.getAttributeValue(null, "ll"), true);
                    } catch (Exception e2) {
                    }
                    // When ll cannot be parsed, the geographic and pixel points are left as they
                    // were, but kind, title and subtitle are still set.
                    if (geoPoint != null) {
                        result.setGeoPoint(geoPoint);
                        result.setPixelPoint(Projection.toPixels(geoPoint, null));
                    }
                    result.setTitle(parser.getAttributeValue(null, "title"));
                    result.setSubtitle(parser.getAttributeValue(null, "subtitle"));
                    state = 3;
                }
            } else {
                if (eventType == XmlPullParser.END_TAG) {
                    name = parser.getName();
                    // Each end tag steps back out one level, so a later object inside the same
                    // addresses element is read as well.
                    if (state == 3 && name.equals("object")) {
                        state = 2;
                    } else if (state == 2 && name.equals("addresses")) {
                        state = 1;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public Request getRequest(int id) {
        String hostByIndex = UserAgent.getHostByIndex(2);
        StringBuilder stringBuilder = new StringBuilder(hostByIndex);
        stringBuilder.append("/geocode?");
        stringBuilder.append("ll=");
        stringBuilder.append(Utils.formatCoordinate(this.point.getLon()));
        stringBuilder.append(',');
        stringBuilder.append(Utils.formatCoordinate(this.point.getLat()));
        stringBuilder.append("&ver=2");
        stringBuilder.append("&gzip");
        return new Request(1, stringBuilder.toString(), this);
    }

    /**
     * Returns true only for status 200 with a body that parses without throwing. Fields set on
     * result before a failure stay there.
     */
    public boolean parseInto(Request request, GeocodeResult result) {
        boolean success = false;
        if (request.getResponseCode() == 200 && request.getBody() != null) {
            InputStream stream = null;
            InputStream byteArrayInputStream = new ByteArrayInputStream(request.getBody());
            try {
                if (request.getBody() != null) {
                    // Utils.isGzip inspects the body bytes, so both compressed and plain responses
                    // are parsed.
                    stream = Utils.isGzip(request.getBody()) ? new GZIPInputStream(byteArrayInputStream) : byteArrayInputStream;
                    GeocodeLoader.parseResponse(stream, result);
                }
            } catch (Throwable th) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e3) {
                    }
                }
                // Any throwable from decoding or parsing ends here with false, after the stream is
                // closed.
                return success;
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                }
            }
            success = true;
        }
        return success;
    }

    @Override
    public boolean retryRequest(Request request, boolean notifyOnFailure) {
        boolean handled = true;
        GeocodeResult result = new GeocodeResult();
        if (parseInto(request, result)) {
            this.listener.onGeocodeResult(result);
        } else if (notifyOnFailure) {
            this.listener.onGeocodeResult(null);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void cancelRequest(int id) {
    }
}
