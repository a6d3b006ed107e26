/*
 * Application config named "cache" that reports no description and no path, since both methods
 * return null.
 */
package ru.yandex.yandexmapkit;

import ru.yandex.core.AppConfig;

public class CacheAppConfig extends AppConfig
{


	@Override
	public String getName()
	{
		return "cache";
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public String getPath()
	{
		return null;
	}
}
