package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.j;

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
        if (id == j.ymk_zoom_in) {
            controller.zoomIn();
        } else if (id == j.ymk_zoom_out) {
            controller.zoomOut();
        } else if (id == j.ymk_find_me) {
            controller.getOverlayManager().getUserLocationLayer().recenter();
        } else if (id == j.ymk_semaphore) {
            controller.setJamsVisible(!MapController.getJamsLayer(controller).isVisible());
        }
    }
}
