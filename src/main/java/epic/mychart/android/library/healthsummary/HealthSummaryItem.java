package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An entry of the health summary read from the server's XML: its status after the patient's
 * update and the other organizations it came from.
 */
public abstract class HealthSummaryItem implements IXmlParsable, IHealthSummaryPatientUpdate {
    private Status status = Status.RECONCILED;
    private List<OrganizationInfo> organizations = new ArrayList<>();

    @Override
    public Status getStatus() {
        return status;
    }

    public Status getStatusIndicator() {
        return status;
    }

    public List<OrganizationInfo> getOrganizations() {
        return organizations;
    }

    /**
     * Whether the entry came from another organization.
     */
    public boolean isFromOrganization() {
        return !organizations.isEmpty();
    }

    @Override
    public final void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        parseFromXml(parser, endTagName);
    }

    public abstract void parseFromXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException;

    /**
     * Reads the Status or Organizations element the parser is on; false for any other element.
     */
    protected boolean parseSharedElement(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        if ("status".equalsIgnoreCase(tag)) {
            String text = parser.nextText();
            for (Status value : Status.values()) {
                if (value.name().equalsIgnoreCase(text)) {
                    status = value;
                }
            }
            return true;
        }
        if ("organizations".equalsIgnoreCase(tag)) {
            organizations = XmlParserUtils.parseList(parser, "OrganizationInfo", "Organizations", OrganizationInfo.class).getItems();
            return true;
        }
        return false;
    }
}
