/*
 * Models one appointment or hospital visit. It is filled either from a server XML element by parse
 * or from an Android Parcel, and writeToParcel writes it back in the exact field order the Parcel
 * constructor reads. An appointment can be composite: when componentAppointments is non-empty, the
 * e-check-in status, display name, type label and additional-action getters combine or delegate to
 * the components, recursing through them. Several getters fill values lazily on first use: the
 * primary provider and department are taken from the providers list, the organization list is
 * seeded with the primary organization, and the arrival time zone is cached. Nested enums turn the
 * integer or string codes from the XML and the parcel into typed values, each with its own
 * fallback for an unknown code.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class which holds information about an appointment.
 */
public class Appointment implements IParcelable {

    /**
     * Rebuilds instances through the Parcel constructor. The same creator also reads the nested
     * component appointments, so a parcel of a composite visit is read recursively.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
    /**
     * Time zone chosen by getArrivalTimeZone on its first call and reused afterwards. It is never
     * written to the parcel, so a copy rebuilt from one computes it again.
     */
    private TimeZone cachedTimeZone;
    /**
     * Reason a telemedicine visit cannot be joined
     */
    public enum TelemedicineCannotJoinReason {
        /**
         * No reason cannot join
         */
        NONE(0),
        /**
         * Outside the allowed window (start to end)
         */
        OUTSIDE_WINDOW(1),
        /**
         * ECheckIn has not been completed
         */
        ECHECK_IN_INCOMPLETE(2),
        /**
         * The virtual visit conference is full
         */
        CONFERENCE_FULL(3),
        /**
         * The user has a security point that denies joining the visit
         */
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        /**
         * A rule is preventing joining a video visit
         */
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        /**
         * Undefined Condition
         */
        UNDEFINED(-1);

        /**
         * Numeric code matched by getEnum; the codes come from the cannotjoinreason element and
         * from the parcel.
         */
        private int value;

        TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        /**
         * Take a string, convert it to an integer, then return a TelemedicineCannotJoinReason
         * to the integer value
         *
         * @param intString
         */
        public static TelemedicineCannotJoinReason getEnum(String intString) {
            // Any text that does not parse as an int, null included, maps to UNDEFINED instead of
            // throwing. For example "4" gives HAS_DENY_JOINING_VISIT_SECURITY_POINT and "x" gives
            // UNDEFINED.
            try {
                return getEnum(Integer.valueOf(intString).intValue());
            } catch (NumberFormatException e) {
                return TelemedicineCannotJoinReason.UNDEFINED;
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Return the enum value for the given int
         *
         * @param value
         */
        public static TelemedicineCannotJoinReason getEnum(int value) {
            // Linear scan over the constants; a code with no match, such as 7, yields UNDEFINED
            // rather than null.
            for (TelemedicineCannotJoinReason a : values()) {
                if (a.value == value) return a;
            }

            return TelemedicineCannotJoinReason.UNDEFINED;
        }
    }

    /**
     * The detail of visit mode
     */
    public enum VisitMode {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        private int _value;

        /**
         * Constructor
         *
         * @param Value
         */
        VisitMode(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by code. Unlike the other enums
         * here, an unmatched code such as 9 returns null, so setVisitMode can end up storing null.
         */
        public static VisitMode valueOf(int value) {
            for (VisitMode a : values()) {
                if (a._value == value) return a;
            }

            return null;
        }
    }

    /**
     * ECheck-in progress
     */
    public enum ECheckInStatus {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        ECheckInStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unmatched codes, including 0, which has no constant, fall back to Unknown (-1).
         */
        public static ECheckInStatus valueOf(int value) {
            for (ECheckInStatus a : values()) {
                if (a.getValue() == value) return a;
            }

            return ECheckInStatus.Unknown;
        }
    }

    /**
     * The status of whether or not a patient can sign in or check in for an appointment.
     */
    public enum ArrivalStatus {
        /**
         * DEFAULT: No status is available.
         */
        DEFAULT(0),
        /**
         * SIGNEDIN: User has signed in.
         */
        SIGNEDIN(1),
        /**
         * CHECKEDIN: User has checked in.
         */
        CHECKEDIN(2),
        /**
         * Arrival status for ED visits.
         */
        EDARRIVED(3);
        private int _value;

        /**
         * Constructor
         *
         * @param Value
         */
        ArrivalStatus(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Codes other than 0 to 3 map to DEFAULT; for example 7 gives DEFAULT.
         */
        public static ArrivalStatus valueOf(int value) {
            for (ArrivalStatus a : values()) {

                if (a.getValue() == value) return a;
            }
            return DEFAULT;
        }
    }

    /**
     * The category the visit is associated with.
     */
    public enum VisitCategory {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;

        /**
         * Constructor
         *
         * @param Value
         */
        VisitCategory(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Codes with no constant map to Unknown, which isSurgeryVisit treats as a cue to use the
         * isSurgery flag instead.
         */
        public static VisitCategory valueOf(int value) {
            for (VisitCategory a : values()) {
                if (a._value == value) return a;
            }

            return VisitCategory.Unknown;
        }
    }

    /**
     * Format codes for the visit summary, read from the avstype element and carried in the parcel
     * as their int values.
     */
    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;

        /**
         * Constructor
         *
         * @param Value
         */
        AvsType(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unmatched codes map to Unknown.
         */
        public static AvsType valueOf(int value) {
            for (AvsType a : values()) {
                if (a._value == value) return a;
            }

            return AvsType.Unknown;
        }
    }

    /**
     * The int passed to each constant is discarded by the constructor. Server text is mapped only
     * by getEnum, and the parcel stores the constant's name instead of a code.
     */
    public enum AppointmentConfirmStatus {
        Unknown(0),
        Confirmed(1),
        NotConfirmed(2),
        Removed(3);

        /**
         * Constructor
         *
         * @param Value
         */
        AppointmentConfirmStatus(int Value) {
        }

        /**
         * Null, empty or "0" give Unknown, and "1" to "3" give their constants. Any other text,
         * such as "4" or " 1", gives null, so getConfirmStatus may return null.
         */
        public static AppointmentConfirmStatus getEnum(String value) {
            if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
                return Unknown;
            }
            if (value.equals("1")) {
                return Confirmed;
            }
            if (value.equals("2")) {
                return NotConfirmed;
            }
            if (value.equals("3")) {
                return Removed;
            }
            return null;
        }
    }

    /**
     * Whether location-based arrival is allowed. Parse sets only YES or NO from a boolean element,
     * so UNKNOWN stands for a value that was never set.
     */
    public enum ArrivalAllowedStatus {
        UNKNOWN(0),
        NO(1),
        YES(2);

        private int _value;

        /**
         * Constructor
         *
         * @param Value
         */
        ArrivalAllowedStatus(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unmatched codes map to UNKNOWN.
         */
        public static ArrivalAllowedStatus valueOf(int value) {
            for (ArrivalAllowedStatus a : values()) {
                if (a.getValue() == value) return a;
            }
            return UNKNOWN;
        }
    }

    /**
     * Sub-appointments of a composite visit. When non-empty, getECheckInStatus, getDisplayName,
     * getAdditionalActions and getTypeDisplay combine or delegate to these entries instead of this
     * object's own fields.
     */
    private final List componentAppointments = new ArrayList<>(0);

    /**
     * Providers from the provider or providers elements. The first entry is the fallback primary
     * provider when the panel-appointments service is not available.
     */
    private final ArrayList providers = new ArrayList<>(1);

    private final ArrayList historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList questionnaires = new ArrayList<>(0);
    /**
     * Strings filled from the feedbackquestionnairelinks element and parcelled with
     * writeStringList.
     */
    private final ArrayList feedbackQuestionnaireLinks = new ArrayList<>(0);
    private final ArrayList eCheckInSteps = new ArrayList<>(0);
    /**
     * Strings from the videovisitinvitedguests element; each parse of that element clears the list
     * first.
     */
    private final ArrayList videoVisitInvitedGuests = new ArrayList<>();

    /**
     * Starts as UNDEFINED until a cannotjoinreason element or a parcel sets it; the parcel stores
     * the int code.
     */
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    private VisitMode visitMode = VisitMode.Unknown;
    /**
     * Status sent for this appointment alone. getECheckInStatus ignores it whenever component
     * appointments exist.
     */
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;
    /**
     * Raw image bytes decoded from the barcode element's text; getBarcodeBitmap turns them into a
     * Bitmap.
     */
    private byte[] barcode = null;
    /**
     * Set from the arrivalstatus element; non-numeric text resets it to DEFAULT.
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    /**
     * Left null until setArrivalAllowedStatus is called; getArrivalAllowedStatus reports null as
     * UNKNOWN.
     */
    private ArrivalAllowedStatus arrivalAllowedStatus;
    /**
     * FeatureDetails items from the arrival actions element. setArrivalAdditionalActions keeps
     * contextualFeatures at one CustomFeature per entry, in the same order.
     */
    private List featureDetails = new ArrayList<>();
    private List contextualFeatures = new ArrayList<>();
    /**
     * Action identifiers held as strings; getAdditionalActions merges these with those of the
     * component appointments.
     */
    private final ArrayList additionalActions = new ArrayList<>();

    /**
     * Parsed in place by the orginfo element, and added to organizationInfoList when that list is
     * empty. isPrimaryOrganizationExternal and equals read it directly.
     */
    private OrganizationInfo primaryOrganizationInfo = new OrganizationInfo();
    /**
     * Its first entry is what getPrimaryOrganizationInfo returns. setOrganizationInfoList replaces
     * the contents, not the list object.
     */
    private List organizationInfoList = new ArrayList<>();
    /**
     * Unknown until a visitcategory element sets it. isAdmissionVisit, isSurgeryVisit,
     * getPatientInstructions and getTypeDisplay all branch on it.
     */
    private VisitCategory visitCategory = VisitCategory.Unknown;
    /**
     * Parsed in place from the location element; its time zone id is the first choice in
     * getArrivalTimeZone.
     */
    private AppointmentLocation location = new AppointmentLocation();
    private AvsType avsType = AvsType.Unknown;

    // surgical case information
    private List surgicalCases = new ArrayList<>();
    /**
     * Instructions sent for the appointment itself. Upcoming admissions with surgical cases return
     * the joined case instructions instead.
     */
    private String patientInstructions;
    /**
     * Count sent by the server; a value above zero makes countProcedures return it without
     * counting the surgical cases.
     */
    private int procedureCount;
    /**
     * Name of a single procedure, either sent directly or filled in by countProcedures.
     */
    private String primaryProcedureName;
    /**
     * Read by isSurgeryVisit only while visitCategory is Unknown.
     */
    private boolean isSurgery;

    private boolean hasMoAvs = false;

    /**
     * Fills the primary provider lazily from the first entry of providers, but only when none was
     * set and the panel-appointments service is unavailable. The chosen provider is stored, so
     * later calls return it even if providers changes. When the service is available, a missing
     * primary provider stays null.
     */
    public Provider getPrimaryProvider() {
        if (primaryProvider == null && !MyChartSession.isServiceAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS)) {
            if (providers.size() > 0) {
                primaryProvider = (Provider) providers.get(0);
            }
        }
        return primaryProvider;
    }

    /**
     * Like getPrimaryProvider, this lazily fills a missing department from the primary provider's
     * department when the panel-appointments service is unavailable. A null provider leaves it
     * null, and a later call tries again.
     */
    public Department getPrimaryDepartment() {
        if (primaryDepartment == null && !MyChartSession.isServiceAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS)) {
            Provider provider = getPrimaryProvider();
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }

        return primaryDepartment;
    }

    /**
     * Creates a new instance of this class out of the given parcel.
     *
     * @param in A valid Parcel containing this class in the proper order
     */
    public Appointment(Parcel in) {
        // Each read must mirror a write in writeToParcel, in the same order and with the same
        // type; one field read out of step shifts every later field. The component list is read
        // with this class's CREATOR, so nested appointments are rebuilt recursively.
        in.readTypedList(componentAppointments, CREATOR);
        dateString = in.readString();
        encounterCsn = in.readString();
        // Nested parcelables are read with their own class loaders so their creators can be found.
        category = in.readParcelable(Category.class.getClassLoader());
        videoHardwareTestId = in.readString();
        primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        primaryDepartment = in.readParcelable(Department.class.getClassLoader());
        in.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        in.readStringList(feedbackQuestionnaireLinks);
        in.readTypedList(this.eCheckInSteps, ECheckInStep.CREATOR);
        // The name was written with name(), or as an empty string for null. Enum.valueOf throws
        // IllegalArgumentException for the empty string, and catching it here restores null.
        try {
            confirmStatus = AppointmentConfirmStatus.valueOf(in.readString());
        } catch (IllegalArgumentException ex) {
            confirmStatus = null;
        }
        patientInstructions = in.readString();
        htmlPatientInstructions = in.readString();
        surgeryTimeOfDay = in.readString();

        // The flags travel as one boolean array of 47 entries. Its length must equal the written
        // array's length, or readBooleanArray throws, and the order below must match the array
        // built in writeToParcel.
        boolean[] booleans = new boolean[47];
        in.readBooleanArray(booleans);
        int i = 0;
        isTimeNull = booleans[i++];
        canCancelRequestAllowed = booleans[i++];
        canCancelDirect = booleans[i++];
        isCancelRequestSent = booleans[i++];
        isSurgery = booleans[i++];
        // Slot 5 is always written as false and carries no field, so it is skipped here to keep
        // later indexes aligned.
        i++;
        isClinicalInformationAvailable = booleans[i++];
        isTelemedicine = booleans[i++];
        canJoinVideoVisit = booleans[i++];
        isTimeTbd = booleans[i++];
        canAddToWaitList = booleans[i++];
        hasPdfSnapshot = booleans[i++];
        canDisplayDuration = booleans[i++];
        isOnWaitList = booleans[i++];
        areAdditionalStepsRequired = booleans[i++];
        canReschedule = booleans[i++];
        hasDepartmentAccess = booleans[i++];
        hasPvg = booleans[i++];
        isInHomeVisit = booleans[i++];
        isOnDemand = booleans[i++];
        isNotViewed = booleans[i++];
        isCanceled = booleans[i++];
        isNoShow = booleans[i++];
        isLeftWithoutSeen = booleans[i++];
        hasMoAvs = booleans[i++];
        isDxrAppointment = booleans[i++];
        isClinicalNoteAvailable = booleans[i++];
        isEVisit = booleans[i++];
        showOnlyArrivalTime = booleans[i++];
        isUserInitiatedArrivalAllowed = booleans[i++];
        hasNotificationSent = booleans[i++];
        isHovPreadmission = booleans[i++];
        shouldHideVisitTime = booleans[i++];
        isInfinite = booleans[i++];
        isInProgress = booleans[i++];
        isNotesOnly = booleans[i++];
        isResidentialMed = booleans[i++];
        hasMopvd = booleans[i++];
        hasExternalApptDetailsSecurity = booleans[i++];
        hasExternalVisitSummarySecurity = booleans[i++];
        hasExternalAdmissionsSecurity = booleans[i++];
        isUnverifiedOnDemandVideoVisit = booleans[i++];
        isEcheckInRequired = booleans[i++];
        isPaymentWillBeRequired = booleans[i++];
        showPfioLink = booleans[i++];
        isCeOptedIn = booleans[i++];
        // The last slot, index 46, is read without incrementing.
        isPvgLimitedToEncounter = booleans[i];

        // Dates were written as epoch milliseconds, with -1 for null. Only positive values become
        // a Date, so a missing date stays null.
        long dateTime = in.readLong();
        if (dateTime > 0) {
            this.dateTime = new Date(dateTime);
        }

        long dischargeDate = in.readLong();
        if (dischargeDate > 0) {
            this.dischargeDate = new Date(dischargeDate);
        }

        this.copay = in.readParcelable(Copay.class.getClassLoader());

        departmentTimeZone = in.readString();
        // Providers are read after the flags, matching their place in writeToParcel rather than
        // their place among the fields.
        in.readTypedList(providers, Provider.CREATOR);
        this.waitListEntry = in.readParcelable(WaitListEntry.class.getClassLoader());
        // Restores this appointment's own status code; unmatched codes become Unknown.
        this.eCheckInStatus = ECheckInStatus.valueOf(in.readInt());

        long arrivalDateTime = in.readLong();
        if (arrivalDateTime > 0) {
            this.arrivalDateTime = new Date(arrivalDateTime);
        }

        long arrivalWindowStart = in.readLong();
        if (arrivalWindowStart > 0) {
            this.arrivalWindowStart = new Date(arrivalWindowStart);
        }

        long arrivalWindowEnd = in.readLong();
        if (arrivalWindowEnd > 0) {
            this.arrivalWindowEnd = new Date(arrivalWindowEnd);
        }

        long queueJoinTime = in.readLong();
        if (queueJoinTime > 0)
        {
            this.queueJoinTime = new Date(queueJoinTime);
        }

        // The length comes first so the array can be sized before readByteArray, which needs an
        // array of exactly the written length. A null barcode was written as length 0, so it comes
        // back as an empty array, not null.
        barcode = new byte[in.readInt()];
        in.readByteArray(barcode);

        durationMinutes = in.readInt();

        earlyArrivalReason = in.readString();

        barcodeKey = in.readString();
        // The int code maps back through getEnum, so an unknown code becomes UNDEFINED.
        this.cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
        vendorId = in.readInt();
        fdiid = in.readString();
        waitingRoomFdiid = in.readString();
        hardwareTestFdiid = in.readString();

        earlyStartDuration = in.readInt();

        primaryOrganizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(this.organizationInfoList, OrganizationInfo.CREATOR);
        referenceId = in.readString();
        // A mode written as 0 for null comes back as Unknown; other unmatched codes come back as
        // null.
        visitMode = VisitMode.valueOf(in.readInt());
        visitCategory = VisitCategory.valueOf(in.readInt());
        location = in.readParcelable(AppointmentLocation.class.getClassLoader());
        avsType = AvsType.valueOf(in.readInt());
        eVisit = in.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = in.readString();
        in.readTypedList(featureDetails, FeatureDetails.CREATOR);
        selfArrivalMechanism = in.readInt();

        justScheduledDetails = in.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = in.readInt();
        appointmentName = in.readString();
        ticketId = in.readString();
        encryptedLvvid = in.readString();
    }

    /**
     * Constructor for the parse path. The category starts empty so parseVisitType can fill it in
     * place. vendorId starts at -1, which differs from the 0 that parse stores for non-numeric
     * text.
     */
    public Appointment() {
        category = new Category();
        vendorId = -1;
    }

    private void setHtmlPatientInstructions(String htmlPatientInstructions) {
        this.htmlPatientInstructions = htmlPatientInstructions;
    }

    /**
     * Returns dateTime, shifted within its day when a surgery time of day is set. Text containing
     * "am" sets the hour to 0 and text containing "pm" sets it to 12, checked case-insensitively
     * and in that order. Only the hour changes, so a 09:30 appointment with "AM" becomes 00:30 the
     * same day. Any other text leaves dateTime unchanged.
     */
    public Date getDisplayDate() {
        if (hasSurgeryTimeOfDay()) {
            // Uses getTimeZone, so a virtual visit shifts within the device's day and other visits
            // within the arrival zone's day.
            Calendar calendar = Calendar.getInstance(getTimeZone());
            calendar.setTime(dateTime);
            String lowerCaseSlash = surgeryTimeOfDay.toLowerCase();
            if (lowerCaseSlash.contains("am")) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                return calendar.getTime();
            } else if (lowerCaseSlash.contains("pm")) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                return calendar.getTime();
            }
        }
        return dateTime;
    }

    /**
     * True when getDisplayName yields non-blank text, so for a composite visit the result depends
     * on the components.
     */
    public boolean hasDisplayName() {
        return !StringUtils.isNullOrWhiteSpace(getDisplayName());
    }

    /**
     * Returns the department's timezone, or the current timezone if this appointment has none.
     *
     * @return The department's timezone, or the current timezone if this appointment has none.
     */
    public TimeZone getDepartmentTimeZone() {
        // A stored zone id wins. Next comes the primary department's zone, read from the field
        // directly without the lazy fallback in getPrimaryDepartment, and finally the device
        // default. TimeZone.getTimeZone returns GMT for an id it does not recognize.
        if (StringUtil.isNullOrEmpty(departmentTimeZone)) {
            if (primaryDepartment == null) {
                return TimeZone.getDefault();
            }

            return primaryDepartment.getTimeZone();
        }

        return TimeZone.getTimeZone(departmentTimeZone);
    }

    public boolean hasWaitingRoomFdiid() {
        return !StringUtils.isNullOrWhiteSpace(waitingRoomFdiid);
    }

    public Date getDischargeDate() {
        return dischargeDate;
    }


    public boolean canAddToWaitList() {
        return canAddToWaitList;
    }

    /**
     * Boxes the int field, so the result is never null; an absent or non-numeric duration reads as
     * 0.
     */
    public Integer getDurationMinutes() {
        return durationMinutes;
    }

    /**
     * A missing primary department, even after the lazy fallback in getPrimaryDepartment, counts
     * as disabled.
     */
    public boolean isDepartmentDisabled() {
        if (getPrimaryDepartment() == null)
            return true;
        else
            return getPrimaryDepartment().isDisabled();
    }

    /**
     * For a composite visit, combines the statuses of the components for which e-check-in applies,
     * asking each component recursively. All Completed gives Completed; otherwise any InProgress
     * wins, then any NotStarted, then Unknown. For example {Completed, NotStarted} gives
     * NotStarted, {NotStarted, InProgress} gives InProgress, and {Completed, NotOffered} gives
     * Unknown. With no applicable components the result is Unknown; without components it is this
     * appointment's own status.
     */
    public ECheckInStatus getECheckInStatus() {
        if (hasComponentAppointments()) {
            List componentEChecks = ListUtil.filter(getComponentAppointments(), new ListUtil.IConditionalPredicate() {
                @Override
                public boolean apply(Object appt) {
                    return AppointmentDisplayManager.isECheckInApplicable((Appointment) appt);
                }
            });

            if (componentEChecks == null || componentEChecks.size() == 0) {
                return ECheckInStatus.Unknown;
            }

            boolean anyNotStarted = false;
            boolean anyInProgress = false;
            boolean allCompleted = true;

            for (Appointment componentAppt : (List<Appointment>) componentEChecks) {
                ECheckInStatus status = componentAppt.getECheckInStatus();

                switch (status) {
                    case Completed:
                        break;
                    case InProgress:
                        anyInProgress = true;
                        allCompleted = false;
                        break;
                    case NotStarted:
                        anyNotStarted = true;
                        allCompleted = false;
                        break;
                    default:
                        allCompleted = false;
                        break;
                }
            }

            if (allCompleted) return ECheckInStatus.Completed;
            if (anyInProgress) return ECheckInStatus.InProgress;
            if (anyNotStarted) return ECheckInStatus.NotStarted;

            return ECheckInStatus.Unknown;
        }
        return eCheckInStatus;
    }

    /**
     * As with isDepartmentDisabled, a missing primary department counts as restricted.
     */
    public boolean isDepartmentRestricted() {
        if (getPrimaryDepartment() == null)
            return true;
        else
            return getPrimaryDepartment().isRestricted();
    }

    public List getECheckInSteps() {
        return eCheckInSteps;
    }

    public boolean isCeOptedIn() {
        return isCeOptedIn;
    }

    /**
     * The VisitSet information of this video visit appointment
     */
    public EVisit getEVisit() {
        return eVisit;
    }


    /**
     * Can this appointment be canceled with an automatic acceptance by the provider?
     */
    public boolean canCancelDirect() {
        // An appointment whose organization is not external also needs the APPTDIRCANCEL security
        // point for the current user. External ones skip that check and rely on the server flag
        // alone.
        if (!isPrimaryOrganizationExternal() && !MyChartUser.hasSecurityPoint("APPTDIRCANCEL", MyChartSession.getCurrentUser())) {
            return false;
        }

        return canCancelDirect;
    }

    public String getEarlyArrivalReason() {
        return earlyArrivalReason;
    }

    /**
     * Can this appointment be requested for cancelation?
     */
    public boolean canCancelAppointment() {
        // Same rule as canCancelDirect, but with the APPTCANCEL security point and the
        // cancel-request flag.
        if (!isPrimaryOrganizationExternal() && !MyChartUser.hasSecurityPoint("APPTCANCEL", MyChartSession.getCurrentUser())) {
            return false;
        }

        return canCancelRequestAllowed;
    }

    public int getEarlyStartDuration() {
        return earlyStartDuration;
    }

    /**
     * Is there a cancellation request pending for this appointment?
     */
    public boolean isCancelRequestSent() {
        return isCancelRequestSent;
    }

    public String getFdiid() {
        // A blank or null id comes back as an empty string, so callers never get null.
        return hasFdiid() ? fdiid : "";
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public List getFeedbackQuestionnaireLinks() {
        return feedbackQuestionnaireLinks;
    }

    public boolean isClinicalInformationAvailable() {
        return isClinicalInformationAvailable;
    }

    /**
     * Returns the device's default timezone for virtual visits, otherwise the arrival timezone.
     *
     * @see #getArrivalTimeZone() for more details.
     */
    public TimeZone getTimeZone() {
        // Virtual visits (video or in-home) show times in the device's zone. Other visits use the
        // arrival zone, which itself falls back to the device zone.
        if (isVirtualVisit()) {
            return TimeZone.getDefault();
        }

        TimeZone timeZone = getArrivalTimeZone();
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public boolean isClinicalNoteAvailable() {
        return isClinicalNoteAvailable;
    }

    public String getHardwareTestFdiid() {
        return hasHardwareTestFdiid() ? hardwareTestFdiid : "";
    }

    public boolean hasComponentAppointments() {
        return componentAppointments.size() > 0;
    }

    public boolean isDxrAppointment() {
        return isDxrAppointment;
    }

    public boolean hasNotificationBeenSent() {
        return hasNotificationSent;
    }

    public List getHistoryQuestionnaires() {
        return historyQuestionnaires;
    }

    public boolean isEVisit() {
        return isEVisit;
    }

    public String getHtmlPatientInstructions() {
        return htmlPatientInstructions;
    }

    /**
     * False when no primary organization info is set.
     */
    public boolean isPrimaryOrganizationExternal() {
        return primaryOrganizationInfo != null && primaryOrganizationInfo.isExternal();
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * As with isDepartmentDisabled, a missing primary department counts as limited.
     */
    public boolean isDepartmentLimited() {
        if (getPrimaryDepartment() == null)
            return true;
        else
            return getPrimaryDepartment().isLimited();
    }

    public JustScheduledDetails getJustScheduledDetails() {
        return justScheduledDetails;
    }

    public boolean isHovPreadmission() {
        return isHovPreadmission;
    }

    public AppointmentLocation getLocation()
    {
        return location;
    }

    /**
     * True for telemedicine visits and for in-home visits; getTimeZone uses this to pick the
     * device zone.
     */
    public boolean isVirtualVisit() {
        return isTelemedicine() || isInHomeVisit;
    }
    public int getNumberOfAvailableAppointments() {
        return numberOfAvailableAppointments;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    /**
     * When the list is empty, adds the primary organization info first, creating an empty one if
     * that field is null. The returned list therefore always has at least one entry, and the first
     * call can change state.
     */
    public List getOrganizationInfoList() {
        if (organizationInfoList.size() == 0) {
            if (primaryOrganizationInfo == null) primaryOrganizationInfo = new OrganizationInfo();
            organizationInfoList.add(primaryOrganizationInfo);
        }
        return organizationInfoList;
    }

    /**
     * UpcomingAdmission, UpcomingLD and PastAdmission count; the ED, surgery and plain appointment
     * categories do not.
     */
    public boolean isAdmissionVisit() {
        return visitCategory == VisitCategory.UpcomingAdmission
                || visitCategory == VisitCategory.UpcomingLD
                || visitCategory == VisitCategory.PastAdmission;
    }

    /**
     * Reads entry 0 of getOrganizationInfoList, which seeds an empty list. Once
     * setOrganizationInfoList has stored other entries, the result can differ from the
     * primaryOrganizationInfo field.
     */
    public OrganizationInfo getPrimaryOrganizationInfo() {
        if (getOrganizationInfoList().size() > 0)
            return (OrganizationInfo) organizationInfoList.get(0);
        else
            return new OrganizationInfo();
    }

    public boolean isLeftWithoutSeen() {
        return isLeftWithoutSeen;
    }

    /**
     * Case texts are joined with newlines and blank ones are skipped, so cases with "Fast", null
     * and "Arrive early" give "Fast\nArrive early". If every case text is blank the result is an
     * empty string, not the appointment's own instructions.
     */
    public String getPatientInstructions() {
        // upcoming admissions combine the instructions of their surgical cases
        if (this.visitCategory == VisitCategory.UpcomingAdmission
                && this.surgicalCases != null
                && this.surgicalCases.size() > 0)
        {
            List<String> instructions = new ArrayList<>();
            for (SurgicalCase surgicalCase : (List<SurgicalCase>) this.surgicalCases) {
                String text = surgicalCase.getPatientInstructions();
                if (!StringUtil.isNullOrEmpty(text)) {
                    instructions.add(text);
                }
            }

            return TextUtils.join("\n", instructions);
        }
        return patientInstructions;
    }

    /**
     * Maps a never-set status to UNKNOWN so callers never see null.
     */
    public ArrivalAllowedStatus getArrivalAllowedStatus() {
        return Objects.requireNonNullElse(arrivalAllowedStatus, ArrivalAllowedStatus.UNKNOWN );
    }
    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public boolean isNoShow() {
        return isNoShow;
    }

    public boolean isNotViewed()
    {
        return isNotViewed;
    }

    /**
     * A composite visit takes the name of its first component that has one, recursing into nested
     * components. Otherwise the primary department's name is used, then the primary provider's
     * phone, each through its lazy getter. Returns null when none of these is non-blank.
     */
    public String getDisplayName() {
        String name = null;
        if (hasComponentAppointments()) {
            for (Appointment appt : (List<Appointment>) getComponentAppointments()) {
                if (appt.hasDisplayName()) {
                    name = appt.getDisplayName();
                    break;
                }
            }
        } else {
            Department dept = getPrimaryDepartment();
            Provider prov = getPrimaryProvider();

            if (dept != null && !StringUtils.isNullOrWhiteSpace(dept.getName())) {
                name = dept.getName();
            } else if (prov != null && !StringUtils.isNullOrWhiteSpace(prov.getPhone())) {
                name = prov.getPhone();
            }
        }
        return name;
    }

    public boolean isNotesOnly() {
        return isNotesOnly;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isOnDemand() {
        return isOnDemand;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * A server count above zero is returned as is. Otherwise procedures are summed across all
     * surgical cases, skipping cases with a null list. Whenever the running total equals one after
     * adding a case, primaryProcedureName takes that case's first procedure name. For example,
     * cases with 1 and 2 procedures set the name from the first case and return 3; cases with 0
     * and 2 never reach one and leave the name unchanged.
     */
    public int countProcedures() {
        if (procedureCount > 0)
            return procedureCount;

        // procedure(s) should only be available if there were surgical cases
        if (getSurgicalCases().isEmpty()) {
            return 0;
        } else {
            // find combined number of procedures (keeping track of the first listed procedure's name too)
            int sum = 0;
            for (SurgicalCase surgicalCase : (List<SurgicalCase>) surgicalCases) {
                List<SurgicalProcedure> procedures = surgicalCase.getProcedures();
                if (procedures != null) {
                    sum += procedures.size();
                    if (sum == 1) {
                        primaryProcedureName = procedures.get(0).getName();
                    }
                }
            }

            return sum;
        }
    }

    public boolean isOnWaitList() {
        return isOnWaitList;
    }

    public void setCancelRequestAllowed(boolean canCancelRequestAllowed) {
        this.canCancelRequestAllowed = canCancelRequestAllowed;
    }

    public List getQuestionnaires() {
        return questionnaires;
    }

    public boolean hasPvg() {
        return hasPvg;
    }

    public Date getQueueJoinTime() {
        return queueJoinTime;
    }

    public boolean isPvgLimitedToEncounter() {
        return isPvgLimitedToEncounter;
    }

    public void setPatientInstructions(String patientInstructions) {
        this.patientInstructions = patientInstructions;
    }

    /**
     * Starts at 100 and uses the department's max count only when both a primary provider and a
     * primary department exist, each obtained through its lazy getter.
     */
    public int getMaxCount() {
        int maxCount = 100;
        if (getPrimaryProvider() != null && getPrimaryDepartment() != null) {
            maxCount = getPrimaryDepartment().getMaxCount();
        }
        return maxCount;
    }

    public boolean isResidentialMed() {
        return isResidentialMed;
    }

    /**
     * Two appointments from different organizations are never equal when both organization ids are
     * non-blank. Otherwise they compare by encounter CSN when both have one, else by dateString
     * when both have one, and are equal when both dateStrings are null. For example, CSNs "A" and
     * "A" match whatever the dates, while a CSN on only one side falls through to the dateString
     * check. Reading the other side's organization goes through getPrimaryOrganizationInfo, which
     * can seed that object's organization list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof Appointment) {
            Appointment other = (Appointment) o;
            String otherCsn = other.getEncounterCsn();
            String otherDateString = other.getDateString();
            String otherOrganizationId;
            if (other.getPrimaryOrganizationInfo() != null) {
                otherOrganizationId = other.getPrimaryOrganizationInfo().getOrganizationID();
            } else {
                otherOrganizationId = null;
            }
            // A blank or missing organization id on either side skips this check rather than
            // failing it.
            if (primaryOrganizationInfo != null && primaryOrganizationInfo.getOrganizationID() != null
                    && !StringUtils.isNullOrWhiteSpace(primaryOrganizationInfo.getOrganizationID())
                    && !StringUtils.isNullOrWhiteSpace(otherOrganizationId)
                    && !primaryOrganizationInfo.getOrganizationID().equals(otherOrganizationId)) {
                return false;
            }
            if (otherCsn != null && encounterCsn != null) {
                return otherCsn.equals(encounterCsn);
            }
            if (otherDateString != null && dateString != null) {
                return otherDateString.equals(dateString);
            }
            if (otherDateString == null && dateString == null) {
                return true;
            }
        }
        return false;
    }

    public void setHasExternalApptDetailsSecurity(boolean hasExternalApptDetailsSecurity) {
        this.hasExternalApptDetailsSecurity = hasExternalApptDetailsSecurity;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public boolean isArrivalWindowActive() {
        // Arrival windows only apply when the appointment has a specific time.
        return showOnlyArrivalTime && arrivalDateTime != null && !isTimeTbd && !isTimeNull;
    }

    /**
     * For a composite visit, returns a new list holding this appointment's actions followed by
     * each component's actions, gathered recursively, with duplicate strings removed. Without
     * components it returns the field list itself, so edits to the result change this appointment.
     */
    public List getAdditionalActions() {
        if (hasComponentAppointments()) {
            List actions = new ArrayList<>(additionalActions);
            for (Appointment appt : (List<Appointment>) getComponentAppointments()) {
                actions.addAll(appt.getAdditionalActions());
            }
            // Actions are compared as strings with equals, so each action text appears once in the
            // result.
            return ListUtil.removeDuplicates(actions, new ListUtil.IDuplicateDetector() {
                @Override
                public boolean isDuplicate(Object first, Object second) {
                    return ((String) first).equals((String) second);
                }
            });
        }
        return additionalActions;
    }

    public int getSelfArrivalMechanism() {
        return selfArrivalMechanism;
    }

    public boolean isSurgeryVisit()
    {
        // default to using isSurgery value. if visitCategory is known, check if it's UpcomingSurgery
        return visitCategory == VisitCategory.Unknown ? isSurgery : visitCategory == VisitCategory.UpcomingSurgery;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay) {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    public String getSurgeryTimeOfDay() {
        return surgeryTimeOfDay;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    /**
     * A visit held by video ({@link #isTelemedicine}).
     */
    public boolean isVideoAppointment() {
        return isTelemedicine();
    }

    /**
     * The ID of the organization the appointment belongs to.
     */
    public String getOrganizationId() {
        OrganizationInfo organization = getPrimaryOrganizationInfo();
        return organization == null ? null : organization.getOrganizationID();
    }

    /**
     * The visit's length in minutes (0 when not known).
     */
    public int getAppointmentLength() {
        // getDurationMinutes boxes an int and is never null, so this returns the stored minutes,
        // which are 0 when absent.
        return getDurationMinutes() == null ? 0 : getDurationMinutes();
    }

    @Override
    public int hashCode() {
        // equals() can match on the CSN or on dateString alone, so no field is shared by every
        // equal pair; all appointments therefore hash to the same value.
        return 31;
    }

    public void setNotificationSent(boolean notificationSent) {
        hasNotificationSent = notificationSent;
    }

    public String getTicketId() {
        return ticketId;
    }

    public boolean hasSurgeryTimeOfDay() {
        return !StringUtils.isNullOrWhiteSpace(surgeryTimeOfDay);
    }

    public void setCancelRequestSent(boolean isCancelRequestSent) {
        this.isCancelRequestSent = isCancelRequestSent;
    }

    /**
     * Gets the {@link TimeZone} that should be used for this appointment's arrival-related date/time fields:
     * {@link #getArrivalDateTime()}, {@link #getArrivalWindowStart()}, {@link #getArrivalWindowEnd()},
     * and {@link #getQueueJoinTime()}.
     * <p>
     * Order of preference for the timezone is as follows:<br/>
     * 1. The timezone associated with the location returned from {@link #getLocation()} (i.e. the appointment's location)<br/>
     * 2. The department's timezone<br/>
     * 3. The user's device's default timezone<br/>
     *
     * @returns The timezone to use for this appointment's arrival-related date/time fields.
     */
    public TimeZone getArrivalTimeZone() {
        // Resolved once and cached, so later changes to the location, the department zone string
        // or the primary department do not change the result for this object. The primary
        // department here comes through the lazy getter, unlike in getDepartmentTimeZone.
        if (cachedTimeZone == null) {
            // First try the arrival location's specified timezone.
            if (!StringUtil.isNullOrEmpty(location.getTimeZoneId())) {
                cachedTimeZone = TimeZone.getTimeZone(location.getTimeZoneId());
            } else if (!StringUtil.isNullOrEmpty(departmentTimeZone)) {
                // Next, try the department's timezone.
                cachedTimeZone = TimeZone.getTimeZone(departmentTimeZone);
            } else if (getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null) {
                cachedTimeZone = getPrimaryDepartment().getTimeZone();
            } else {
                // Finally, use device's default timezone.
                cachedTimeZone = TimeZone.getDefault();
            }
        }

        return cachedTimeZone;
    }

    public boolean isTimeNull() {
        return isTimeNull;
    }

    public void setClinicalInformationAvailable(boolean hasClinicalInformation) {
        isClinicalInformationAvailable = hasClinicalInformation;
    }

    public ArrayList getVideoVisitInvitedGuests() {
        return videoVisitInvitedGuests;
    }

    public boolean isTimeTbd() {
        // A known surgery time of day, such as "AM", overrides the TBD flag, so the time counts as
        // known.
        if (isTimeTbd && surgeryTimeOfDay != null && !surgeryTimeOfDay.isEmpty()) return false;
        return isTimeTbd;
    }

    public void setClinicalNoteAvailable(boolean isClinicalNoteAvailable) {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    public VisitCategory getVisitCategory() {
        return visitCategory;
    }

    public boolean isUnverifiedOnDemandVideoVisit() {
        return isUnverifiedOnDemandVideoVisit;
    }

    public void setNotesOnly(boolean isNotesOnly) {
        this.isNotesOnly = isNotesOnly;
    }

    public VisitMode getVisitMode() {
        return visitMode;
    }

    public boolean isUpcomingEd() {
        return (visitCategory == VisitCategory.UpcomingED);
    }

    public void setOnWaitList(boolean isOnWaitList) {
        this.isOnWaitList = isOnWaitList;
    }

    /**
     * Checked in a fixed order, so an appointment flagged both no-show and canceled reports
     * no-show. Null means no status label applies.
     */
    public DisplayText getStatusDisplay() {
        if (isNoShow()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_noshow);
        }
        if (isCanceled()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_canceled);
        }
        if (isLeftWithoutSeen()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_leftwithoutseen);
        }

        return null;
    }

    public boolean isUserInitiatedArrivalAllowed() {
        return isUserInitiatedArrivalAllowed;
    }

    public void setSurgery(boolean surgery) {
        isSurgery = surgery;
    }

    public DisplayText getHospitalVisitTypeDisplay() {
        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
    }

    public boolean isPaymentWillBeRequired() {
        return isPaymentWillBeRequired;
    }

    public void setTimeNull(boolean isTimeNull) {
        this.isTimeNull = isTimeNull;
    }

    /**
     * Chooses a label by visit category. For UpcomingAdmission, residential stays get the stay
     * label; otherwise the procedure count decides: 0 gives the hospital-visit label, 1 gives the
     * primary procedure name (or the hospital-visit label when that name is blank), and more gives
     * the upcoming-procedures label. PastAdmission uses the stay or hospital-visit label, and
     * UpcomingLD uses the delivery label. Other categories use the category name, or build a title
     * from the components when that name is blank.
     */
    public DisplayText getTypeDisplay() {
        switch (getVisitCategory()) {
            case UpcomingAdmission:
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                } else {
                    // countProcedures runs before primaryProcedureName is read because it may fill
                    // that field.
                    int procCount = countProcedures();
                    if (procCount == 0) {
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                    } else if (procCount == 1) {
                        if (StringUtils.isNullOrWhiteSpace(primaryProcedureName)) {
                            return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                        } else {
                            return new DisplayText.LiteralText(primaryProcedureName);
                        }
                    } else {
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_procedures);
                    }
                }

            case PastAdmission:
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                } else {
                    return getHospitalVisitTypeDisplay();
                }

            case UpcomingLD:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_delivery);

            // Without a category name, a single component lends its own label, several components
            // produce a combined title, and none gives the default visit name.
            default: {
                if (StringUtils.isNullOrWhiteSpace(category.getName())) {
                    final int count = getComponentAppointments().size();
                    if (hasComponentAppointments() && count > 0) {
                        if (count == 1) {
                            Appointment subAppt = (Appointment) getComponentAppointments().get(0);
                            return subAppt.getTypeDisplay();
                        } else {
                            // The text is built later, when a Context is available. For two
                            // components it names both; for more it names the first and the number
                            // of others, so four components give the first title and "3".
                            return new DisplayText.ComputedText(new DisplayText.ComputedText.Provider() {
                                @Override
                                public String getText(Context context) {
                                    // getDisplayText resolves the component's own getTypeDisplay,
                                    // so nested components are labelled recursively.
                                    String firstTitle = ((Appointment) getComponentAppointments().get(0)).getDisplayText(context);
                                    if (count == 2) {
                                        String secondTitle = ((Appointment) getComponentAppointments().get(1)).getDisplayText(context);
                                        return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments, firstTitle, secondTitle);
                                    } else {
                                        return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstTitle, Integer.toString(count - 1));
                                    }
                                }
                            });
                        }
                    } else {
                        return new DisplayText.ResourceText(R.string.wp_appointment_visit_default_name);
                    }
                } else {
                    // E-visits combine the configurable e-visit title with the reason for visit,
                    // which is read now and captured by the provider. Parse sets isEVisit only
                    // together with eVisit, and the parcel carries both.
                    if (isEVisit()) {
                        final String reasonForVisit = getEVisit().getReasonForVisit();
                        return new DisplayText.ComputedText(new DisplayText.ComputedText.Provider() {
                            @Override
                            public String getText(Context context) {
                                String baseCategoryText = CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE);
                                return context.getString(R.string.wp_evisit_visit_type_display, baseCategoryText, reasonForVisit);
                            }
                        });
                    } else {
                        return new DisplayText.LiteralText(category.getName());
                    }
                }
            }
        }
    }

    public boolean shouldHideVisitTime() {
        return shouldHideVisitTime;
    }

    /**
     * Decodes the stored bytes as a 16-bit RGB_565 bitmap without dithering or density scaling, so
     * the pixel size matches the image data. Returns null when there is no barcode. BitmapFactory
     * also returns null for bytes it cannot decode, including the empty array a parcel restores
     * for a missing barcode.
     */
    public Bitmap getBarcodeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        if (barcode == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public boolean showPfioLink() {
        return showPfioLink;
    }

    public void setHasMoAvs(boolean hasMoAvs) {
        this.hasMoAvs = hasMoAvs;
    }

    public String getWaitingRoomFdiid() {
        return hasWaitingRoomFdiid() ? waitingRoomFdiid : "";
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getCanDisplayDuration() {
        return canDisplayDuration;
    }

    public boolean hasExternalAdmissionsSecurity() {
        return hasExternalAdmissionsSecurity;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    public boolean hasExternalApptDetailsSecurity() {
        return hasExternalApptDetailsSecurity;
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime) {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    public boolean hasExternalVisitSummarySecurity() {
        return hasExternalVisitSummarySecurity;
    }

    /**
     * Returns the live list, not a copy, so changes through it change hasComponentAppointments and
     * every aggregating getter.
     */
    public List<Appointment> getComponentAppointments() {
        return componentAppointments;
    }

    public boolean hasFdiid() {
        return !StringUtils.isNullOrWhiteSpace(fdiid);
    }

    public AppointmentConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    public boolean hasHardwareTestFdiid() {
        return !StringUtils.isNullOrWhiteSpace(hardwareTestFdiid);
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so adding or moving a
     * field needs the same change on both sides. Fields not written here come back holding
     * whatever the Parcel constructor leaves in them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write our fields
        dest.writeTypedList(componentAppointments);
        dest.writeString(dateString);
        dest.writeString(encounterCsn);
        dest.writeParcelable(category, flags);
        dest.writeString(videoHardwareTestId);
        dest.writeParcelable(primaryProvider, flags);
        dest.writeParcelable(primaryDepartment, flags);
        dest.writeTypedList(historyQuestionnaires);
        dest.writeTypedList(questionnaires);
        dest.writeStringList(feedbackQuestionnaireLinks);
        dest.writeTypedList(eCheckInSteps);
        // Stores the constant's name, or an empty string for null, which the reader turns back
        // into null.
        dest.writeString((confirmStatus == null) ? "" : confirmStatus.name());
        dest.writeString(patientInstructions);
        dest.writeString(htmlPatientInstructions);
        dest.writeString(surgeryTimeOfDay);
        // The flags are copied into locals only to build the array below.
        boolean isTimeNull = this.isTimeNull;
        boolean canCancelRequestAllowed = this.canCancelRequestAllowed;
        boolean canCancelDirect = this.canCancelDirect;
        boolean isCancelRequestSent = this.isCancelRequestSent;
        boolean isSurgery = this.isSurgery;
        boolean isClinicalInformationAvailable = this.isClinicalInformationAvailable;
        boolean isTelemedicine = this.isTelemedicine;
        boolean canJoinVideoVisit = this.canJoinVideoVisit;
        boolean isTimeTbd = this.isTimeTbd;
        boolean canAddToWaitList = this.canAddToWaitList;
        boolean hasPdfSnapshot = this.hasPdfSnapshot;
        boolean canDisplayDuration1 = this.canDisplayDuration;
        boolean isOnWaitList = this.isOnWaitList;
        boolean areAdditionalStepsRequired = this.areAdditionalStepsRequired;
        boolean canReschedule = this.canReschedule;
        boolean hasDepartmentAccess = this.hasDepartmentAccess;
        boolean hasPvg = this.hasPvg;
        boolean isInHomeVisit = this.isInHomeVisit;
        boolean isOnDemand = this.isOnDemand;
        boolean isNotViewed = this.isNotViewed;
        boolean isCanceled = this.isCanceled;
        boolean isNoShow = this.isNoShow;
        boolean isLeftWithoutSeen = this.isLeftWithoutSeen;
        boolean hasMoAvs = this.hasMoAvs;
        boolean isDxrAppointment  = this.isDxrAppointment;
        boolean isClinicalNoteAvailable = this.isClinicalNoteAvailable;
        boolean isEVisit = this.isEVisit;
        boolean showOnlyArrivalTime = this.showOnlyArrivalTime;
        boolean userInitiatedArrivalAllowed = this.isUserInitiatedArrivalAllowed;
        boolean hasNotificationSent = this.hasNotificationSent;
        boolean isHovPreadmission  = this.isHovPreadmission;
        boolean shouldHideVisitTime = this.shouldHideVisitTime;
        boolean isInfinite = this.isInfinite;
        boolean isInProgress = this.isInProgress;
        boolean isNotesOnly = this.isNotesOnly;
        boolean isResidentialMed = this.isResidentialMed;
        boolean hasMopvd = this.hasMopvd;
        boolean hasExternalApptDetailsSecurity = this.hasExternalApptDetailsSecurity;
        boolean hasExternalVisitSummarySecurity = this.hasExternalVisitSummarySecurity;
        boolean hasExternalAdmissionsSecurity = this.hasExternalAdmissionsSecurity;
        boolean isUnverifiedOnDemandVideoVisit = this.isUnverifiedOnDemandVideoVisit;
        boolean isEcheckInRequired = this.isEcheckInRequired;
        boolean isPaymentWillBeRequired = this.isPaymentWillBeRequired;
        boolean showPfioLink = this.showPfioLink;
        boolean isCeOptedIn = this.isCeOptedIn;
        boolean isPvgLimitedToEncounter = this.isPvgLimitedToEncounter;

        // Holds 47 entries in the reader's order. Slot 5 is a fixed false with no field and keeps
        // later indexes aligned. Adding a flag means appending it here, reading it at the same
        // index, and raising the reader's array size to match.
        boolean[] b = new boolean[]{isTimeNull, canCancelRequestAllowed, canCancelDirect, isCancelRequestSent, isSurgery,
                false, isClinicalInformationAvailable, isTelemedicine, canJoinVideoVisit, isTimeTbd, canAddToWaitList, hasPdfSnapshot,
                canDisplayDuration1, isOnWaitList, areAdditionalStepsRequired, canReschedule, hasDepartmentAccess,
                hasPvg, isInHomeVisit, isOnDemand, isNotViewed, isCanceled, isNoShow, isLeftWithoutSeen, hasMoAvs, isDxrAppointment, isClinicalNoteAvailable, isEVisit, showOnlyArrivalTime
                , userInitiatedArrivalAllowed, hasNotificationSent, isHovPreadmission, shouldHideVisitTime, isInfinite, isInProgress, isNotesOnly, isResidentialMed
                , hasMopvd, hasExternalApptDetailsSecurity, hasExternalVisitSummarySecurity, hasExternalAdmissionsSecurity,
                isUnverifiedOnDemandVideoVisit, isEcheckInRequired, isPaymentWillBeRequired, showPfioLink, isCeOptedIn, isPvgLimitedToEncounter};

        dest.writeBooleanArray(b);
        // -1 marks a null date; the reader restores only positive values.
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeLong(dischargeDate == null ? -1 : dischargeDate.getTime());
        dest.writeParcelable(copay, flags);
        dest.writeString(departmentTimeZone);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        // Writes this appointment's own status, not the value combined from components by
        // getECheckInStatus.
        dest.writeInt(this.eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime == null ? -1 : arrivalDateTime.getTime());
        dest.writeLong(arrivalWindowStart == null ? -1 : arrivalWindowStart.getTime());
        dest.writeLong(arrivalWindowEnd == null ? -1 : arrivalWindowEnd.getTime());
        dest.writeLong(queueJoinTime == null ? -1 : queueJoinTime.getTime());
        // The length is written first so the reader can size its array; a null barcode is sent as
        // an empty array.
        dest.writeInt(barcode == null ? 0 : barcode.length);
        dest.writeByteArray(barcode == null ? new byte[]{} : barcode);
        dest.writeInt(this.durationMinutes);
        dest.writeString(this.earlyArrivalReason);
        dest.writeString(this.barcodeKey);
        // Enum values are written as their int codes and mapped back by code when read.
        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(vendorId);
        dest.writeString(fdiid);
        dest.writeString(waitingRoomFdiid);
        dest.writeString(hardwareTestFdiid);

        dest.writeInt(earlyStartDuration);

        dest.writeParcelable(primaryOrganizationInfo, flags);
        dest.writeTypedList(organizationInfoList);
        dest.writeString(referenceId);
        // A null mode is written as 0, which reads back as Unknown.
        dest.writeInt(visitMode != null ? visitMode.getValue() : 0);
        dest.writeInt(visitCategory.getValue());
        dest.writeParcelable(location, flags);
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(patientNextStepInstructions);
        dest.writeTypedList(featureDetails);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(justScheduledDetails, flags);
        dest.writeInt(numberOfAvailableAppointments);
        dest.writeString(appointmentName);
        dest.writeString(ticketId);
        dest.writeString(encryptedLvvid);

    }

    public Copay getCopay() {
        return copay;
    }

    public boolean hasMoAvs() {
        return hasMoAvs;
    }

    public String getEncounterCsn() {
        return encounterCsn;
    }

    public boolean hasMopvd() {
        return hasMopvd;
    }

    public String getDateString() {
        return dateString;
    }

    /**
     * True only with two or more components, whereas hasComponentAppointments is already true with
     * one.
     */
    public boolean hasMultipleComponents() {
        return getComponentAppointments().size() > 1;
    }

    public void setEncounterCsn(String encounterCsn) {
        this.encounterCsn = encounterCsn;
    }

    public void setDischargeDate(Date date) {
        this.dischargeDate = date;
    }

    public void setDepartmentTimeZone(String zone) {
        this.departmentTimeZone = zone;
    }

    public boolean canReschedule() {
        return canReschedule;
    }

    public void setHasExternalAdmissionsSecurity(boolean hasExternalAdmissionsSecurity) {
        this.hasExternalAdmissionsSecurity = hasExternalAdmissionsSecurity;
    }

    public String getEncryptedLvvid()
    {
        return encryptedLvvid;
    }

    public void setDepartmentAccess(boolean hasAccess) {
        this.hasDepartmentAccess = hasAccess;
    }

    public List getFeatureDetails()
    {
        return featureDetails;
    }

    /**
     * Uses the department's coordinates only when both a primary provider and a primary department
     * exist, through the lazy getters; otherwise returns (0, 0).
     */
    public LatLng getLatLng() {
        if (getPrimaryProvider() != null && getPrimaryDepartment() != null) {
            return getPrimaryDepartment().getLatLng();
        }
        return new LatLng(0.0, 0.0);
    }

    public List<CustomFeature> getContextualFeatures() {
        return contextualFeatures;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    public Date getArrivalWindowEnd() {
        return arrivalWindowEnd;
    }

    public Date getArrivalWindowStart() {
        return arrivalWindowStart;
    }

    public AvsType getAvsType() {
        return avsType;
    }

    public String getBarcodeKey() {
        return barcodeKey;
    }

    public void setNoShow(boolean isNoShow) {
        this.isNoShow = isNoShow;
    }

    public void setNotViewed(boolean isNotViewed)
    {
        this.isNotViewed = isNotViewed;
    }

    /**
     * Recreates an empty list if the field is null, so callers can iterate without a null check.
     */
    public List getSurgicalCases() {
        if (surgicalCases == null) {
            surgicalCases = new ArrayList();
        }
        return surgicalCases;
    }

    public void setUserInitiatedArrivalAllowed(boolean userInitiatedArrivalAllowed) {
        this.isUserInitiatedArrivalAllowed = userInitiatedArrivalAllowed;
    }

    /**
     * Expects the parser to be positioned on the VisitType start tag. The element's namespace
     * decides its shape, and the category object is filled in place, which is why the default
     * constructor creates it.
     */
    void parseVisitType(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        // The visit type is read as a full category in the 2014 service namespace, and as plain text otherwise
        if(namespace.equalsIgnoreCase(XmlParserUtils.getNamespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service)))
            category.parse(parser, "VisitType");
        else{
            category.setName(parser.nextText());
        }
    }

    public void setCanCancelDirect(boolean value) {
        this.canCancelDirect = value;
    }

    public boolean canJoinVideoVisit() {
        return canJoinVideoVisit;
    }

    public void setCanceled(boolean value) {
        this.isCanceled = value;
    }

    public boolean isEcheckInRequired() {
        return isEcheckInRequired;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public String getAppointmentName()
    {
        return appointmentName;
    }

    /**
     * Replaces the contents, not the list object, so any list returned earlier sees the new
     * entries.
     */
    public void setOrganizationInfoList(List list) {
        organizationInfoList.clear();
        organizationInfoList.addAll(list);
    }

    public boolean canInviteVideoVisitGuests() {
        return canInviteVideoVisitGuests;
    }

    public void setLeftWithoutSeen(boolean isLeftWithoutSeen) {
        this.isLeftWithoutSeen = isLeftWithoutSeen;
    }

    /**
     * Resolves the getTypeDisplay label against a context; for composite titles this runs again on
     * the components.
     */
    public String getDisplayText(Context context) {
        return getTypeDisplay().getText(context);
    }

    public void setPrimaryProvider(Provider provider) {
        this.primaryProvider = provider;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public void setPrimaryOrganizationInfo(OrganizationInfo info) {
        primaryOrganizationInfo = info;
    }

    public void setAvsType(AvsType type) {
        avsType = type;
    }

    /**
     * Walks the children of the given tag until XmlParserUtils.shouldContinue reports its end.
     * Each start tag is matched by its lowercased name, so matching ignores case, and tags with no
     * case are ignored. Boolean elements use Boolean.valueOf, so only "true" in any letter case
     * gives true. Numeric elements wrapped in a try block fall back to 0 or a default on bad text;
     * the others let NumberFormatException escape from parse.
     */
    @Override
    public void parse(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int next = parser.next(); XmlParserUtils.shouldContinue(parser, next, tag); next = parser.next()) {
            if (next == XmlPullParser.START_TAG) {
                String name = StringUtil.toLowerCase(XmlParserUtils.getTagName(parser));
                switch (name) {
                    case "queuejointimeiso":
                        queueJoinTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "vendorid":
                        try {
                            // Non-numeric text stores 0, unlike the -1 set by the default
                            // constructor.
                            vendorId = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException e) {
                            vendorId = 0;
                        }
                        break;
                    // Both tag names feed the same field; whichever element comes later wins.
                    case "duration":
                    case "durationminutes":
                        try {
                            durationMinutes = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException e) {
                            durationMinutes = 0;
                        }
                        break;
                    case "videovisitinvitedguests":
                        // Clears the list before parsing so a repeated element replaces entries
                        // rather than appending them.
                        videoVisitInvitedGuests.clear();
                        XmlParserUtils.parseStringList(parser, next, videoVisitInvitedGuests, "VideoVisitInvitedGuests");
                        break;
                    case "feedbackquestionnairelinks":
                        feedbackQuestionnaireLinks.clear();
                        XmlParserUtils.parseStringList(parser, next, feedbackQuestionnaireLinks, "FeedbackQuestionnaireLinks");
                        break;
                    case "isclinicalinformationavailable":
                        setClinicalInformationAvailable(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "hasnotificationbeensent":
                        setNotificationSent(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "appointmentname":
                        appointmentName = parser.nextText();
                        break;
                    case "telehealthmode":
                        // No try block: non-numeric text throws out of parse, and an unmatched
                        // code stores a null mode.
                        setVisitMode(VisitMode.valueOf(Integer.valueOf(parser.nextText()).intValue()));
                        break;
                    case "questionnaires":
                        questionnaires.clear();
                        questionnaires.addAll(XmlParserUtils.parseList(parser, "Questionnaire", "Questionnaires", Questionnaire.class).getItems());
                        break;
                    case "hardwaretestfdiid":
                        hardwareTestFdiid = parser.nextText();
                        break;
                    case "evisit":
                        // A nil element leaves isEVisit and eVisit untouched; otherwise both are
                        // set together, which getTypeDisplay relies on.
                        if (!XmlParserUtils.isNil(parser)) {
                            isEVisit = true;
                            eVisit = EVisitParser.parse(parser, "evisit");
                        }
                        break;
                    case "componentappointments":
                        componentAppointments.clear();
                        // Nested appointments are parsed by this same method, so components can
                        // contain components of their own.
                        componentAppointments.addAll(XmlParserUtils.parseList(parser, "Appointment", "ComponentAppointments", Appointment.class).getItems());
                        break;
                    case "isinprogress":
                        isInProgress = Boolean.valueOf(parser.nextText());
                        break;
                    case "haspvg":
                        hasPvg = Boolean.valueOf(parser.nextText());
                        break;
                    case "orginfo":
                        // Fills the existing primary organization object in place, and the setter
                        // then stores that same object. The organization list itself changes only
                        // through orginfolist or the lazy seeding.
                        primaryOrganizationInfo.parse(parser, "orgInfo");
                        setPrimaryOrganizationInfo(primaryOrganizationInfo);
                        break;
                    case "islocationbasedarrivalallowed":
                        try {
                            // "true" gives YES and any other text gives NO.
                            setArrivalAllowedStatus(Boolean.valueOf(parser.nextText()).booleanValue() ? ArrivalAllowedStatus.YES
                                    : ArrivalAllowedStatus.NO);
                        } catch (NumberFormatException e) {
                            setArrivalAllowedStatus(ArrivalAllowedStatus.UNKNOWN);
                        }
                        break;
                    case "isonwaitlist":
                        isOnWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    case "candisplayduration":
                        canDisplayDuration = Boolean.valueOf(parser.nextText());
                        break;
                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(parser.nextText());
                        break;
                    case "isunverifiedondemandvideovisit":
                        isUnverifiedOnDemandVideoVisit = Boolean.valueOf(parser.nextText());
                        break;
                    // A single provider becomes the primary provider and the only entry in
                    // providers.
                    case "provider": {
                        Provider provider = new Provider(true);
                        provider.parse(parser, "provider");
                        setPrimaryProvider(provider);
                        providers.clear();
                        providers.add(provider);
                        break;
                    }
                    case "iscanceled":
                        setCanceled(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "earlystartduration":
                        try {
                            earlyStartDuration = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException e) {
                            earlyStartDuration = 0;
                        }
                        break;
                    case "patientinstruction":
                        // Instructions are stored after passing through StringUtil.sanitize.
                        setPatientInstructions(StringUtil.sanitize(parser.nextText()));
                        break;
                    case "hasexternaladmissionssecurity":
                        hasExternalAdmissionsSecurity = Boolean.valueOf(parser.nextText());
                        break;
                    case "echeckinstatus":
                        try {
                            // Unmatched codes and non-numeric text both give Unknown.
                            eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(parser.nextText()).intValue());
                        } catch (NumberFormatException e) {
                            eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    case "waitingroomfdiid":
                        waitingRoomFdiid = parser.nextText();
                        break;
                    case "numberofavailableappointments":
                        // No try block; non-numeric text throws out of parse.
                        numberOfAvailableAppointments = Integer.valueOf(parser.nextText());
                        break;
                    case "isinhomevisit":
                        isInHomeVisit = Boolean.valueOf(parser.nextText());
                        break;
                    case "hasexternalapptdetailssecurity":
                        hasExternalApptDetailsSecurity = Boolean.valueOf(parser.nextText());
                        break;
                    case "isceoptedin":
                        isCeOptedIn = Boolean.valueOf(parser.nextText());
                        break;
                    case "encryptedlvvid":
                        encryptedLvvid = String.valueOf(parser.nextText());
                        break;
                    case "isinfinite":
                        isInfinite = Boolean.valueOf(parser.nextText());
                        break;
                    case "ishovpreadmission":
                        isHovPreadmission = Boolean.valueOf(parser.nextText());
                        break;
                    case "echeckinwillberequired":
                        isEcheckInRequired = Boolean.valueOf(parser.nextText());
                        break;
                    case "canceldirectallowed":
                        setCanCancelDirect(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "avstype":
                        // Integer.parseInt throws on non-numeric text; unmatched codes give
                        // Unknown.
                        setAvsType(AvsType.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    case "patientnextstepinstructions":
                        setPatientNextStepInstructions(parser.nextText());
                        break;
                    case "providers":
                        providers.clear();
                        // An empty providers element still leaves one blank provider in the list,
                        // so the lazy primary-provider fallback finds an entry.
                        providers.addAll(XmlParserUtils.parseList(parser, "provider", "providers", Provider.class).getItems());
                        if (providers.size() == 0) {
                            providers.add(new Provider(true));
                        }
                        break;
                    case "detailedcomponentappointments":
                        componentAppointments.clear();
                        // Fills the same list as componentappointments, so whichever element comes
                        // later replaces the other's entries.
                        componentAppointments.addAll(XmlParserUtils.parseList(parser, "DetailedAppointment", "DetailedComponentAppointments",
                                Appointment.class).getItems());
                        break;
                    case "additionalactions":
                        additionalActions.clear();
                        XmlParserUtils.parseStringList(parser, next, additionalActions, "AdditionalActions");
                        break;
                    case "canaddtowaitlist":
                        canAddToWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    case "barcode":
                        // The element text is turned into raw bytes by ActivityUtils.decodeBytes.
                        barcode = ActivityUtils.decodeBytes(parser.nextText());
                        break;
                    case "procedurecount":
                        // A positive count here makes countProcedures return it without walking
                        // the surgical cases.
                        procedureCount = Integer.valueOf(parser.nextText());
                        break;
                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "primaryprocedurename":
                        primaryProcedureName = parser.nextText();
                        break;
                    case "canjoinvideovisit":
                        canJoinVideoVisit = Boolean.valueOf(parser.nextText());
                        break;
                    case "ispvglimitedtoencounter":
                        isPvgLimitedToEncounter = Boolean.valueOf(parser.nextText());
                        break;
                    case "referenceid":
                        setReferenceId(parser.nextText());
                        break;
                    case "isdxrappointment":
                        isDxrAppointment = Boolean.valueOf(parser.nextText());
                        break;
                    case "csn":
                        setEncounterCsn(parser.nextText());
                        break;
                    // The dat text is kept as is and compared by equals. The date and datetime
                    // elements both set dateTime through different parsers, and the later element
                    // wins.
                    case "dat":
                        setDateString(parser.nextText());
                        break;
                    case "date":
                        setDateTime(DateUtil.parseDateString(parser.nextText()));
                        break;
                    case "cases":
                        // Replaces the list object itself with the parsed items.
                        surgicalCases = XmlParserUtils.parseList(parser, "SurgicalCase", "Cases", SurgicalCase.class).getItems();
                        break;
                    case "copay":
                        // A nil copay leaves any existing copay in place.
                        if (!XmlParserUtils.isNil(parser)) {
                            Copay copay = new Copay();
                            copay.parse(parser, "copay");
                            this.copay = copay;
                        }
                        break;
                    case "fdiid":
                        fdiid = parser.nextText();
                        break;
                    case "cancelrequestallowed":
                        setCancelRequestAllowed(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "showpfiolink":
                        showPfioLink = Boolean.valueOf(parser.nextText());
                        break;
                    case "hasmoavs":
                        setHasMoAvs(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "hasmopvd":
                        hasMopvd = Boolean.valueOf(parser.nextText());
                        break;
                    case "orginfolist":
                        // Replaces the organization list contents; getPrimaryOrganizationInfo then
                        // returns the first parsed entry.
                        setOrganizationInfoList(XmlParserUtils.parseList(parser, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getItems());
                        break;
                    case "issurgery":
                        setSurgery(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "primaryprovider": {
                        Provider provider = new Provider(true);
                        // Sets only the primary provider and leaves providers as it is; a later
                        // provider element would overwrite both.
                        provider.parse(parser, "PrimaryProvider");
                        setPrimaryProvider(provider);
                        break;
                    }
                    case "isuserinitiatedarrivalallowed":
                        setUserInitiatedArrivalAllowed(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "leftwithoutseen":
                        setLeftWithoutSeen(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "arrivalwindowstartdatetime":
                        arrivalWindowStart = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalstatus":
                        try {
                            // Non-numeric text resets the status to DEFAULT.
                            arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(parser.nextText()));
                        } catch (NumberFormatException e) {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    case "arrivalwindowenddatetime":
                        arrivalWindowEnd = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "isnoshow":
                        setNoShow(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "arrivaladditionalactions":
                        // Rebuilds featureDetails and contextualFeatures from the parsed items.
                        setArrivalAdditionalActions(XmlParserUtils.parseList(parser, "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getItems());
                        break;
                    case "primarydepartment": {
                        Department department = new Department();
                        department.parse(parser, "PrimaryDepartment");
                        // Stored directly, so getPrimaryDepartment's lazy fallback does not apply
                        // once this element is present.
                        primaryDepartment = department;
                        break;
                    }
                    case "historyquestionnaires":
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(XmlParserUtils.parseList(parser, "HistoryQuestionnaire", "HistoryQuestionnaires",
                                HistoryQuestionnaire.class).getItems());
                        break;
                    case "echeckinsteps":
                        eCheckInSteps.clear();
                        eCheckInSteps.addAll(XmlParserUtils.parseList(parser, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getItems());
                        break;
                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "istimetbd":
                        isTimeTbd = Boolean.valueOf(parser.nextText());
                        break;
                    case "barcodekey":
                        barcodeKey = parser.nextText();
                        break;
                    case "cannotjoinreason":
                        // No try block: non-numeric text throws, while an unmatched number gives
                        // UNDEFINED.
                        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(parser.nextText()).intValue());
                        break;
                    case "hasexternalvisitsummarysecurity":
                        hasExternalVisitSummarySecurity = Boolean.valueOf(parser.nextText());
                        break;
                    case "isnotesonly":
                        setNotesOnly(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "cancelrequestsent":
                        setCancelRequestSent(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "canreschedule":
                        canReschedule = Boolean.valueOf(parser.nextText());
                        break;
                    case "isondemand":
                        isOnDemand = Boolean.valueOf(parser.nextText());
                        break;
                    case "waitlistentry":
                        if (!XmlParserUtils.isNil(parser)) {
                            WaitListEntry entry = new WaitListEntry();
                            entry.parse(parser, "WaitListEntry");
                            setWaitListEntry(entry);
                        }
                        break;
                    case "confirmstatus":
                        // Unrecognized text stores null.
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                        break;
                    case "haspdfsnapshot":
                        setHasPdfSnapshot(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "caninvitevideovisitguests":
                        canInviteVideoVisitGuests = Boolean.valueOf(parser.nextText());
                        break;
                    case "istimenull":
                        setTimeNull(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "depttimezone":
                        // Kept as an id string and turned into a TimeZone by getDepartmentTimeZone
                        // and getArrivalTimeZone.
                        setDepartmentTimeZone(parser.nextText());
                        break;
                    case "earlyarrivalreason":
                        // HTML is stripped from the reason before it is stored.
                        earlyArrivalReason = StringUtils.removeHtml(parser.nextText());
                        break;
                    case "isnotviewed":
                        setNotViewed(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "isresidentialmed":
                        isResidentialMed = Boolean.valueOf(parser.nextText());
                        break;
                    case "istelemedicine":
                        isTelemedicine = Boolean.valueOf(parser.nextText());
                        break;
                    case "visitcategory":
                        // parseInt throws on non-numeric text; unmatched codes become Unknown.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    case "areadditionalstepsrequired":
                        areAdditionalStepsRequired = Boolean.valueOf(parser.nextText());
                        break;
                    case "datetime":
                        setDateTime(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "isclinicalnoteavailable":
                        setClinicalNoteAvailable(Boolean.valueOf(parser.nextText()).booleanValue());
                        break;
                    case "visittype":
                        // Delegates so the element's namespace can decide how the category is
                        // read.
                        parseVisitType(parser);
                        break;
                    case "location":
                        // Parsed into the existing location object, which is why that object is
                        // created when the field is initialized.
                        location.parse(parser, "location");
                        break;
                    case "paymentwillberequired":
                        isPaymentWillBeRequired = Boolean.valueOf(parser.nextText());
                        break;
                    case "ticketid":
                        ticketId = parser.nextText();
                        break;
                    case "selfarrivalmechanism":
                        // No try block; non-numeric text throws out of parse.
                        setSelfArrivalMechanism(Integer.valueOf(parser.nextText()).intValue());
                        break;
                    case "htmlpatientinstructions":
                        setHtmlPatientInstructions(parser.nextText());
                        break;
                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.valueOf(parser.nextText());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setHasExternalVisitSummarySecurity(boolean hasExternalVisitSummarySecurity) {
        this.hasExternalVisitSummarySecurity = hasExternalVisitSummarySecurity;
    }

    public void setReferenceId(String id) {
        referenceId = id;
    }

    public void setVisitMode(VisitMode mode) {
        visitMode = mode;
    }

    public void setHasPdfSnapshot(boolean hasPdfSnapshot) {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    public void setWaitListEntry(WaitListEntry entry) {
        this.waitListEntry = entry;
    }

    public void setVisitCategory(VisitCategory category) {
        visitCategory = category;
    }

    public boolean areAdditionalStepsRequired() {
        return areAdditionalStepsRequired;
    }

    public void setArrivalAllowedStatus(ArrivalAllowedStatus status) {
        this.arrivalAllowedStatus = status;
    }

    /**
     * Copies the actions into featureDetails, then rebuilds contextualFeatures with one
     * CustomFeature per entry, each created with true and typed CONTEXTUAL_FDI. The two lists stay
     * index-aligned.
     */
    public void setArrivalAdditionalActions(List actions) {
        featureDetails.clear();
        featureDetails.addAll(actions);
        contextualFeatures.clear();
        for (FeatureDetails details : (List<FeatureDetails>) getFeatureDetails()) {
            CustomFeature feature = CustomFeature.create(details, true);
            feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            contextualFeatures.add(feature);
        }
    }

    public void setSelfArrivalMechanism(int mechanism) {
        this.selfArrivalMechanism = mechanism;
    }

    public void setJustScheduledDetails(JustScheduledDetails details) {
        justScheduledDetails = details;
    }

    /**
     * The parcel holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    private String patientNextStepInstructions;
    @SuppressWarnings("unused")
    private int selfArrivalMechanism;
    private JustScheduledDetails justScheduledDetails;
    @SuppressWarnings("unused")
    private int numberOfAvailableAppointments;
    @SuppressWarnings("unused")
    private String appointmentName;
    @SuppressWarnings("unused")
    private String ticketId;
    @SuppressWarnings("unused")
    private String encryptedLvvid;
    /**
     * Set only from the caninvitevideovisitguests element.
     */
    private boolean canInviteVideoVisitGuests;
    private boolean isTimeNull;
    private boolean canCancelRequestAllowed;
    private boolean canCancelDirect;
    private boolean isCancelRequestSent;
    private boolean isClinicalInformationAvailable;
    @SuppressWarnings("unused")
    private boolean isTelemedicine;
    @SuppressWarnings("unused")
    private boolean canJoinVideoVisit;
    private boolean isTimeTbd;
    @SuppressWarnings("unused")
    private boolean canAddToWaitList;
    @SuppressWarnings("unused")
    private boolean hasPdfSnapshot;
    @SuppressWarnings("unused")
    private boolean canDisplayDuration;
    @SuppressWarnings("unused")
    private boolean isOnWaitList;
    private boolean areAdditionalStepsRequired;
    @SuppressWarnings("unused")
    private boolean canReschedule;
    @SuppressWarnings("unused")
    private boolean hasDepartmentAccess;
    @SuppressWarnings("unused")
    private boolean hasPvg;
    @SuppressWarnings("unused")
    private boolean isInHomeVisit;
    @SuppressWarnings("unused")
    private boolean isOnDemand;
    @SuppressWarnings("unused")
    private boolean isNotViewed;
    private boolean isCanceled;
    @SuppressWarnings("unused")
    private boolean isNoShow;
    @SuppressWarnings("unused")
    private boolean isLeftWithoutSeen;
    private boolean isDxrAppointment;
    private boolean isClinicalNoteAvailable;
    @SuppressWarnings("unused")
    private boolean isEVisit;
    private boolean showOnlyArrivalTime;
    private boolean isUserInitiatedArrivalAllowed;
    private boolean hasNotificationSent;
    @SuppressWarnings("unused")
    private boolean isHovPreadmission;
    private boolean shouldHideVisitTime;
    private boolean isUnverifiedOnDemandVideoVisit;
    private boolean isInProgress;
    private boolean isNotesOnly;
    @SuppressWarnings("unused")
    private boolean isResidentialMed;
    @SuppressWarnings("unused")
    private boolean hasMopvd;
    private boolean hasExternalApptDetailsSecurity;
    private boolean hasExternalVisitSummarySecurity;
    private boolean hasExternalAdmissionsSecurity;
    @SuppressWarnings("unused")
    private boolean isInfinite;
    private boolean isEcheckInRequired;
    private boolean isPaymentWillBeRequired;
    @SuppressWarnings("unused")
    private boolean showPfioLink;
    @SuppressWarnings("unused")
    private boolean isCeOptedIn;
    @SuppressWarnings("unused")
    private boolean isPvgLimitedToEncounter;
    /**
     * Appointment start, from the date or datetime element; parcelled as epoch milliseconds.
     */
    private Date dateTime;
    private Date dischargeDate;
    private Copay copay;
    /**
     * Zone id text; a null or empty value makes the time-zone getters fall back to the department
     * or device zone.
     */
    private String departmentTimeZone;
    private WaitListEntry waitListEntry;
    private Date arrivalDateTime;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;
    private Date queueJoinTime;
    /**
     * 0 when the duration element is absent or not numeric.
     */
    private int durationMinutes;
    private String earlyArrivalReason;
    private String barcodeKey;
    private String fdiid;
    private String waitingRoomFdiid;
    private String hardwareTestFdiid;
    private int earlyStartDuration;
    private String referenceId;
    private EVisit eVisit;
    /**
     * Raw date text from the dat element; equals compares it when either side lacks a CSN.
     */
    private String dateString;
    private String surgeryTimeOfDay;
    /**
     * -1 from the default constructor; parse stores 0 for non-numeric text.
     */
    private int vendorId;
    /**
     * Null when getEnum meets unrecognized text or when no status was set.
     */
    private AppointmentConfirmStatus confirmStatus;
    /**
     * Primary identity used by equals when both sides have one.
     */
    private String encounterCsn;

    /**
     * Created by the default constructor and filled in place by parseVisitType; on the Parcel path
     * it is the object read from the parcel.
     */
    private final Category category;
    private Provider primaryProvider;
    private Department primaryDepartment;

    private String videoHardwareTestId;
    private String htmlPatientInstructions;
}
