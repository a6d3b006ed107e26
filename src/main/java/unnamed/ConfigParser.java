/*
 * Collects server configuration from parser callbacks: onAttributes picks a section and a text
 * state from each element, and onText stores the text that follows under that state. The results
 * are host addresses keyed by host type, a uuid, changelog texts paired with versions, zoom ranges
 * per object type for isAllowed, map layer descriptors, and an error flag. state is reset on every
 * element and after every text, so only the first text after a flagged element is captured.
 * section persists across elements and gates the child tags host, interval, changes, l and the
 * feature tags.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigParser extends ParserHandler
{
	// zero-based order of service names
	public static final String[] serviceNames = { "default", "tiles", "search", "userpoicats", "userpoiget", "userpoiiconget", "userpoisend",
			"trafficget", "trafficsend", "userreport", "auth", "clublist", "clubusers", "userprefs", "cellid", "gpsstat", "sessionlogs", "geocode",
			"userpoivote", "megafon", "mts", "trafficcollect", "wifipool", "tinyurl", "", "", "streetview", "router", "", "agreement", };
	/**
	 * names and ids are parallel lists that addName extends together. Index i pairs a changelog
	 * text with its version.
	 */
	public ArrayList names = new ArrayList();
	public ArrayList ids = new ArrayList();
	public String uuid;
	public Hashtable stringValues = new Hashtable();
	public Map ranges = new Hashtable();
	public boolean hasError;
	public List layers = new ArrayList();
	public ru.yandex.yandexmapkit.map.MapLayer currentLayer;
	private int state;
	private int section;
	private int version;
	private String hostType;

	void addName(int id, String name)
	{
		names.add(name);
		ids.add(Integer.valueOf(id));
	}

	@Override
	public void onStartElement(String element)
	{
		// These four container elements clear the section. onAttributes then sets the new section
		// for three of them, while "maps" leaves it at 0.
		if (element.equals("maps") || element.equals("query_hosts") || element.equals("objectshowintervals") || element.equals("features"))
		{
			section = 0;
		}
	}

	void putRange(String key, int minZoom, int maxZoom)
	{
		// A repeated object type replaces the earlier range.
		ranges.put(key, new IntPair(minZoom, maxZoom));
	}

	@Override
	public void onAttributes(String element, Attributes atts)
	{
		// Clearing state here means text is kept only for the element whose attributes set a
		// state.
		state = 0;
		if (element.equals("error"))
			hasError = true;
		else
		{
			if (element.equals("app"))
			{
				String curAppVersionText = atts.getValue("cur_app_version");
				String minAppVersion = atts.getValue("min_app_version");
				try
				{
					int curAppVersion = Integer.parseInt(curAppVersionText);
					int min_app_version = Integer.parseInt(minAppVersion);
				} catch (Exception e)
				{
				}
			} else if (element.equals("changelog"))
			{
				// Section 4 makes the "changes" children of the changelog recognisable.
				state = 1;
				section = 4;
			} else if (element.equals("news"))
			{
				state = 2;
				try
				{
					int id = Integer.parseInt(atts.getValue("id"));
				} catch (Exception e)
				{
				}
				String text = atts.getValue("url");
			} else if (element.equals("ui_actions_log"))
			{
				String events = atts.getValue("events");
			} else if (element.equals("uuid"))
			{
				state = 3;
			} else if (element.equals("features"))
			{
				section = 10;
			} else if (section == 10 && element.equals("network_scanner"))
			{
				try
				{
					int network_scanner_enabled = Integer.parseInt(atts.getValue("enabled"));

				} catch (Exception e)
				{
				}
				;
				try
				{
					int network_scanner_scan_timeout = Integer.parseInt(atts.getValue("scan_timeout"));
				} catch (Exception e)
				{
				}
				try
				{
					int network_scanner_send_timeout = Integer.parseInt(atts.getValue("send_timeout"));
				} catch (Exception e)
				{
				}
				try
				{
					int network_scanner_error_timeout = Integer.parseInt(atts.getValue("error_timeout"));
				} catch (Exception e)
				{
				}
			} else if (section == 10 && element.equals("traffic_collect"))
			{
				try
				{
					int traffic_collect_enabled = Integer.parseInt(atts.getValue("enabled"));
				} catch (Exception e)
				{
				}
				try
				{
					int traffic_collect_scan_timeout = Integer.parseInt(atts.getValue("scan_timeout"));
				} catch (Exception e)
				{
				}
				try
				{
					int traffic_collect_send_timeout = Integer.parseInt(atts.getValue("send_timeout"));
				} catch (Exception e)
				{
				}
				try
				{
					int traffic_collect_error_timeout = Integer.parseInt(atts.getValue("error_timeout"));
				} catch (Exception e)
				{
				}
			} else if (section == 4 && element.equals("changes"))
			{
				// If the version attribute is missing or bad, version keeps its previous value and
				// the text is paired with that value.
				state = 5;
				try
				{
					version = Integer.parseInt(atts.getValue("version"));
				} catch (Exception e)
				{
				}
			} else if (element.equals("openpos"))
			{
				try
				{
					double lat = Double.parseDouble(atts.getValue("lat"));
					double lon = Double.parseDouble(atts.getValue("lon"));
					int zoomid = Integer.parseInt(atts.getValue("zoomid"));
				} catch (Exception e)
				{
				}
				try
				{
					int success = Integer.parseInt(atts.getValue("success"));
				} catch (Exception e)
				{
				}
			} else if (element.equals("query_hosts"))
			{
				section = 6;
			} else if (section == 6 && element.equals("host"))
			{
				state = 7;
				// hostType becomes the key under which onText stores this host's text.
				hostType = atts.getValue("type");
			} else if (element.equals("objectshowintervals"))
			{
				section = 8;
			} else if (section == 8 && element.equals("interval"))
			{
				String objectType = atts.getValue("object");
				try
				{
					int min = Integer.parseInt(atts.getValue("min_zoom"));
					int max = Integer.parseInt(atts.getValue("max_zoom"));
					// If either zoom attribute is missing or not a number, the interval is skipped
					// and isAllowed treats that object as allowed at every zoom.
					putRange(objectType, min, max);
				} catch (Exception e)
				{
				}
			} else if (element.equals("map_layers"))
			{
				section = 11;
			} else if (section == 11 && element.equals("l"))
			{
				try
				{
					String request = atts.getValue("request");
					// A missing or bad id aborts the whole layer through the outer catch, and
					// the layer is left out.
					int id = Integer.parseInt(atts.getValue("id"));
					String layerName = atts.getValue("name");
					// A missing "ver" makes parseInt throw NumberFormatException, so the layer
					// keeps -1.
					int version = -1;
					try
					{
						version = Integer.parseInt(atts.getValue("ver"));
					} catch (NumberFormatException e)
					{
					}
					;
					boolean isService = false;
					try
					{
						isService = Integer.parseInt(atts.getValue("service")) == 1;
					} catch (NumberFormatException e)
					{
					}
					;
					int sizeInPixels = 0;
					try
					{
						sizeInPixels = Integer.parseInt(atts.getValue("size_in_pixels"));
					} catch (NumberFormatException e)
					{
					}
					;
					// Only "no" or "0", in any case, turns night mode off. A missing or
					// unrecognised value leaves it allowed.
					boolean allowsNightMode = true;
					String mode = atts.getValue("allows_night_mode");
					if (mode != null)
					{
						if (("no".equals(mode.toLowerCase())) || ("0".equals(mode.toLowerCase())))
						{
							allowsNightMode = false;
						} else if (("yes".equals(mode.toLowerCase())) || ("1".equals(mode.toLowerCase())))
						{
							allowsNightMode = true;
						}
					}

					// Every parsed layer also becomes currentLayer, so after parsing it points to
					// the last layer read.
					currentLayer = new ru.yandex.yandexmapkit.map.MapLayer(request, id, layerName, version, isService, sizeInPixels, allowsNightMode);
					layers.add(currentLayer);
				} catch (Exception e)
				{
				}
			}
		}
	}

	void putValue(String key, String value)
	{
		stringValues.put(key, value);
	}

	@Override
	public void onText(char[] text, int len)
	{
		// Only the first len characters of the buffer are used.
		String stringValue = new String(text, 0, len);
		switch (state)
		{
			case 7:
				putValue(hostType, stringValue);
				break;
			case 3:
				uuid = stringValue;
				break;
			case 5:
				// Example: <changes version="3">Fixed</changes> inside a changelog appends "Fixed"
				// to names and 3 to ids.
				addName(version, stringValue);
			default:
				break;
		}
		state = 0;
	}

	public boolean isAllowed(String key, int zoom)
	{
		IntPair range = (IntPair) ranges.get(key);
		// Bounds are inclusive. With range (5, 12), zooms 5 and 12 pass and 13 fails, and a key
		// with no range always passes.
		return range == null ? true : (zoom >= range.x && zoom <= range.y);
	}
}
