/*
 * Models a flowsheet parsed from XML or rebuilt from a Parcel, and derives views of its row list
 * for the screens: a lookup by row id, groups in first-seen order, and checks for the paired blood
 * pressure and insulin rows. attachContext appends metadata rows for glucose and VO2 max rows, and
 * releaseResources strips them again. Between those two calls the rows list holds the server rows
 * followed by the added rows. Parcelling writes the fields in a fixed order that CREATOR reads
 * back in the same order.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.graphics.GraphLegend;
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
    /**
     * Defaults to true, so a flowsheet whose XML has no IsActive element, or one made by
     * forEpisode, counts as active.
     */
    private boolean active = true;
    private boolean dateOnly;
    private String instructions;
    /**
     * Starts empty, and CREATOR substitutes an empty list for a null one. parseXml replaces the
     * list wholesale, while attachContext and releaseResources add and remove entries in place.
     */
    private ArrayList<FlowsheetRow> rows = new ArrayList<>();

    public Flowsheet() {
    }

    /** The flowsheet of an episode, known only by its id until it is loaded. */
    public static Flowsheet forEpisode(String episodeId) {
        Flowsheet flowsheet = new Flowsheet();
        flowsheet.episodeId = episodeId;
        return flowsheet;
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

    /**
     * Returns the live list, not a copy, so callers that add or remove rows change this flowsheet.
     */
    public List<FlowsheetRow> getRows() {
        return rows;
    }

    /**
     * Builds a new map on each call; if two rows share an id, the later one in the list wins.
     */
    public HashMap<String, FlowsheetRow> getRowsById() {
        HashMap<String, FlowsheetRow> map = new HashMap<>();
        for (FlowsheetRow row : rows) {
            map.put(row.getRowId(), row);
        }
        return map;
    }

    /** The rows in their groups, groups in the order their first rows come. */
    public List<FlowsheetRowGroup> getRowGroups() {
        List<FlowsheetRowGroup> groups = new ArrayList<>();
        HashMap<String, FlowsheetRowGroup> byName = new HashMap<>();
        for (FlowsheetRow row : rows) {
            // Metadata rows added by attachContext are skipped, so they never form or join a
            // group.
            if (row instanceof FlowsheetFakeMetadataRow) {
                continue;
            }
            // A null group and an empty group name both map to the key "", so they share one naked
            // group. Example: rows with groups A, null, A, "" give two groups, A with rows 1 and 3
            // and the naked group with rows 2 and 4.
            String name = row.getGroup() == null ? "" : row.getGroup();
            FlowsheetRowGroup group = byName.get(name);
            if (group == null) {
                group = new FlowsheetRowGroup(name);
                byName.put(name, group);
                groups.add(group);
            }
            group.getRowIds().add(row.getRowId());
        }
        return groups;
    }

    /** Headers show when the rows are grouped at all. */
    public boolean shouldShowGroupHeaders() {
        List<FlowsheetRowGroup> groups = getRowGroups();
        // Example: a single group named "" gives false, as does a flowsheet with no rows. A single
        // named group, or a named group plus the naked one, gives true.
        return groups.size() > 1 || (groups.size() == 1 && !groups.get(0).isNakedGroup());
    }

    /** Both blood pressure rows are in the flowsheet: they are entered as one. */
    public boolean hasBloodPressure() {
        boolean systolic = false;
        boolean diastolic = false;
        // Each flag stays set once any row matches, so row order and duplicate rows do not change
        // the result.
        for (FlowsheetRow row : rows) {
            systolic |= row.isSystolic();
            diastolic |= row.isDiastolic();
        }
        return systolic && diastolic;
    }

    /** Both insulin rows are in the flowsheet: they show as one insulin delivery row. */
    public boolean hasInsulin() {
        boolean bolus = false;
        boolean basal = false;
        for (FlowsheetRow row : rows) {
            bolus |= row.isBolusInsulin();
            basal |= row.isBasalInsulin();
        }
        return bolus && basal;
    }

    /**
     * Adds the rows of the choices recorded with blood glucose and VO2 max readings (their labels
     * come from the context), until {@link #releaseResources()}.
     */
    public void attachContext(Context context) {
        // Clearing first keeps repeated calls from stacking a second set of metadata rows; a null
        // context therefore just removes them.
        releaseResources();
        if (context == null) {
            return;
        }
        // Iterates over a copy because rows grows inside the loop, and looping over the live list
        // would throw ConcurrentModificationException. Each added row goes to the end, after all
        // server rows, and keeps a link to its parent row.
        for (FlowsheetRow row : new ArrayList<>(rows)) {
            if (row.getRowCode() == 32012) {
                rows.add(new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row));
            } else if (row.getRowCode() == 32069) {
                rows.add(new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.VO2_MAX, row));
            }
        }
    }

    /** Drops the rows {@link #attachContext(Context)} added. */
    public void releaseResources() {
        // Walks backwards so that removing an index does not shift the entries still to be
        // checked.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof FlowsheetFakeMetadataRow) {
                rows.remove(i);
            }
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Each recognised child overwrites its field. IsActive and IsDateOnly become true only for
        // the trimmed text true in any letter case; any other text gives false. The Rows element
        // is read through its end tag by parseList.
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
        // The write order must match CREATOR exactly, with the booleans sent as the ints 1 and 0.
        // The row list travels as a Serializable, so every FlowsheetRow it holds must stay
        // serializable.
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
            // A null serializable falls back to an empty list, so rows never ends up null after
            // unparcelling.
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
