/*
 * Reads the child elements of an e-visit element up to endTagName and builds an EVisit from the
 * reasonforvisit text alone, ignoring every other child.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an appointment's e-visit element (its reason for visit) into an {@link EVisit}.
 */
final class EVisitParser {

    private EVisitParser() {
    }

    static EVisit parse(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        String reasonForVisit = null;
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            // Only start tags named reasonforvisit, in any letter case, are read; if there are
            // several, the last one wins.
            if (eventType == XmlPullParser.START_TAG
                    && StringUtil.toLowerCase(XmlParserUtils.getTagName(parser)).equals("reasonforvisit")) {
                reasonForVisit = parser.nextText();
            }
            eventType = parser.next();
        }
        // When no such tag appears, the EVisit gets a null reason.
        return new EVisit(reasonForVisit);
    }
}
