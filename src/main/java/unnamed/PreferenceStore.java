/*
 * Keeps the key given at construction and sets it on UserAgent at each start; the controller
 * argument and stop do nothing.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.client.UserAgent;

/**
 * Holds the map's API key and hands it to the network layer when the map starts.
 */
public class PreferenceStore {

    private final String apiKey;

    public PreferenceStore(MapController controller, String apiKey) {
        this.apiKey = apiKey;
    }

    public void start() {
        UserAgent.setApiKey(apiKey);
    }

    public void stop() {
    }
}
