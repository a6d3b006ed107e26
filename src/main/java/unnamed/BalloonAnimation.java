/*
 * Animates a balloon item's scale by posting itself back onto the map's root view every 10 ms
 * until animationDuration has passed since construction. On each tick it finds the keyframe
 * segment that holds the elapsed time, interpolates view.scale linearly inside that segment and
 * redraws the map. The last tick sets the scale to 100, notifies the listener if there is one, and
 * redraws once more.
 */
package unnamed;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonListener;

public class BalloonAnimation implements Runnable
{
	final BalloonOverlay balloon;
	final BalloonItem view;
	final BalloonListener listener;
	long startTime;
	float keyframes[][];

	public BalloonAnimation(BalloonOverlay balloon, BalloonItem view, BalloonListener listener)
	{
		super();
		this.balloon = balloon;
		this.view = view;
		this.listener = listener;
		// The clock starts when the object is built, not at the first run, so any delay before the
		// first post shortens the visible animation.
		this.startTime = System.currentTimeMillis();
		// rows: segment durations, start scales, end scales
		this.keyframes = new float[][] {
				{ BalloonOverlay.animationDuration * 0.45f, BalloonOverlay.animationDuration * 0.35f, BalloonOverlay.animationDuration * 0.2f },
				{ 10.0f * BalloonOverlay.getBalloonRenderer(this.balloon).getDensity(), 110, 98 }, { 110, 98, 100 } };
	}

	@Override
	public void run()
	{
		long t = System.currentTimeMillis() - startTime;
		if (t <= BalloonOverlay.animationDuration)
		{
			int kfoffs = 0;
			int sumtime = 0;
			for (int i = 0; i < keyframes[0].length; i++)
			{
				// sumtime is an int, so each float duration is truncated as it is added. With
				// animationDuration 1000 the segments are 450, 350 and 200; at t=600 the first
				// bound (450) is passed, kfoffs becomes 450, and the second gives 110 +
				// (98-110)/350*150 ≈ 104.9.
				sumtime += keyframes[0][i];
				if (t < sumtime)
				{
					view.scale = keyframes[1][i] + ((keyframes[2][i] - keyframes[1][i]) / keyframes[0][i]) * (t - kfoffs);
					break;
				}
				kfoffs = sumtime;
			}

			BalloonOverlay.getMapViewOf(balloon).redraw();

			BalloonOverlay.getMapViewFrom(balloon).getRootView().postDelayed(this, 10);
		} else
		{
			// This matches the end value of the last segment, so the balloon ends at full size
			// even when the last tick skips past the final segment.
			view.scale = 100;
			if (listener != null)
			{
				listener.onBalloonAnimationEnd(view);
			}
			BalloonOverlay.getMapViewFor(balloon).redraw();
		}
	}
}
