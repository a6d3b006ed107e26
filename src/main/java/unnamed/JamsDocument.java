/*
 * Collects traffic line styles from parser callbacks: each style element becomes a colour and a
 * width keyed by its integer id, and other elements and text are ignored.
 */
package unnamed;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Line styles of the traffic tracks by style_id, from the styles document:
 * &lt;styles&gt;&lt;style id="1" color="#e02020" width="4"/&gt;...&lt;/styles&gt;.
 */
public class JamsDocument extends ParserHandler {

    /** style id to {colour, width} */
    final Map styles = new HashMap();

    @Override
    public void onStartElement(String element) {
    }

    @Override
    public void onAttributes(String element, Attributes atts) {
        if (element.equals("style")) {
            try {
                // A later style with the same id replaces the earlier one; a missing or unreadable
                // attribute throws, and the entry is skipped.
                styles.put(Integer.valueOf(atts.getValue("id")), new int[] {
                        Color.parseColor(atts.getValue("color")), Integer.parseInt(atts.getValue("width")) });
            } catch (RuntimeException e) {
                // a style without a readable id, colour or width is left out
            }
        }
    }

    @Override
    public void onText(char[] text, int len) {
    }
}
