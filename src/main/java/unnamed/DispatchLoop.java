package unnamed;

import java.util.Iterator;
import java.util.List;

import ru.yandex.yandexmapkit.MapAnimator;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;

/**
 * Consumer thread that takes queued events one at a time and passes each to every listener. It
 * stops once the animator is stopped, checked between events.
 */
public class DispatchLoop implements Runnable
{
	final MapAnimator dispatcher;

	public DispatchLoop(MapAnimator dispatcher1)
	{
		super();
		dispatcher = dispatcher1;
	}

	@Override
	public void run()
	{
		while (!MapAnimator.isStopped(dispatcher))
		{
			try
			{
				MapEvent ev = null;
				synchronized (MapAnimator.getEventLock(dispatcher))
				{
					if (!MapAnimator.getEventQueue(dispatcher).isEmpty())
					{
						ev = (MapEvent) MapAnimator.getEventQueue(dispatcher).getFirst();
						MapAnimator.getEventQueue(dispatcher).remove(ev);
					} else
					{
						// wait releases the lock, and a producer must notify b() to wake it.
						// Exceptions, interrupts included, are swallowed and the loop checks a()
						// again.
						MapAnimator.getEventLock(dispatcher).wait();
					}
				}
				if (ev != null)
				{
					// Listeners run outside the queue lock, so producers can keep adding events
					// meanwhile.
					synchronized (MapAnimator.getListeners(dispatcher))
					{
						for (Iterator iter = ((List) MapAnimator.getListeners(dispatcher)).iterator(); iter.hasNext();)
						{
							((MapEventListener) iter.next()).onMapEvent(ev);
						}
					}
				}
			} catch (Exception ex)
			{
			}
		}
	}
}
