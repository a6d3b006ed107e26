/*
 * Lets any thread ask for a repaint by sending message 0; every other message code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ru.yandex.yandexmapkit.MapCanvasView;

/**
 * Redraws a MapCanvasView on the main thread: message 0 invalidates it.
 */
public class CanvasRedrawHandler extends Handler {

    private final MapCanvasView view;

    public CanvasRedrawHandler(MapCanvasView view) {
        // The main looper puts invalidate on the UI thread, whichever thread built the handler.
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            view.invalidate();
        }
    }
}
