/*
 * Reads the server's XML answer to registering a device into a status and a sign-in token.
 * parseXml walks the events until XmlParserUtils.shouldContinue stops it at endTagName, and any
 * field whose tag never appears keeps its default.
 */
package epic.mychart.android.library.accountsettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * The server's answer to registering this device for passcode sign-in: the outcome and the
 * device's sign-in token.
 */
public class AddDeviceResponse implements IXmlParsable {
    /** How the registration went. */
    public enum Status {
        ADD_DEVICE_FAILED,
        ADD_DEVICE_SUCCEEDED
    }

    /**
     * Defaults mean an answer without a Status tag counts as failed and one without a Token tag
     * leaves an empty token.
     */
    private Status status = Status.ADD_DEVICE_FAILED;
    private String token = "";

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        for (int event = parser.next(); XmlParserUtils.shouldContinue(parser, event, endTagName); event = parser.next()) {
            // Only start tags name a field; text and end tags are skipped.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParserUtils.getTagName(parser);
            if ("Status".equalsIgnoreCase(tag)) {
                // Case is ignored, so "add_device_succeeded" counts as success; any other text,
                // including empty, gives failed.
                status = "ADD_DEVICE_SUCCEEDED".equalsIgnoreCase(parser.nextText()) ? Status.ADD_DEVICE_SUCCEEDED : Status.ADD_DEVICE_FAILED;
            } else if ("Token".equalsIgnoreCase(tag)) {
                token = parser.nextText();
            }
        }
    }
}
