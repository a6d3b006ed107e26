/*
 * Wraps a byte stream in a reader that XmlParser.parseStyles then parses.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A document to parse, given as a byte stream (UTF-8).
 */
public class XmlSource {

    final Reader reader;

    public XmlSource(InputStream stream) {
        // Bytes are always decoded as UTF-8, whatever encoding the document itself declares.
        reader = new InputStreamReader(stream, java.nio.charset.StandardCharsets.UTF_8);
    }
}
