/*
 * Handles the user location layer's messages on this Handler's thread. 0 shows a long toast with
 * the bundle's "msg" string, 6 and 5 switch GPS mode on and off and refresh, 7 refreshes, 2 calls
 * the updater's fireStatusUpdate, and 1 requests a location update. Any exception ends handling of
 * that message silently.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class MapHandler extends Handler
{
	private final ru.yandex.yandexmapkit.model.UserLocationLayer layer;

	public MapHandler(ru.yandex.yandexmapkit.model.UserLocationLayer userLocation)
	{
		layer = userLocation;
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
				Toast.makeText(layer.getContext(), text, Toast.LENGTH_LONG).show();
				break;
			}
			case 6:
			case 5:
			{
				layer.setGpsMode(msg.what == 6);
				layer.refresh();
				break;
			}
			case 1:
			{
				layer.getLoader().requestLocationUpdate();
				removeMessages(1);
				// Message 1 reschedules itself every 10 s until it is removed, and the removal
				// before it keeps only one copy pending.
				sendEmptyMessageDelayed(1, 10000);
				break;
			}
			case 7:
			{
				layer.refresh();
				break;
			}
			case 2:
			{
				layer.getUpdater().fireStatusUpdate();
				break;
			}
			}
		} catch (Exception ex) 
		{
			return;
		}
	}
}
