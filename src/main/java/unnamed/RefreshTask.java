/*
 * A Runnable that calls refresh on the user location layer each time it runs.
 */
package unnamed;

import ru.yandex.yandexmapkit.model.UserLocationLayer;

public class RefreshTask implements Runnable {

    private final UserLocationLayer layer;

    public RefreshTask(UserLocationLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.refresh();
    }
}
