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
	final MapAnimator animator;

	public DispatchLoop(MapAnimator animator)
	{
		super();
		this.animator = animator;
	}

	@Override
	public void run()
	{
		while (!MapAnimator.isStopped(animator))
		{
			try
			{
				MapEvent ev = null;
				synchronized (MapAnimator.getEventLock(animator))
				{
					if (!MapAnimator.getEventQueue(animator).isEmpty())
					{
						ev = (MapEvent) MapAnimator.getEventQueue(animator).getFirst();
						MapAnimator.getEventQueue(animator).remove(ev);
					} else
					{
						// wait releases the lock, and a producer must notify the event lock to wake it.
						// Exceptions, interrupts included, are swallowed and the loop checks isStopped
						// again.
						MapAnimator.getEventLock(animator).wait();
					}
				}
				if (ev != null)
				{
					// Listeners run outside the queue lock, so producers can keep adding events
					// meanwhile.
					synchronized (MapAnimator.getListeners(animator))
					{
						for (Iterator iter = ((List) MapAnimator.getListeners(animator)).iterator(); iter.hasNext();)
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
