/*
 * Message codes other than 0 and 1 are dropped without effect.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import ru.yandex.yandexmapkit.MapSurfaceView;

/**
 * The render thread's handler of a MapSurfaceView: message 0 draws a frame, 1 ends the thread.
 */
public class SurfaceRenderHandler extends Handler {

    private final MapSurfaceView view;

    public SurfaceRenderHandler(MapSurfaceView view) {
        // With no looper given, the handler binds to the constructing thread's looper, so it must
        // be built on the render thread.
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            view.drawFrame();
        } else if (msg.what == 1) {
            view.quitRender();
        }
    }
}
