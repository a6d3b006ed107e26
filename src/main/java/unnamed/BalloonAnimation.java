package unnamed;

public class BalloonAnimation implements Runnable
{
	final ru.yandex.yandexmapkit.b.a.b balloon;
	final ru.yandex.yandexmapkit.b.a.a view;
	final ru.yandex.yandexmapkit.b.a.d listener;
	long startTime;
	float keyframes[][];

	public BalloonAnimation(ru.yandex.yandexmapkit.b.a.b balloon, ru.yandex.yandexmapkit.b.a.a view, ru.yandex.yandexmapkit.b.a.d listener)
	{
		super();
		this.balloon = balloon;
		this.view = view;
		this.listener = listener;
		this.startTime = System.currentTimeMillis();
		// rows: segment durations, start scales, end scales
		this.keyframes = new float[][] {
				{ ru.yandex.yandexmapkit.b.a.b.a * 0.45f, ru.yandex.yandexmapkit.b.a.b.a * 0.35f, ru.yandex.yandexmapkit.b.a.b.a * 0.2f },
				{ 10.0f * ru.yandex.yandexmapkit.b.a.b.b(this.balloon).a(), 110, 98 }, { 110, 98, 100 } };
	}

	@Override
	public void run()
	{
		// Elapsed time picks a segment and interpolates scale linearly within it. With a total of
		// 1000 ms the segments last 450, 350 and 200 ms. t = 500 falls 50 ms into the second,
		// scaling between 110 and 98.
		long t = System.currentTimeMillis() - startTime;
		if (t <= ru.yandex.yandexmapkit.b.a.b.a)
		{
			int kfoffs = 0;
			int sumtime = 0;
			for (int i = 0; i < keyframes[0].length; i++)
			{
				sumtime += keyframes[0][i];
				if (t < sumtime)
				{
					view.q = keyframes[1][i] + ((keyframes[2][i] - keyframes[1][i]) / keyframes[0][i]) * (t - kfoffs);
					break;
				}
				kfoffs = sumtime;
			}

			ru.yandex.yandexmapkit.b.a.b.e(balloon).k();

			// Re-posts itself every 10 ms until the total duration has passed.
			ru.yandex.yandexmapkit.b.a.b.f(balloon).s().postDelayed(this, 10);
		} else
		{
			// The scale is set to exactly 100 at the end, whatever the last frame computed. Then
			// the listener is notified.
			view.q = 100;
			if (listener != null)
			{
				listener.d(view);
			}
			ru.yandex.yandexmapkit.b.a.b.d(balloon).k();
		}
	}
}
