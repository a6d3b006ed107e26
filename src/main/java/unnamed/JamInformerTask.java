/*
 * A Runnable that reads the jams layer and informer once and pushes a state code and text to the
 * traffic button.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.map.jams.JamsButton;

/**
 * Shows the traffic state on the traffic button: off, loading, or the informer's colour and value.
 */
public class JamInformerTask implements Runnable {

    private final MapController controller;
    private final JamInformer informer;

    public JamInformerTask(MapController controller, JamInformer informer) {
        this.controller = controller;
        this.informer = informer;
    }

    @Override
    public void run() {
        JamsLayer layer = MapController.getJamsLayer(controller);
        // State is 0 when hidden, 5 while loading, 4 with no informer, else colorCode capped at 4,
        // so colorCode 7 shows as 4.
        int state = !layer.isVisible() ? 0 : layer.isLoading() ? 5 : informer == null ? 4 : Math.min(informer.colorCode, 4);
        // The value text appears whenever an informer exists and nothing is loading, even when the
        // layer is hidden.
        MapController.getJamsButton(controller).show(state, informer != null && state != 5 ? String.valueOf(informer.value) : "");
    }
}
