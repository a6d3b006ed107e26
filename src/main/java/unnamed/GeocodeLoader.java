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

/**
 * Builds a reverse geocode request for one point and parses the XML reply into a GeocodeResult for
 * the listener.
 */
public class GeocodeLoader implements RequestQueue {
    private GeocodeListener owner;
    private GeoPoint point;

    public GeocodeLoader(GeocodeListener listener, GeoPoint geoPoint) {
        this.owner = listener;
        this.point = geoPoint;
    }

    /**
     * Reads only the attributes of object elements inside result and addresses. Each later object
     * overwrites the fields, so the last one wins, except that the points are kept when a later ll
     * fails to parse.
     */
    private static void parseResponse(InputStream inputStream, GeocodeResult result) throws IOException, XmlPullParserException {
        XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
        newInstance.setNamespaceAware(false);
        XmlPullParser newPullParser = newInstance.newPullParser();
        newPullParser.setInput(inputStream, null);
        int eventType = newPullParser.getEventType();
        // 0: outside, 1: inside <result>, 2: inside <addresses>, 3: inside <object>
        int state = 0;
        while (true) {
            String name;
            // These are the XmlPullParser constants: 1 is END_DOCUMENT, 2 is START_TAG and 3 is
            // END_TAG.
            if (eventType == 1) {
                break;
            } else if (eventType == 2) {
                name = newPullParser.getName();
                // A result tag resets the state from any depth.
                if (name.equals("result")) {
                    state = 1;
                } else if (state == 1 && name.equals("addresses")) {
                    state = 2;
                } else if (state == 2 && name.equals("object")) {
                    String attributeValue = newPullParser.getAttributeValue(null, "kind");
                    result.setKind(attributeValue);
                    int i = 0;
                    try {
                        // A missing or non-numeric zoomid leaves 0.
                        i = Integer.parseInt(newPullParser.getAttributeValue(null, "zoomid"));
                    } catch (Exception e) {
                    }
                    result.setZoomId(i);
                    GeoPoint geoPoint = null;
                    try {
                        // An unparseable ll leaves the geo point and pixel point of the result
                        // unchanged.
                        geoPoint = Utils.parseGeoPoint(newPullParser.getAttributeValue(null, "ll"), true);
                    } catch (Exception e2) {
                    }
                    if (geoPoint != null) {
                        result.setGeoPoint(geoPoint);
                        result.setPixelPoint(Projection.toPixels(geoPoint, null));
                    }
                    result.setTitle(newPullParser.getAttributeValue(null, "title"));
                    result.setSubtitle(newPullParser.getAttributeValue(null, "subtitle"));
                    state = 3;
                }
            } else {
                if (eventType == 3) {
                    name = newPullParser.getName();
                    if (state == 3 && name.equals("object")) {
                        state = 2;
                    } else if (state == 2 && name.equals("addresses")) {
                        state = 1;
                    }
                }
            }
            eventType = newPullParser.next();
        }
    }

    @Override
    public Request getRequest(int i) {
        String hostByIndex = UserAgent.getHostByIndex(2);
        StringBuilder stringBuilder = new StringBuilder(hostByIndex);
        stringBuilder.append("/geocode?");
        // The ll parameter carries longitude before latitude.
        stringBuilder.append("ll=");
        stringBuilder.append(Utils.formatCoordinate(this.point.getLon()));
        stringBuilder.append(',');
        stringBuilder.append(Utils.formatCoordinate(this.point.getLat()));
        stringBuilder.append("&ver=2");
        stringBuilder.append("&gzip");
        return new Request(1, stringBuilder.toString(), this);
    }

    /**
     * Returns true only for HTTP 200 with a body that parses without throwing. Gzip is detected
     * from the body bytes, and the stream is closed on both the success and failure paths.
     */
    public boolean parseInto(Request request, GeocodeResult result) {
        boolean success = false;
        if (request.getResponseCode() == 200 && request.getBody() != null) {
            InputStream stream = null;
            InputStream byteArrayInputStream = new ByteArrayInputStream(request.getBody());
            try {
                if (request.getBody() != null) {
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
            this.owner.onGeocodeResult(result);
        } else if (notifyOnFailure) {
            this.owner.onGeocodeResult(null);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void cancelRequest(int i) {
    }
}
