/*
 * Reads attributes by bare name from the parser's current element, so a value holds only while the
 * parser stays there.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * The attributes of the element XmlParser stands on.
 */
public class Attributes {

    private final XmlPullParser parser;

    Attributes(XmlPullParser parser) {
        this.parser = parser;
    }

    public String getValue(String name) {
        return parser.getAttributeValue(null, name);
    }
}
