/*
 * Carries the cell and Wi-Fi readings for one position query, and also receives the parsed
 * position response. The parser calls onAttributes for each element. An error element sets status
 * to 1 and starts capturing text, while a coordinates element stores the point and its pixel
 * projection. parse returns true only if one of these elements was handled.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;

public final class PositionResult extends ParserHandler {
    public String wifiSignals;
    public String mcc;
    public String mnc;
    public int cellId;
    public int lac;
    public int signalStrength;
    public boolean signalKnown;
    public float latitude;
    public float longitude;
    public long pixelX;
    public long pixelY;
    public int distance;
    public int status;
    public String text;
    private boolean parsed;

    private boolean capturingText = false;

    @Override
    public void onStartElement(String element) {
    }

    @Override
    public void onAttributes(String element, Attributes atts) {
        // After an error element, every later text node replaces text, so the last one wins.
        if (element.equals("error")) {
            status = 1;
            capturingText = true;
            parsed = true;
        } else if (element.equals("coordinates")) {
            try {
                // If latitude or longitude is missing or not a number, this element does not set
                // parsed.
                latitude = Float.parseFloat(atts.getValue("latitude"));
                longitude = Float.parseFloat(atts.getValue("longitude"));
                MutablePoint pixels = Projection.toPixels(new GeoPoint(latitude, longitude), null);
                pixelX = pixels.x;
                pixelY = pixels.y;
                try {
                    // Distance is in pixels between the main point and the nlatitude/nlongitude
                    // point, for example dx 3 and dy 4 give 5. The pixels object is overwritten here
                    // after its values were copied into pixelX and pixelY. A missing second point
                    // gives 0.
                    float nLatitude = Float.parseFloat(atts.getValue("nlatitude"));
                    float nLongitude = Float.parseFloat(atts.getValue("nlongitude"));
                    Projection.toPixels(new GeoPoint(nLatitude, nLongitude), pixels);
                    long dx = pixelX - pixels.x;
                    long dy = pixelY - pixels.y;
                    distance = (int) Math.sqrt((dx * dx) + (dy * dy));
                } catch (Exception e) {
                    distance = 0;
                }
                parsed = true;
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onText(char[] chars, int length) {
        if (capturingText) {
            text = new String(chars, 0, length);
        }
    }

    public boolean hasError() {
        return status == 1;
    }

    public boolean parse(InputStream inputStream) {
        try {
            // Reset here so that a response without an error or coordinates element returns false;
            // parser exceptions are swallowed.
            parsed = false;
            XmlParser.parse(this, new InputStreamReader(inputStream));
        } catch (Throwable th) {
        }
        return parsed;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && getClass() == o.getClass()) {
            PositionResult positionResult = (PositionResult) o;
            // Compares the operator codes, cell id, lac and Wi-Fi string, but not signal strength.
            // A null Wi-Fi string equals only another null one.
            if ((mcc == null ? positionResult.mcc == null : mcc.equals(positionResult.mcc)) && (mnc == null ? positionResult.mnc == null : mnc.equals(positionResult.mnc)) && cellId == positionResult.cellId && lac == positionResult.lac && (wifiSignals != null || positionResult.wifiSignals == null)) {
                if (wifiSignals == null) {
                    equal = true;
                } else {
                    equal = wifiSignals.equals(positionResult.wifiSignals);
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Uses only cellId and lac, which equal objects always share; for example cellId 10 and
        // lac 5 give 61 * 17 + 5 = 1042.
        return ((this.cellId + 51) * 17) + this.lac;
    }
}
