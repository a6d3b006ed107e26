/*
 * Serves as the request queue for one config request. start stores the query parameters and asks
 * the user agent to send CONFIG_REQUEST, after which the user agent calls getRequest for the URL
 * and retryRequest with the reply. retryRequest returns true once a config parsed without error;
 * on failure it returns force, or also true after stop() when the HTTP reply itself failed.
 */
package ru.yandex.yandexmapkit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.ConfigParser;
import unnamed.XmlParser;

/**
 * Fetches the config document from the default host ({host}/config?uuid=...&amp;params), parses
 * it with ConfigParser, hands it to the network layer (hosts; every request is dispatched from
 * then on), keeps the uuid it gives, adds its layers to the map's and reloads the tiles.
 */
public class StartupController implements RequestQueue {

    /** the id the network layer lets through before a config is there */
    public static final int CONFIG_REQUEST = 0x80000000;

    private final MapController controller;
    private StartupListener listener;
    private HashMap params = new HashMap();
    private boolean running;

    public StartupController(MapController controller) {
        this.controller = controller;
    }

    public void setListener(StartupListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's map itself rather than a copy, so later changes to it show up in URLs
     * built afterwards.
     */
    public void start(HashMap params) {
        this.params = params;
        running = true;
        controller.getUserAgent().sendRequest(this, CONFIG_REQUEST);
    }

    public void stop() {
        running = false;
    }

    @Override
    public Request getRequest(int id) {
        // Built on every call, so it reflects the current uuid and params. A null uuid gives an
        // empty value, and keys and values are appended without URL encoding, e.g. params
        // {lang=ru} give {host}/config?uuid=&lang=ru.
        StringBuilder url = new StringBuilder(UserAgent.getHostByIndex(0)).append("/config?uuid=");
        url.append(UserAgent.getUuid() == null ? "" : UserAgent.getUuid());
        for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            url.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return new Request(id, url.toString(), this);
    }

    @Override
    public boolean retryRequest(Request r, boolean force) {
        // A non-200 code or a missing body returns true when forced or after stop(), and false
        // otherwise.
        if (r.getResponseCode() != 200 || r.getBody() == null) {
            return force || !running;
        }
        try {
            InputStream stream = new ByteArrayInputStream(r.getBody());
            // Compression is detected from the body's own bytes, so gzipped and plain replies both
            // reach the parser.
            if (Utils.isGzip(r.getBody())) {
                stream = new GZIPInputStream(stream);
            }
            ConfigParser config = new ConfigParser();
            XmlParser.parse(config, new InputStreamReader(stream, "UTF-8"));
            // A config flagged with an error leaves the uuid, the layers and the user agent
            // untouched.
            if (config.hasError) {
                return force;
            }
            if (config.uuid != null) {
                UserAgent.setUuid(config.uuid);
            }
            // Layers are added under the controller's layer lock, and a config layer whose id is
            // already present is skipped, so an existing layer with that id keeps its place.
            synchronized (controller.layers) {
                for (Iterator i = config.layers.iterator(); i.hasNext();) {
                    MapLayer layer = (MapLayer) i.next();
                    if (controller.getLayerById(layer.id) == null) {
                        layer.fromConfig = true;
                        controller.layers.add(layer);
                    }
                }
            }
            // The config is handed over only after the layers are in place, and then the renderer
            // reloads its tiles.
            UserAgent.setConfig(config);
            controller.getMapRenderer().reload();
            return true;
        } catch (Exception e) {
            return force;
        }
    }

    /**
     * Does nothing, because no state is kept per request id.
     */
    @Override
    public void cancelRequest(int id) {
    }
}
