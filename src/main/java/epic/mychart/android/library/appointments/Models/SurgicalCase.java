/*
 * Holds a surgical case's patient instructions and the list of its procedures. parseXml fills both
 * from XML, using XmlParserUtils.parseList for the nested procedures, and the Parcel constructor
 * rebuilds them with typed-list calls that rely on SurgicalProcedure.CREATOR. The list object is
 * created once and only filled or cleared, never replaced.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One surgical case of an admission: the patient's instructions for it and its procedures.
 */
public class SurgicalCase implements IParcelable {

    private String patientInstructions;
    /**
     * Final and created here, so getProcedures never returns null; callers receive this same list,
     * not a copy.
     */
    private final List<SurgicalProcedure> procedures = new ArrayList<>();

    public SurgicalCase() {
        super();
    }

    public SurgicalCase(Parcel in) {
        patientInstructions = in.readString();
        // readTypedList fills the list created at declaration; this must follow readString to
        // match the order in writeToParcel.
        in.readTypedList(procedures, SurgicalProcedure.CREATOR);
    }

    public String getPatientInstructions() {
        return patientInstructions;
    }

    public List<SurgicalProcedure> getProcedures() {
        return procedures;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "patientinstructions":
                        patientInstructions = xpp.nextText();
                        break;
                    case "procedures":
                        // Clearing first means a repeated Procedures element replaces the earlier
                        // items instead of adding to them.
                        procedures.clear();
                        // parseList reads each Procedure child up to the Procedures end tag and
                        // builds a SurgicalProcedure from each one.
                        procedures.addAll(XmlParserUtils.parseList(xpp, "Procedure", "Procedures", SurgicalProcedure.class).getItems());
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(patientInstructions);
        out.writeTypedList(procedures);
    }

    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel in) {
            return new SurgicalCase(in);
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };
}
