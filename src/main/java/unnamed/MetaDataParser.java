/*
 * Parses a tile metadata payload, gunzipping it first when it is detected as gzip, by walking
 * XmlPullParser events through an integer state machine. A start tag moves to a nested state only
 * when the current state is its expected parent, and the matching end tag moves back out. Tags
 * that fit no transition leave the state unchanged. Each call returns a new MetaData. The items
 * list persists across calls and drainItems only iterates over it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.yandex.yandexmapkit.utils.Utils;

public class MetaDataParser
{
	private List<Object> items = new ArrayList<Object>();

	public MetaDataParser()
	{
	}

	public MetaData parse(byte data[]) throws IOException, XmlPullParserException
	{
		MetaData metaData = new MetaData();
		InputStream stream = new ByteArrayInputStream(data);
		// compressed payloads are unpacked before parsing
		if (Utils.isGzip(data))
		{
			stream = new GZIPInputStream(stream);
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespaces on, getName returns local names, so tags match without their prefixes.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		// A null encoding lets the parser detect the encoding from the stream.
		xpp.setInput(stream, null);
		int state = 0;
		int eventType = xpp.getEventType();
		// Example: <AnyMetaData><features><routing> moves the state 0→1→2→3, </routing> returns it
		// to 2, and </features> returns it to 1.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String name = xpp.getName();
				xpp.getNamespace();
				if (state == 0 && "AnyMetaData".equals(name))
				{
					state = 1;
				} else if (state == 1 && "features".equals(name))
				{
					state = 2;
				} else if (state == 2 && "routing".equals(name))
				{
					state = 3;
				} else if (state == 2 && "routeguidance".equals(name))
				{
					state = 27;
				} else if (state == 6 && "AnyMetaData".equals(name))
				{
					state = 7;
				} else if (state == 7 && "type".equals(name))
				{
					state = 8;
				} else if (state == 7 && "catid".equals(name))
				{
					state = 9;
				} else if (state == 7 && "id".equals(name))
				{
					state = 10;
				} else if (state == 6 && "name".equals(name))
				{
					state = 11;
				} else if (state == 6 && "description".equals(name))
				{
					state = 12;
				} else if (state == 6 && "Point".equals(name))
				{
					state = 13;
				} else if (state == 13 && "pos".equals(name))
				{
					state = 14;
				} else if (state == 2 && "routing_public_transport".equals(name))
				{
					state = 23;
				}
			} else if (eventType == XmlPullParser.END_TAG)
			{
				String name = xpp.getName();
				xpp.getNamespace();
				// An end tag changes the state only when the state equals the one its start tag
				// set, so unexpected nesting cannot unwind the machine.
				if (state == 1 && "AnyMetaData".equals(name))
				{
					state = 0;
				} else if (state == 2 && "features".equals(name))
				{
					state = 1;
				} else if (state == 3 && "routing".equals(name))
				{
					state = 2;
				} else if (state == 24 && "semaphore".equals(name))
				{
					state = 2;
				} else if (state == 27 && "routeguidance".equals(name))
				{
					state = 2;
				} else if (state == 6 && "GeoObject".equals(name))
				{
					state = 0;
				} else if (state == 7 && "AnyMetaData".equals(name))
				{
					state = 6;
				} else if (state == 8 && "type".equals(name))
				{
					state = 7;
				} else if (state == 9 && "catid".equals(name))
				{
					state = 7;
				} else if (state == 10 && "id".equals(name))
				{
					state = 7;
				} else if (state == 11 && "name".equals(name))
				{
					state = 6;
				} else if (state == 12 && "description".equals(name))
				{
					state = 6;
				} else if (state == 13 && "Point".equals(name))
				{
					state = 6;
				} else if (state == 14 && "pos".equals(name))
				{
					state = 13;
				} else if (state == 23 && "routing_public_transport".equals(name))
				{
					state = 2;
				} else
				{
					if (eventType == XmlPullParser.TEXT)
					{
						String text;
						switch (state)
						{
							case 3:
								text = xpp.getText();
								boolean traffic = (text != null);
								if (traffic && "1".equals(text))
								{
								} else
								{
								}

								break;
							case 23:
								text = xpp.getText();
								boolean pt = (text != null);
								if (pt && "1".equals(text))
								{
								} else
								{
								}
								break;

							default:
								break;
						}
					}
				}
			}
			// next() advances to the next event. Parse errors propagate to the caller as
			// XmlPullParserException.
			eventType = xpp.next();
		}
		try
		{
			// Closing the gzip wrapper also closes the byte stream beneath it. Errors on close are
			// ignored.
			stream.close();
		} catch (IOException ioexception)
		{
		}
		return metaData;
	}

	public void drainItems()
	{
		for (Iterator<Object> iter = items.iterator(); iter.hasNext();)
		{
			Object item = iter.next();
		}

	}
}
