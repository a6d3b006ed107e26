/*
 * Shows a MapView in a Robolectric activity and checks that the scale label's text changes after
 * zooming in two levels. The main looper is idled after layout and after every 10 ms step. That
 * lets posted UI work, including scale updates, run on the test thread.
 */
package ru.yandex.yandexmapkit.map.scale;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.MapViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleViewTest {

    @Test
    public void theScaleTextChangesWithZoom() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MapView map = new MapView(activity, "key");
        activity.setContentView(map);
        shadowOf(Looper.getMainLooper()).idle();
        ScaleView scale = (ScaleView) map.findViewById(MapViewIds.ymk_scale);
        String before = scale.getText().toString();

        // two levels in: a quarter of the distance always has another round value
        MapController controller = map.getMapController();
        float zoom = controller.getZoom() + 2;
        // The loop runs at most 3000 steps of 10 ms. It issues a zoomIn at most once per second
        // until the target zoom is reached, and stops once the zoom matches and the text differs.
        for (int i = 0; i < 3000 && !(controller.getZoom() == zoom && !scale.getText().toString().equals(before)); i++) {
            if (i % 100 == 0 && controller.getZoom() < zoom) {
                controller.zoomIn();
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotEquals(before, scale.getText().toString());
    }
}
