package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonListener;

/**
 * Routes a click to the listener stored in host.listenersByView for that view. Views with no listener are
 * ignored.
 */
public class ClickDispatcher implements View.OnClickListener
{
	final BalloonItem host;

	public ClickDispatcher(BalloonItem host)
	{
		super();
		this.host = host;
	}

	@Override
	public void onClick(View v)
	{
		BalloonListener itemListener = (BalloonListener) host.listenersByView.get(v);
		if (itemListener != null)
			itemListener.onBalloonViewClick(host, v);
	}
}
