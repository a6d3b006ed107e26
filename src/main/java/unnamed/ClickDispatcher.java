package unnamed;

import android.view.View;

/**
 * Routes a click to the listener stored in host.r for that view. Views with no listener are
 * ignored.
 */
public class ClickDispatcher implements View.OnClickListener
{
	final ru.yandex.yandexmapkit.b.a.a host;

	public ClickDispatcher(ru.yandex.yandexmapkit.b.a.a host)
	{
		super();
		this.host = host;
	}

	@Override
	public void onClick(View v)
	{
		ru.yandex.yandexmapkit.b.a.d itemListener = (ru.yandex.yandexmapkit.b.a.d) host.r.get(v);
		if (itemListener != null)
			itemListener.a(host, v);
	}
}
