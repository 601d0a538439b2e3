package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ObjectListResult;

/**
 * Reads the XML answers of the portal's web services into {@link IXmlParsable} objects, and writes
 * XML requests. Tag names match without regard to case; parsers are namespace aware, so a tag's
 * name is its local name.
 */
public final class XmlParserUtils {
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    private XmlParserUtils() {
    }

    public static XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * The current tag's name without namespace prefix, or "" when the parser is not on a tag.
     */
    public static String getTagName(XmlPullParser parser) {
        String name = parser.getName();
        if (name == null) {
            return "";
        }
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /**
     * {@link #getTagName} under the name some readers use.
     */
    public static String getElementNameWithoutNamespace(XmlPullParser parser) {
        return getTagName(parser);
    }

    /**
     * {@link #shouldContinueParsing} under the name some readers use.
     */
    public static boolean shouldContinue(XmlPullParser parser, int eventType, String endTagName) {
        return shouldContinueParsing(parser, eventType, endTagName);
    }

    /**
     * True until the parser reaches the end tag named endTagName, or the end of the document.
     */
    public static boolean shouldContinueParsing(XmlPullParser parser, int eventType, String endTagName) {
        if (eventType == XmlPullParser.END_DOCUMENT) {
            return false;
        }
        return !(eventType == XmlPullParser.END_TAG && getTagName(parser).equalsIgnoreCase(endTagName));
    }

    /**
     * True when the current element carries xsi:nil="true".
     */
    public static boolean isNil(XmlPullParser parser) {
        String nil = parser.getAttributeValue(XSI_NAMESPACE, "nil");
        return "true".equalsIgnoreCase(nil);
    }

    /**
     * Adds the text of each element inside the list element listTag to the list; the parser is on
     * the list's start tag and ends on its end tag.
     */
    public static void parseStringList(XmlPullParser parser, int eventType, List<String> list, String listTag)
            throws IOException, XmlPullParserException {
        int event = parser.next();
        while (shouldContinueParsing(parser, event, listTag)) {
            if (event == XmlPullParser.START_TAG) {
                list.add(parser.nextText());
            }
            event = parser.next();
        }
    }

    /**
     * Reads the itemTag elements inside the list element listTag; the parser is on the list's start
     * tag and ends on its end tag.
     */
    public static <T extends IXmlParsable> ObjectListResult<T> parseList(XmlPullParser parser, String itemTag, String listTag,
                                                                         Class<T> itemClass)
            throws IOException, XmlPullParserException {
        ObjectListResult<T> result = new ObjectListResult<>();
        int event = parser.next();
        while (shouldContinueParsing(parser, event, listTag)) {
            if (event == XmlPullParser.START_TAG && getTagName(parser).equalsIgnoreCase(itemTag)) {
                result.getItems().add(parseItem(parser, itemTag, itemClass));
            }
            event = parser.next();
        }
        return result;
    }

    /**
     * {@link #parseList} as some readers name it.
     */
    public static <T extends IXmlParsable> ObjectListResult<T> parseObjectList(XmlPullParser parser, String itemTag, String listTag,
                                                                               Class<T> itemClass)
            throws IOException, XmlPullParserException {
        return parseList(parser, itemTag, listTag, itemClass);
    }

    /**
     * {@link #parseObjectList(String, String, Class)} as some readers name it.
     */
    public static <T extends IXmlParsable> ObjectListResult<T> parseObjectListFromXml(@Nullable String xml, String itemTag, Class<T> itemClass) {
        return parseObjectList(xml, itemTag, itemClass);
    }

    /**
     * Reads every itemTag element of the document. The text of the other elements that hold only
     * text, outside the items, and the attributes of the root element, become the result's
     * properties. Null or unreadable XML gives an empty result.
     */
    public static <T extends IXmlParsable> ObjectListResult<T> parseObjectList(@Nullable String xml, String itemTag,
                                                                               Class<T> itemClass) {
        ObjectListResult<T> result = new ObjectListResult<>();
        if (xml == null) {
            return result;
        }
        try {
            XmlPullParser parser = newParser(xml);
            int event = parser.getEventType();
            boolean root = true;
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = getTagName(parser);
                    if (root) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            result.getProperties().put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        root = false;
                    } else if (name.equalsIgnoreCase(itemTag)) {
                        result.getItems().add(parseItem(parser, itemTag, itemClass));
                    } else {
                        event = parser.next();
                        if (event == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            event = parser.next();
                            if (event == XmlPullParser.END_TAG) {
                                result.getProperties().put(name, text);
                            }
                        }
                        continue;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return new ObjectListResult<>();
        }
        return result;
    }

    /**
     * Reads the first rootTag element of the document into a new object, or gives null when there
     * is none or the XML is unreadable.
     */
    @Nullable
    public static <T extends IXmlParsable> T parse(@Nullable String xml, String rootTag, Class<T> itemClass) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = newParser(xml);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && getTagName(parser).equalsIgnoreCase(rootTag)) {
                    return parseItem(parser, rootTag, itemClass);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static <T extends IXmlParsable> T parseItem(XmlPullParser parser, String itemTag, Class<T> itemClass)
            throws IOException, XmlPullParserException {
        T item;
        try {
            item = itemClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException(itemClass.getName() + " cannot be created: " + e);
        }
        item.parseXml(parser, itemTag);
        return item;
    }

    public static String getNamespaceUri(CustomAsyncTask.Namespace namespace) {
        return namespace.getUri();
    }

    public static String startRootElement(String name, CustomAsyncTask.Namespace namespace) {
        return "<" + name + " xmlns=\"" + namespace.getUri() + "\" xmlns:i=\"" + XSI_NAMESPACE + "\">";
    }

    public static String startElement(String name) {
        return "<" + name + ">";
    }

    public static String endElement(String name) {
        return "</" + name + ">";
    }

    /**
     * An element holding the escaped value; a null value gives an empty element.
     */
    public static String element(String name, @Nullable String value) {
        return startElement(name) + escapeXml(value, false) + endElement(name);
    }

    /**
     * Escapes the characters XML reserves; with forAttribute, quotes too.
     */
    public static String escapeXml(@Nullable String value, boolean forAttribute) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append(forAttribute ? "&quot;" : "\"");
                    break;
                case '\'':
                    builder.append(forAttribute ? "&apos;" : "'");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
