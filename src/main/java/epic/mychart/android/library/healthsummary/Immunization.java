/*
 * Holds one immunization's id, name and administration dates for the health summary. parseFromXml
 * fills these fields from a server XML element. writeToParcel and the Parcel constructor carry
 * them between components as name, id, date count and an array of millisecond timestamps.
 * getInlineEducationSource exposes the item to inline education, keyed by id when present and by
 * name otherwise.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an immunization and the dates it was given.
 */
public class Immunization extends HealthSummaryItem implements IParcelable {
    private String id;
    private String name;
    /**
     * Holds Date objects despite the raw type, since writeToParcel casts each element to Date. It
     * starts empty and must not be null when parcelled.
     */
    private List immunizationDates = new ArrayList<Date>(0);

    /**
     * Leaves name and id null and the date list empty until parseFromXml or the setters fill them.
     */
    public Immunization() {
    }

    /**
     * Returns the list of dates the immunization was administered on.
     */
    public List getDates() {
        return immunizationDates;
    }

    /**
     * Returns the immunization name.
     */
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    // Setters

    /**
     * Sets the list of dates the immunization was administered on.
     */
    public void setDates(List dates) {
        this.immunizationDates = dates;
    }

    /**
     * Sets the immunization name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Each call builds a new source that reads id and name only when asked, so later changes to
     * either field are seen.
     */
    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
                return InlineEducationContextProvider.InlineEducationType.IMMUNIZATIONS;
            }

            @Override
            public String getInlineEducationContextID() {
               return getId() != null ? getId() : "";
            }

            @Override
            public String getInlineEducationSearchTerm() {
                // The name is the search term only when the id is null or blank. When an id
                // exists, lookup goes by id and the term is empty.
                return StringUtils.isNullOrWhiteSpace(getId()) ? getName() : "";
            }

            @Override
            public boolean hasEducationSource() {
                // With neither a name nor an id there is nothing to look up, so the result is
                // false without asking the provider.
                if (StringUtils.isNullOrWhiteSpace(getName()) && StringUtils.isNullOrWhiteSpace(getId())) {
                    return false;
                }
                return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }
        };
    }


    /**
     * Reads events until shouldContinueParsing stops at endTagName. Tag names are lower-cased with
     * usLowerCase so matching ignores case, and unknown tags are skipped.
     */
    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType;
        eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                tag = StringUtils.usLowerCase(tag);
                switch (tag) {
                    case "dates":
                        List<Date> dates = new ArrayList<>();
                        // The inner loop starts on the Dates start tag itself and collects the
                        // text of every dateTime child until the Dates end, so a Dates element
                        // with two dateTime children yields two dates. A later Dates element
                        // replaces the earlier list.
                        while (XmlParserUtils.shouldContinueParsing(parser, eventType, "Dates")) {
                            if (eventType == XmlPullParser.START_TAG) {
                                tag = XmlParserUtils.getTagName(parser);
                                if (tag.equalsIgnoreCase("dateTime")) {
                                    dates.add(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER));
                                }
                            }
                            eventType = parser.next();
                        }
                        this.setDates(dates);
                        break;
                    case "name":
                        this.setName(parser.nextText());
                        break;
                    case "immid":
                        this.setId(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /*  IParcelable implementation  */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        // A null id is written as an empty string, so it reads back as "" rather than null.
        parcel.writeString(id == null ? "" : id);
        // The count written here lets the Parcel constructor size its array before readLongArray
        // fills it. Each date travels as the milliseconds returned by Date.getTime.
        parcel.writeInt(immunizationDates.size());
        long[] longDates = new long[immunizationDates.size()];
        int index = 0;
        for (Object date : immunizationDates) {
            Date castDate = (Date) date;
            longDates[index] = castDate.getTime();
            index++;
        }
        parcel.writeLongArray(longDates);
    }

    // Parcelable.Creator
    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>() {
        @Override
        public Immunization createFromParcel(final Parcel parcel) {
            return new Immunization(parcel);
        }

        @Override
        public Immunization[] newArray(final int i) {
            return new Immunization[i];
        }
    };

    /**
     * Any change to the write order in writeToParcel must be mirrored here, or the values are read
     * into the wrong fields.
     */
    public Immunization(final Parcel parcel) {
        name = parcel.readString();
        id = parcel.readString();
        int length = parcel.readInt();
        long[] longDates = new long[length];
        parcel.readLongArray(longDates);
        immunizationDates = new ArrayList<Date>(length);
        for (long longDate : longDates) {
            immunizationDates.add(new Date(longDate));
        }
    }
}
