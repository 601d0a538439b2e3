package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A flowsheet the patient keeps: one care episode's set of rows to record readings in. A
 * flowsheet whose episode has ended is no longer active; a date-only one takes one reading per
 * row and day.
 */
public class Flowsheet implements IXmlParsable, Parcelable {
    private String episodeId;
    private String name;
    private boolean active = true;
    private boolean dateOnly;
    private String instructions;
    private ArrayList<FlowsheetRow> rows = new ArrayList<>();

    public Flowsheet() {
    }

    public String getId() {
        return episodeId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDateOnly() {
        return dateOnly;
    }

    public String getInstructions() {
        return instructions;
    }

    public List<FlowsheetRow> getRows() {
        return rows;
    }

    public HashMap<String, FlowsheetRow> getRowsById() {
        HashMap<String, FlowsheetRow> map = new HashMap<>();
        for (FlowsheetRow row : rows) {
            map.put(row.getRowId(), row);
        }
        return map;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if ("EpisodeID".equalsIgnoreCase(tag)) {
                    episodeId = parser.nextText();
                } else if ("Name".equalsIgnoreCase(tag)) {
                    name = parser.nextText();
                } else if ("IsActive".equalsIgnoreCase(tag)) {
                    active = Boolean.parseBoolean(parser.nextText().trim());
                } else if ("IsDateOnly".equalsIgnoreCase(tag)) {
                    dateOnly = Boolean.parseBoolean(parser.nextText().trim());
                } else if ("Instructions".equalsIgnoreCase(tag)) {
                    instructions = parser.nextText();
                } else if ("Rows".equalsIgnoreCase(tag)) {
                    rows = XmlParserUtils.parseList(parser, "FlowsheetRow", "Rows", FlowsheetRow.class).getItems();
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(episodeId);
        dest.writeString(name);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(dateOnly ? 1 : 0);
        dest.writeString(instructions);
        dest.writeSerializable(rows);
    }

    public static final Creator<Flowsheet> CREATOR = new Creator<Flowsheet>() {
        @Override
        @SuppressWarnings("unchecked")
        public Flowsheet createFromParcel(Parcel source) {
            Flowsheet flowsheet = new Flowsheet();
            flowsheet.episodeId = source.readString();
            flowsheet.name = source.readString();
            flowsheet.active = source.readInt() == 1;
            flowsheet.dateOnly = source.readInt() == 1;
            flowsheet.instructions = source.readString();
            Serializable rows = source.readSerializable();
            flowsheet.rows = rows == null ? new ArrayList<>() : (ArrayList<FlowsheetRow>) rows;
            return flowsheet;
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
}
