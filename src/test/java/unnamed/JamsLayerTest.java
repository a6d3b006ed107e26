/*
 * Tests the traffic jams layer on a live map screen. Turning it on loads styles and track tiles
 * from the local server and paints them, and the semaphore button shows the informer's value.
 * Answers carrying an error, or that are not a tracks document, are rejected. Tile slots are read
 * straight from jams.tiles, where the zoom 12 view fills slot 12. load feeds a hand-made answer
 * through retryRequest, the entry the layer takes as a RequestQueue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.PointF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapScreen;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.MapViewIds;
import ru.yandex.yandexmapkit.map.jams.JamsButton;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JamsLayerTest {

    MapScreen screen;
    JamsLayer jams;

    @Before
    public void showMap() throws Exception {
        screen = new MapScreen();
        jams = MapController.getJamsLayer(screen.controller);
    }

    @After
    public void close() {
        screen.close();
    }

    /** The middle, on the screen, of a yellow track's first piece (tracks.txt). */
    int yellowTrackPixel() {
        // The midpoint is taken in map units between the segment's two ends, then converted to the
        // screen to read the frame pixel there.
        MutablePoint a = Projection.toPixels(new GeoPoint(55.7558, 37.6173), null);
        MutablePoint b = Projection.toPixels(new GeoPoint(55.7480, 37.6400), null);
        ScreenPoint middle = screen.controller.toScreenPoint(new MutablePoint((a.x + b.x) / 2, (a.y + b.y) / 2));
        return screen.frame.getPixel((int) middle.getX(), (int) middle.getY());
    }

    @Test
    public void turnedOnItLoadsStylesAndTracksForTheViewAndDrawsThemUntilTurnedOff() throws Exception {
        screen.controller.setJamsVisible(true);
        // 0xfffdd835 is the yellow expected on the track. The wait holds until both the tile and
        // the painted pixel are present.
        screen.waitUntil(() -> jams.tiles[12] != null && yellowTrackPixel() == 0xfffdd835);
        String log = MapScreen.server().getLog().toString();
        assertTrue(log.contains("/tjamstyles.gz") && log.contains("/jamsvec?zoom=12&tl_lat=55.8"));
        JamTile tile = jams.tiles[12];
        assertTrue(tile.trackCount >= 3);

        screen.controller.setJamsVisible(false);
        screen.waitUntil(() -> true);
        // Once the layer is turned off, the same pixel must no longer be yellow.
        assertNotEquals(0xfffdd835, yellowTrackPixel());
    }

    @Test
    public void theButtonShowsTheInformersColourAndValue() {
        JamsButton button = (JamsButton) screen.map.findViewById(MapViewIds.ymk_semaphore);
        button.performClick();
        screen.waitUntil(() -> "5".equals(button.getText().toString()));
        assertEquals(0xfffdd835, ((ColorDrawable) button.getBackground()).getColor());
    }

    @Test
    public void anAnswerWithAnErrorIsDropped() throws Exception {
        // A non-empty error attribute drops the answer and leaves the slot null. An empty one is
        // accepted and stored.
        assertNull(load("3"));
        assertNotNull(load(""));
    }

    @Test
    public void aTileAnswerThatIsNoTracksDocumentLetsTheNextUpdateAskAgain() {
        screen.controller.setJamsVisible(true);
        screen.waitUntil(() -> jams.tiles[12] != null);
        JamTile loaded = jams.tiles[12];
        // UserAgent.config is static and shared, so the original host is kept and put back before
        // the second update.
        String traffic = (String) UserAgent.config.stringValues.get("trafficget");
        // the traffic host answers the tile request with a picture
        UserAgent.config.stringValues.put("trafficget", traffic + "/tiles?l=map&z=1&x=0&y=0&q=");
        // The update is forced so the layer fetches again instead of keeping its current tile.
        jams.updateJams(true);
        screen.waitUntil(() -> jams.isLoadFailed());

        UserAgent.config.stringValues.put("trafficget", traffic);
        jams.updateJams(true);
        screen.waitUntil(() -> jams.tiles[12] != loaded);
    }

    JamTile load(String error) throws Exception {
        // Slot 9 is cleared so the value returned shows only what this answer stored; the tag's
        // first value, 9, names that slot.
        jams.tiles[9] = null;
        Request answer = new Request(2, "http://jams.test", jams);
        answer.setResponseCode(200);
        answer.setBody(("<tjam_tracks error=\"" + error + "\"><meta><time>1</time></meta><tracks/></tjam_tracks>").getBytes("UTF-8"));
        answer.setTag(new int[] { 9, 0, 0, 100, 100 });
        jams.retryRequest(answer, false);
        return jams.tiles[9];
    }
}
