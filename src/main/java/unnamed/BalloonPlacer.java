/*
 * Measures the balloon content to the free width, positions the balloon and places the content's
 * view in the balloon container, but only while the balloon is flagged as shown or the content is
 * flagged visible. A pending show is performed once and both flags are then cleared, so running it
 * again does nothing until one of them is set again.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;

public class BalloonPlacer implements Runnable
{
	final BalloonOverlay balloon;
	final BalloonItem content;

	public BalloonPlacer(BalloonOverlay balloon, BalloonItem content)
	{
		super();
		this.balloon = balloon;
		this.content = content;
	}

	@Override
	public void run()
	{

		if (BalloonOverlay.isBalloonShown(balloon) || content.isBalloonVisible())
		{
			// Width left for content: the width of the map's root view minus the balloon offset.
			int wrapWidth = balloon.getMapView().getRootView().getWidth() - BalloonOverlay.getBalloonRenderer(balloon).balloonOffset;
			View v = content.measureAndLayout(wrapWidth, BalloonOverlay.getBalloonRenderer(balloon).tailHeight);
			BalloonOverlay.positionBalloon(balloon, content);

			if (BalloonOverlay.isBalloonShown(balloon))
			{
				BalloonOverlay.showBalloon(balloon, content);
				BalloonOverlay.setBalloonShown(balloon, false);
			}
			content.setBalloonVisible(false);
			// The container is emptied first, so it holds only this content's view and repeated
			// placements do not stack views.
			BalloonOverlay.getBalloonContainer(balloon).removeAllViews();
			BalloonOverlay.getBalloonContainer(balloon).addView(v);
		}
	}
}
