/*
 * Maps a click to a map action by the clicked view's id; a view with any other id does nothing.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapViewIds;

/**
 * The map's buttons: zoom in, zoom out, find me, traffic.
 */
public class ControlClickListener implements View.OnClickListener {

    private final MapController controller;

    public ControlClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == MapViewIds.ymk_zoom_in) {
            controller.zoomIn();
        } else if (id == MapViewIds.ymk_zoom_out) {
            controller.zoomOut();
        } else if (id == MapViewIds.ymk_find_me) {
            controller.getOverlayManager().getUserLocationLayer().recenter();
        } else if (id == MapViewIds.ymk_semaphore) {
            // The new state is read from the jams layer's current visibility, so each click flips
            // it: visible becomes hidden and back.
            controller.setJamsVisible(!MapController.getJamsLayer(controller).isVisible());
        }
    }
}
