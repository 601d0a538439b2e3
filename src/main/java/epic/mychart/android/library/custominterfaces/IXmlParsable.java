package epic.mychart.android.library.custominterfaces;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An object read from an element of a web service's XML answer. Implementations have a public
 * constructor without arguments.
 */
public interface IXmlParsable {
    /**
     * Reads the element: the parser is on its start tag, and is left on its end tag, named endTagName.
     * An implementation overrides this or {@link #parse}, whichever name it reads under.
     */
    default void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        parse(parser, endTagName);
    }

    /**
     * {@link #parseXml} under the name some readers use.
     */
    default void parse(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        parseXml(parser, endTagName);
    }
}
