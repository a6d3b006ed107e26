/*
 * Abstract callbacks that a parser drives; subclasses implement all three, even as empty bodies,
 * as JamsDocument does.
 */
package unnamed;

/**
 * Callbacks of XmlParser: for each element its name, then its attributes; each text node whole.
 */
public abstract class ParserHandler {

    public abstract void onStartElement(String element);

    public abstract void onAttributes(String element, Attributes atts);

    public abstract void onText(char[] text, int len);
}
