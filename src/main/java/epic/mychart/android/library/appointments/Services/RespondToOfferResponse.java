/*
 * Fills a wait list offer response from XML. parseXml walks parser events up to the closing tag
 * named endTagName and copies four known child elements into fields, leaving the defaults for any
 * that are absent. The getters only read what parsing stored, so before parseXml runs they return
 * Unknown statuses and a null message and appointment.
 */
package epic.mychart.android.library.appointments.Services;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * The portal's answer to the patient accepting or declining a wait list offer: whether it worked,
 * where the offer now stands, its message, and the appointment an accepted offer scheduled.
 */
public class RespondToOfferResponse implements IXmlParsable {
    public enum OfferResponseStatus {
        Unknown,
        Success,
        Failure
    }

    /**
     * Stays Unknown only when no ResponseStatus element arrives. Any present value other than
     * Success, in any letter case, becomes Failure: "success" gives Success, "Pending" gives
     * Failure.
     */
    private OfferResponseStatus responseStatus = OfferResponseStatus.Unknown;
    private Offer.OfferStatus offerStatus = Offer.OfferStatus.Unknown;
    private String message;
    private Appointment appointment;

    public OfferResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public Offer.OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public String getMessage() {
        return message;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        // Starts past the opening tag the caller is on. Each nextText call below leaves the parser
        // on that element's end tag, so the next call at the bottom of the loop moves on from
        // there.
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Unlisted elements are passed over but not skipped, so their child elements are
                // still matched by name here.
                switch (XmlParserUtils.getTagName(xpp)) {
                    case "ResponseStatus":
                        responseStatus = "Success".equalsIgnoreCase(xpp.nextText()) ? OfferResponseStatus.Success : OfferResponseStatus.Failure;
                        break;
                    case "OfferStatus":
                        offerStatus = Offer.OfferStatus.fromString(xpp.nextText());
                        break;
                    case "Message":
                        message = xpp.nextText();
                        break;
                    // The nested appointment parses itself up to its own closing Appointment tag,
                    // so its child elements never reach this switch.
                    case "Appointment":
                        appointment = new Appointment();
                        appointment.parse(xpp, "Appointment");
                        break;
                }
            }
            eventType = xpp.next();
        }
    }
}
