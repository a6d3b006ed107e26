package unnamed;

import java.util.Iterator;
import java.util.List;

import ru.yandex.yandexmapkit.b_2;

/**
 * Consumer thread that takes queued events one at a time and passes each to every listener. It
 * stops once a() is true, checked between events.
 */
public class DispatchLoop implements Runnable
{
	final b_2 dispatcher;

	public DispatchLoop(b_2 dispatcher1)
	{
		super();
		dispatcher = dispatcher1;
	}

	@Override
	public void run()
	{
		while (!b_2.a(dispatcher))
		{
			try
			{
				ru.yandex.yandexmapkit.map.c ev = null;
				synchronized (b_2.b(dispatcher))
				{
					if (!b_2.c(dispatcher).isEmpty())
					{
						ev = (ru.yandex.yandexmapkit.map.c) b_2.c(dispatcher).getFirst();
						b_2.c(dispatcher).remove(ev);
					} else
					{
						// wait releases the lock, and a producer must notify b() to wake it.
						// Exceptions, interrupts included, are swallowed and the loop checks a()
						// again.
						b_2.b(dispatcher).wait();
					}
				}
				if (ev != null)
				{
					// Listeners run outside the queue lock, so producers can keep adding events
					// meanwhile.
					synchronized (b_2.d(dispatcher))
					{
						for (Iterator iter = ((List) b_2.d(dispatcher)).iterator(); iter.hasNext();)
						{
							((ru.yandex.yandexmapkit.map.e) iter.next()).a(ev);
						}
					}
				}
			} catch (Exception ex)
			{
			}
		}
	}
}
