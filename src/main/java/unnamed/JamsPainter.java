/*
 * Called by MapRenderer for each tile cell. It strokes that tile's traffic tracks as polylines
 * clipped to the tile's screen rectangle. Track coordinates are in map units, so each is shifted
 * by the tile's origin and scaled by the screen width over the tile span.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * Paints the traffic tracks of a JamsLayer over each map tile the renderer draws, in the colour
 * and width of each track's style.
 */
public class JamsPainter {

    private final JamsLayer layer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JamsPainter(JamsLayer layer) {
        this.layer = layer;
        paint.setStyle(Paint.Style.STROKE);
    }

    void draw(Canvas canvas, Tile tile, RectF dst) {
        JamsDocument styles = layer.getJamsDocument();
        // Nothing is drawn for a missing tile, before styles are loaded, or while the layer is
        // hidden.
        JamTile jams = tile != null && styles != null && layer.isVisible() ? layer.findTile(tile) : null;
        if (jams == null) {
            return;
        }
        // The map units one tile covers: at zoom 10 this is 128 << 13 = 1048576.
        long span = 128L << (23 - tile.zoom);
        double scale = dst.width() / (double) span;
        canvas.save();
        canvas.clipRect(dst);
        for (int i = 0; i < jams.trackCount; i++) {
            JamTrack track = jams.tracks[i];
            int[] style = (int[]) styles.styles.get(Integer.valueOf(track.styleId));
            // Coords are x, y pairs, so fewer than four values is fewer than two points and makes
            // no line.
            if (style == null || track.coordCount < 4) {
                continue;
            }
            Path path = new Path();
            for (int k = 0; k < track.coordCount; k += 2) {
                float x = (float) (dst.left + (track.coords[k] - tile.x * span) * scale);
                float y = (float) (dst.top + (track.coords[k + 1] - tile.y * span) * scale);
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(style[0]);
            paint.setStrokeWidth(style[1]);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}
