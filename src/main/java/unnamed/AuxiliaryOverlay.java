/*
 * An ItemOverlay subclass that adds no behaviour of its own and only hands the controller to the
 * base class.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;

/**
 * The map's own overlay for items of its own, beside the balloon and user location overlays.
 */
public class AuxiliaryOverlay extends ItemOverlay {

    public AuxiliaryOverlay(MapController controller) {
        super(controller);
    }
}
