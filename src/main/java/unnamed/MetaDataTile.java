/*
 * Map tile that parses its own metadata once. loadMetaData does nothing unless the inherited meta
 * flag is set. It parses only when no metadata exists yet and the data is non-empty. Any failure
 * leaves metaData null, so the next call tries again. The parser's items are drained on both
 * paths.
 */
package unnamed;

import android.content.Context;

public class MetaDataTile extends ru.yandex.yandexmapkit.map.Tile
{
	private MetaData metaData = null;

	public MetaDataTile(Context context, long keyX, int tileX, int tileY, int zoom, int zoomFrom, String tilePath, boolean fixed)
	{
		super(context, keyX, tileX, tileY, zoom, zoomFrom, tilePath, fixed, false);
	}

	public void loadMetaData(MetaDataParser parser)
	{
		if (!meta)
			return;
		if (hasMetaData())
		{
			parser.drainItems();
		} else
		{
			try
			{
				byte[] data = getData();
				if (data != null && data.length > 0)
				{
					this.metaData = parser.parse(data);
					parser.drainItems();
				}
			} catch (Exception e)
			{

			}
		}
	}

	public boolean hasMetaData()
	{
		return this.metaData != null;
	}
}
