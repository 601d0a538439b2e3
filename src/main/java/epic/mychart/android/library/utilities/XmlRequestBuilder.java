package epic.mychart.android.library.utilities;

import java.io.IOException;

/**
 * Writes the XML request of one of the portal's XML web services: the root element carries the
 * service version's namespace, the elements inside it are written in order.
 */
public class XmlRequestBuilder {
    private final CustomAsyncTask.Namespace namespace;
    private final StringBuilder xml = new StringBuilder();

    public XmlRequestBuilder(CustomAsyncTask.Namespace namespace) {
        this.namespace = namespace;
    }

    public void startDocument() throws IOException {
        xml.setLength(0);
    }

    public void startTag(String name) throws IOException {
        xml.append(xml.length() == 0 ? XmlParserUtils.startRootElement(name, namespace) : XmlParserUtils.startElement(name));
    }

    public void endTag(String name) throws IOException {
        xml.append(XmlParserUtils.endElement(name));
    }

    /**
     * Writes an element holding the text.
     */
    public void writeElement(String name, String value) throws IOException {
        xml.append(XmlParserUtils.element(name, value));
    }

    public void addElement(String name, String value) throws IOException {
        writeElement(name, value);
    }

    public void endDocument() throws IOException {
    }

    @Override
    public String toString() {
        return xml.toString();
    }
}
