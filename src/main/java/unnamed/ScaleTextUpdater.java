package unnamed;

import ru.yandex.yandexmapkit.map.scale.ScaleView;

/**
 * Sets the view text from nextText. Any exception skips this update.
 */
public class ScaleTextUpdater implements Runnable
{
	final ScaleView scaleView;

	public ScaleTextUpdater(ScaleView scaleView)
	{
		super();
		this.scaleView = scaleView;
	}

	@Override
	public void run()
	{
		try
		{
			scaleView.setText(scaleView.nextText.toString());
		} catch (Exception e)
		{
		}
	}
}
