/*
 * Holds one goal parsed from a server XML response and carries it between Android components as a
 * Parcel. parseXml walks the goal's child tags and fills the id, type, compliance type, title,
 * notes, the Reading list and a nested TitleInfo; the readings and the TitleInfo each parse their
 * own subtree. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order. getDescription builds display text from the TitleInfo pattern and targets, falling
 * back to the goal type's localized name and to the plain title.
 */
package epic.mychart.android.library.clinical;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class whose purpose is to hold the information retrieved about goals
 */
public class Goal implements IParcelable {

    private String goalId = "";
    /**
     * Defaults to GENERAL and keeps that value when the goaltype tag is missing or blank.
     */
    private GoalType goalType = GoalType.GENERAL;
    /**
     * Final and filled in place: parseXml clears and refills it, and the Parcel constructor
     * appends into it while it is still empty.
     */
    private final List<Reading> readings = new ArrayList<>();
    private String title = "";
    /**
     * Null until a titleinfo tag is parsed or a Parcel supplies one; getDescription reads it
     * through getTitleInfo.
     */
    private TitleInfo titleInfo;
    /**
     * Defaults to CUSTOM when the compliancetype tag is missing or blank.
     */
    private ComplianceType complianceType = ComplianceType.CUSTOM;
    private final List<String> notes = new ArrayList<>();

    public GoalType getGoalType() {
        return goalType;
    }

    public List<Reading> getReadings() {
        return readings;
    }

    public String getTitle() {
        return title;
    }

    public Goal() {
        super();
    }

    public ComplianceType getComplianceType() {
        return complianceType;
    }

    /**
     * Each constant carries the integer code used in the server XML and in the Parcel, and
     * overrides getName to look up its own localized label through the given Context.
     */
    public enum GoalType {
        DIET(1) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_diet);
            }
        },
        EXERCISE(2) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_exercise);
            }
        },
        WEIGHT(3) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_weight);
            }
        },
        BLOOD_PRESSURE(4) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_bloodpressure);
            }
        },
        RESULT_COMPONENT(5) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_resultcomponent);
            }
        },
        PATIENT_STATED(6) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_patientstated);
            }
        },
        CONTINGENCY(7) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_contingency);
            }
        },
        GENERAL(8) {
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_general);
            }
        };
        public abstract String getName(Context context);

        /**
         * Searches the constants one by one for a matching code; 3 returns WEIGHT, while a code
         * with no match, such as 42, falls back to GENERAL.
         */
        public static GoalType toGoalType(int value) {
            for (GoalType type : GoalType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return GENERAL;
        }

        public int getValue() {
            return _value;
        }

        final int _value;

        GoalType(int value) {
            _value = value;
        }
    }

    /**
     * Integer codes read from the compliancetype tag and stored in the Parcel; CUSTOM uses 99, so
     * the codes are not consecutive and lookup must go by value rather than by ordinal.
     */
    public enum ComplianceType {
        NUMERIC(1),
        TRACK(2),
        IMPROVE(3),
        CUSTOM(99);

        /**
         * Unmatched codes fall back to CUSTOM; for example, 2 gives TRACK and 4 gives CUSTOM.
         */
        public static ComplianceType toComplianceType(int value) {
            for (ComplianceType type : ComplianceType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return CUSTOM;
        }

        public int getValue() {
            return _value;
        }

        final int _value;

        ComplianceType(int value) {
            _value = value;
        }
    }

    /**
     * Returns the TitleInfo, which goes with the response from the server for goals
     *
     * @return          TitleInfo for the Goal
     */
    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads events until XmlParserUtils.shouldContinueParsing says to stop at endTagName, acting
     * only on start tags and ignoring names it does not list.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased with a US locale, so matching is case-insensitive;
                // GoalType and GOALTYPE both reach the goaltype case.
                switch (StringUtils.usLowerCase(XmlParserUtils.getTagName(xpp)) ) {
                    case "goalid":
                        goalId = xpp.nextText();
                        break;
                    case "goaltype":
                        String goalTypeString = xpp.nextText().trim();
                        if (!StringUtils.isNullOrEmpty(goalTypeString)) {
                            // A non-numeric code makes Integer.valueOf throw
                            // NumberFormatException, which propagates out of parseXml; a numeric
                            // code with no matching constant becomes GENERAL.
                            goalType = GoalType.toGoalType(Integer.valueOf(goalTypeString));
                        }
                        break;
                    case "readings":
                        // Clearing first means the list holds only the latest readings tag's
                        // contents; each Reading element inside Readings is parsed by
                        // Reading.parseXml.
                        readings.clear();
                        readings.addAll(XmlParserUtils.parseObjectList(xpp, "Reading", "Readings", Reading.class).getObjects());
                        break;
                    case "compliancetype":
                        String complianceTypeString = xpp.nextText().trim();
                        if (!StringUtils.isNullOrEmpty(complianceTypeString)) {
                            complianceType = ComplianceType.toComplianceType(Integer.valueOf(complianceTypeString));
                        }
                        break;
                    case "title":
                        title = xpp.nextText();
                        break;
                    case "titleinfo":
                        // Parsed into a local and assigned afterward, so the field is replaced
                        // only once the nested TitleInfo subtree has been read through its closing
                        // tag without an exception.
                        TitleInfo titleInfo = new TitleInfo();
                        titleInfo.parseXml(xpp, "TitleInfo");
                        this.titleInfo = titleInfo;
                        break;
                    case "notes":
                        notes.clear();
                        XmlParserUtils.parseStringList(xpp, eventType, notes, "Notes");
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * The field order here is the contract with Goal(Parcel): goalId, type code, readings, title,
     * titleInfo, compliance code, notes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(goalId);
        // Enums are written as their server codes, and the reader maps them back with toGoalType
        // and toComplianceType.
        out.writeInt(goalType.getValue());
        out.writeList(readings);
        out.writeString(title);
        out.writeParcelable(titleInfo, flags);
        out.writeInt(complianceType.getValue());
        out.writeStringList(notes);
    }

    public static final Parcelable.Creator<Goal> CREATOR
            = new Parcelable.Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };

    public Goal(Parcel in) {
        goalId = in.readString();
        goalType = GoalType.toGoalType(in.readInt());
        // Passing Reading's class loader lets readList rebuild Reading objects through
        // Reading.CREATOR; the items are appended to the final, still empty list.
        in.readList(readings, Reading.class.getClassLoader());
        title = in.readString();
        titleInfo = in.readParcelable(TitleInfo.class.getClassLoader());
        complianceType = ComplianceType.toComplianceType(in.readInt());
        in.readStringList(notes);
    }

    /**
     * Builds localized text from the item, a comparison and one or two targets, choosing a string
     * resource by the TitleInfo pattern.
     */
    public String getDescription(Context context) {
        // A null or empty item falls back to the goal type's name; for example, with goal type
        // WEIGHT and no item, the weight label from resources is used.
        String item = this.getTitleInfo().getItem();
        if (StringUtils.isNullOrEmpty(item)) {
            item = this.getGoalType().getName(context);
        }
        final String pattern = this.getTitleInfo().getPattern();
        // Two-target patterns pass target1 and target2; gte, gt, eq and neq pass only target1; lte
        // and lt pass only target2. For pattern gte, item Steps and target1 10000, the wp_goal_gte
        // resource is filled with those two values through getBidiStringFromResources.
        switch (pattern) {
            case "gtlte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtlte,
                        item, this.getTitleInfo().getTarget1(), this.getTitleInfo().getTarget2());
            case "gte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gte,
                        item, this.getTitleInfo().getTarget1());
            case "eq":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_eq,
                        item, this.getTitleInfo().getTarget1());
            case "lte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_lte,
                        item, this.getTitleInfo().getTarget2());
            case "gtlt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtlt,
                        item, this.getTitleInfo().getTarget1(), this.getTitleInfo().getTarget2());
            case "gt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gt,
                        item, this.getTitleInfo().getTarget1());
            case "gtelt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtelt,
                        item, this.getTitleInfo().getTarget1(), this.getTitleInfo().getTarget2());
            case "lt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_lt,
                        item, this.getTitleInfo().getTarget2());
            case "neq":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_neq,
                        item, this.getTitleInfo().getTarget1());
            case "gtelte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtelte,
                        item, this.getTitleInfo().getTarget1(), this.getTitleInfo().getTarget2());
            // Any pattern other than the ten listed shows the server title unchanged.
            default:
                return this.getTitle();
        }
    }
}
