/*
 * Checks four of the map library's parsers against small hand-written XML answers; each test
 * builds its input inline and asserts the fields the parse fills. The config and traffic documents
 * go through XmlParser's static entry points into parser objects. The cell position and geocoder
 * answers go through parse methods on their result or loader classes, which report success as a
 * boolean. Robolectric supplies the Android framework classes, with a bare Application in place of
 * the app's own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.map.GeocodeResult;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** The map library's documents: config, traffic tracks, cell position, geocoder answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapDocumentsTest {

    @Test
    public void configGivesHostsLayersAndIntervals() throws Exception {
        ConfigParser config = new ConfigParser();
        // The input has each section the test checks: hosts keyed by type, one show interval, two
        // layers (the second with night mode off and no ver attribute) and one changelog entry.
        XmlParser.parse(config, new StringReader("<config><uuid>u-42</uuid>"
                + "<query_hosts><host type=\"tiles\">http://tiles.test</host><host type=\"search\">http://search.test</host></query_hosts>"
                + "<objectshowintervals><interval object=\"semaphores\" min_zoom=\"10\" max_zoom=\"15\"/></objectshowintervals>"
                + "<map_layers><l request=\"map\" id=\"1\" name=\"Map\" ver=\"2\"/><l request=\"sat\" id=\"2\" name=\"Sat\" allows_night_mode=\"no\"/></map_layers>"
                + "<changelog><changes version=\"3\">Night map</changes></changelog>"
                + "</config>"));

        assertEquals("u-42", config.uuid);
        // Hosts are expected in stringValues, keyed by their type attribute.
        assertEquals("http://search.test", config.stringValues.get("search"));
        assertEquals(2, config.layers.size());
        MapLayer last = (MapLayer) config.layers.get(1);
        assertEquals("sat", last.request);
        assertFalse(last.allowsNightMode);
        assertEquals(2, ((MapLayer) config.layers.get(0)).version);
        // The semaphores interval is 10..15, so zoom 10 is allowed and 16 is not; "other" has no
        // interval and is expected to be allowed at any zoom.
        assertTrue(config.isAllowed("semaphores", 10));
        assertFalse(config.isAllowed("semaphores", 16));
        assertTrue(config.isAllowed("other", 3));
        // The changelog text is expected in names and its version attribute in ids, in document
        // order.
        assertEquals("[Night map]", config.names.toString());
        assertEquals("[3]", config.ids.toString());
    }

    @Test
    public void tracksDocumentGivesTracksInformersAndErrors() throws Exception {
        JamTile tile = new JamTile(12, 0, 0, 100, 100);
        XmlParser.parseTracks(tile, new StringReader("<tjam_tracks error=\"\">"
                + "<meta><time>1000</time><jams_expire_in>60</jams_expire_in></meta>"
                + "<tracks><track style_id=\"3\" avg_speed=\"20\">55.7 37.6 55.71 37.61 </track>"
                + "<track style_id=\"4\">55.8 37.7 55.81 37.71 55.82 37.72 </track></tracks>"
                + "<jam_informers><informer lat=\"55.7\" lon=\"37.6\" value=\"7\" color=\"red\"/></jam_informers>"
                + "</tjam_tracks>"));

        // An empty error attribute is expected to leave errorCode at -1, while error="5" below
        // gives 5.
        assertEquals(-1, tile.errorCode);
        assertNotNull(tile.meta);
        // jams_expire_in is read as seconds: 60 becomes 60000 ms.
        assertEquals(60000, tile.jamsExpireMs);
        assertEquals(2, tile.trackCount);
        // coordCount counts numbers, not points: two lat/lon pairs give 4 and three pairs give 6.
        assertEquals(4, tile.tracks[0].coordCount);
        assertEquals(6, tile.tracks[1].coordCount);
        assertEquals(4, tile.tracks[1].styleId);
        assertEquals(1, tile.informerCount);
        assertEquals(7, tile.informers[0].value);
        // The color "red" is expected to map to colour code 1.
        assertEquals(1, tile.informers[0].colorCode);

        JamTile failed = new JamTile(12, 0, 0, 100, 100);
        XmlParser.parseTracks(failed, new StringReader("<tjam_tracks error=\"5\"/>"));
        assertEquals(5, failed.errorCode);
    }

    @Test
    public void positionAnswerGivesPointAndRadiusOrError() {
        PositionResult found = new PositionResult();
        // parse returns true for any well-formed answer, even one that holds an error element;
        // hasError tells the two cases apart.
        assertTrue(found.parse(stream("<location><coordinates latitude=\"55.75\" longitude=\"37.62\""
                + " nlatitude=\"55.76\" nlongitude=\"37.62\"/></location>")));
        assertFalse(found.hasError());
        assertEquals(55.75f, found.latitude, 1e-4);
        // The n-prefixed point lies 0.01 degrees north of the position, so the distance is
        // expected to be positive.
        assertTrue(found.distance > 0);

        PositionResult error = new PositionResult();
        assertTrue(error.parse(stream("<location><error>not found</error></location>")));
        assertTrue(error.hasError());
        assertEquals("not found", error.text);
    }

    @Test
    public void geocodeAnswerIsParsedPlainOrGzipped() throws Exception {
        String xml = "<result><addresses><object kind=\"street\" zoomid=\"15\" ll=\"37.62,55.75\""
                + " title=\"Tverskaya\" subtitle=\"Moscow\"/></addresses></result>";
        GeocodeLoader loader = new GeocodeLoader(null, new GeoPoint(55.75, 37.62));
        // The 200 answer carries a gzip body, which parseInto is expected to unpack before it
        // reads the XML.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(xml.getBytes("UTF-8"));
        // close() writes the gzip trailer; reading zipped before it would give a truncated stream.
        gzip.close();

        GeocodeResult result = new GeocodeResult();
        assertTrue(loader.parseInto(answer(200, zipped.toByteArray()), result));
        assertEquals("Tverskaya", result.getTitle());
        // ll is lon,lat, so "37.62,55.75" is expected to give latitude 55.75.
        assertEquals(55.75, result.getGeoPoint().getLat(), 1e-9);
        assertNotNull(result.getSubtitle());

        GeocodeResult none = new GeocodeResult();
        // A 500 status is expected to make parseInto return false and leave the result empty, even
        // though the body is valid XML.
        assertFalse(loader.parseInto(answer(500, xml.getBytes("UTF-8")), none));
        assertNull(none.getTitle());
    }

    /**
     * Builds a request as if the network had already answered, with the status code and raw body
     * set directly.
     */
    private static Request answer(int code, byte[] body) {
        Request request = new Request(1, "http://geocode.test", null);
        request.setResponseCode(code);
        request.setBody(body);
        return request;
    }

    private static ByteArrayInputStream stream(String xml) {
        // Uses the platform default charset; the inputs are plain ASCII, so any common default
        // gives the same bytes.
        return new ByteArrayInputStream(xml.getBytes());
    }
}
