package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class MapHandler extends Handler
{
	private final ru.yandex.yandexmapkit.b.b.c map;

	public MapHandler(ru.yandex.yandexmapkit.b.b.c userLocation)
	{
		map = userLocation;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		try 
		{
			String text;
			switch (msg.what) 
			{
			case 0:
			{
				text = msg.getData().getString("msg");
				// Duration 1 equals Toast.LENGTH_LONG.
				Toast.makeText(map.k(), text, 1).show();
				break;
			}
			case 6:
			case 5:
			{
				// 5 and 6 share this code. Only 6 passes true.
				map.b(msg.what == 6);
				map.n();
				break;
			}
			case 1:
			{
				map.t().a();
				removeMessages(1);
				// Message 1 repeats every 10 s until something removes it, such as a fix in
				// LocationTracker.
				sendEmptyMessageDelayed(1, 10000);
				break;
			}
			case 7:
			{
				map.n();
				break;
			}
			case 2:
			{
				map.s().a();
				break;
			}
			}
		} catch (Exception ex) 
		{
			// An exception drops only the current message.
			return;
		}
	}
}
