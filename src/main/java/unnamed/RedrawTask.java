/*
 * A Runnable that asks the controller for one redraw each time it runs, on whichever thread runs
 * it.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public class RedrawTask implements Runnable {

    private final MapController controller;

    public RedrawTask(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.redraw();
    }
}
