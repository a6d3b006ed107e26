package unnamed;

import android.view.View;

public class BalloonPlacer implements Runnable
{
	final ru.yandex.yandexmapkit.b.a.b balloon;
	final ru.yandex.yandexmapkit.b.a.a content;

	public BalloonPlacer(ru.yandex.yandexmapkit.b.a.b balloon1, ru.yandex.yandexmapkit.b.a.a content1)
	{
		super();
		balloon = balloon1;
		content = content1;
	}

	@Override
	public void run()
	{

		// Runs only when a rebuild is pending. Both pending flags are cleared below, so later runs
		// do nothing until one is set again.
		if (ru.yandex.yandexmapkit.b.a.b.a(balloon) || content.a())
		{
			// Width left for content: the width of s() minus b(balloon).a.
			int wrapWidth = balloon.e().s().getWidth() - ru.yandex.yandexmapkit.b.a.b.b(balloon).a;
			View v = content.a(wrapWidth, ru.yandex.yandexmapkit.b.a.b.b(balloon).b);
			ru.yandex.yandexmapkit.b.a.b.a(balloon, content);

			if (ru.yandex.yandexmapkit.b.a.b.a(balloon))
			{
				ru.yandex.yandexmapkit.b.a.b.b(balloon, content);
				ru.yandex.yandexmapkit.b.a.b.a(balloon, false);
			}
			content.a(false);
			// Old children are removed first so the container holds only the new view.
			ru.yandex.yandexmapkit.b.a.b.c(balloon).removeAllViews();
			ru.yandex.yandexmapkit.b.a.b.c(balloon).addView(v);
		}
	}
}
