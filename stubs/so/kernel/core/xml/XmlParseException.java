/* Stand-in for the host framework: an XML file that does not fit the document it is read into. */
package so.kernel.core.xml;

public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
