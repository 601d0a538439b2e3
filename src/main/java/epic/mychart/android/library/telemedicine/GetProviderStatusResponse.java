/*
 * Reads the IsProviderReady tag, in any case, from a response element into a flag; other tags are
 * skipped.
 */
package epic.mychart.android.library.telemedicine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * Whether the provider of a video visit is ready for the patient to join.
 */
public class GetProviderStatusResponse implements IXmlParsable {
    /**
     * False until parsed, and stays false if the tag is absent or its text is anything but "true"
     * ignoring case.
     */
    private boolean providerReady;

    public boolean isProviderReady() {
        return providerReady;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG && "IsProviderReady".equalsIgnoreCase(XmlParserUtils.getTagName(xpp))) {
                // nextText leaves the parser on the end tag, which the next call to next steps
                // past.
                providerReady = Boolean.parseBoolean(xpp.nextText());
            }
            eventType = xpp.next();
        }
    }
}
