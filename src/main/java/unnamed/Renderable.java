package unnamed;

import android.graphics.Canvas;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * Objects implemented this interface are capable of renderable through map rendering system
 */
public interface Renderable{
    /**
     * Check whether current object intersects with <code>mapSettings</code>
     * @param mapSettings Crop on which intersection will tested
     * @return true if object contains in <code>mapSettings</code>
     */
    boolean hitTest(Tile mapSettings);
    /**
     * Draw this object to <code>canvas</code> on <code>mapSettings</code>
     * @param mapSettings Crop on that drawing will be performed
     * @param canvas Drawing surface for this crop
     * @return true if drawing of this object was successfull
     */
    boolean draw(Tile mapSettings, Canvas canvas);
    /**
     * Returns drawing state for this object
     * @return drawing state for this object
     * @see DrawState
     */
    DrawState getDrawState();
    /**
     * Returns true if this object ready to be drawn
     * @return true if this object ready to be drawn
     */
    boolean isReady();
    /**
     * Returns value, describing relative depth of this object to other renderable objects
     * @return value, describing relative depth of this object to other renderable objects
     */
    byte getZIndex();
}
