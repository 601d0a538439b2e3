/*
 * Writes one request into an in-memory buffer through Android's XML serializer: startDocument must
 * come first, since it points the serializer at the buffer; every tag then goes in the namespace
 * given at construction, and toString gives the text written so far.
 */
package epic.mychart.android.library.utilities;

import android.util.Xml;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes the XML request of a portal web service in the service version's namespace (the
 * document's first element declares it).
 */
public class XmlRequestBuilder {
    private final CustomAsyncTask.Namespace namespace;
    private final StringWriter writer = new StringWriter();
    private final XmlSerializer serializer = Xml.newSerializer();
    /**
     * Set by the first startTag, so the namespace is bound only once, on the root element.
     */
    private boolean rootWritten;

    public XmlRequestBuilder(CustomAsyncTask.Namespace namespace) {
        this.namespace = namespace;
    }

    public void startDocument() throws IOException {
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
    }

    public void startTag(String name) throws IOException {
        if (!rootWritten) {
            // Binding the namespace as the default prefix before the first tag starts makes the
            // root element declare it, and later tags are written without a prefix.
            serializer.setPrefix("", namespace.getUri());
            rootWritten = true;
        }
        serializer.startTag(namespace.getUri(), name);
    }

    public void endTag(String name) throws IOException {
        serializer.endTag(namespace.getUri(), name);
    }

    /**
     * An element holding the value as text; null gives an empty element.
     */
    public void writeElement(String name, @Nullable String value) throws IOException {
        startTag(name);
        if (value != null) {
            // The serializer escapes reserved characters itself.
            serializer.text(value);
        }
        endTag(name);
    }

    public void addElement(String name, @Nullable String value) throws IOException {
        writeElement(name, value);
    }

    public void endDocument() throws IOException {
        // Closes any tags still open and flushes the serializer.
        serializer.endDocument();
    }

    @Override
    public String toString() {
        // Holds the whole request only after endDocument has flushed it.
        return writer.toString();
    }
}
