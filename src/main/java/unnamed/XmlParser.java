/*
 * Walks an XML document with a pull parser and forwards start tags, their attributes and
 * non-whitespace text to a ParserHandler; end tags are not reported. The track and style entry
 * points only pass their object on as the handler.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Drives a ParserHandler over an XML document: start element, then its attributes, then each
 * text node (whitespace between elements left out) in one call.
 */
public final class XmlParser {

    public static void parse(ParserHandler handler, Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(reader);
        // One Attributes object, built on the parser, is passed for every element.
        Attributes attributes = new Attributes(parser);
        // The reader is read through to END_DOCUMENT and is not closed here.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                handler.onStartElement(parser.getName());
                handler.onAttributes(parser.getName(), attributes);
            } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                // The text is copied into a fresh array, and its length is passed with it.
                char[] text = parser.getText().toCharArray();
                handler.onText(text, text.length);
            }
        }
    }

    public static void parseTracks(JamTile tile, Reader reader) throws XmlPullParserException, IOException {
        parse(tile, reader);
    }

    public static void parseStyles(JamsDocument document, XmlSource stream) throws XmlPullParserException, IOException {
        parse(document, stream.reader);
    }
}
