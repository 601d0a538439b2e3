/*
 * A care-team provider model that Gson builds from JSON and that Android passes between components
 * as a Parcelable. It holds roles, specialties, departments and capability flags. It also holds
 * three maps from organization to provider ID, one each for messaging, direct scheduling and
 * appointment requests. Each "allowed" check counts a non-empty map as permission and otherwise
 * falls back to its flag. The organization and provider-ID getters take the first map entry, or
 * else the base provider's own organization and ID. withDirectSchedule and withMessage copy the
 * provider and rewrite its ID and organizations for one action. getSortOptions builds locale-aware
 * comparators for the care-team list.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both a sortable list item and the provider handed to the appointment and messaging
 * components, so several interface getters map onto the action-specific data below.
 */
public class OutpatientProvider extends BaseParcelableProvider implements Sortable, IAppointmentComponentAPI.IAppointmentProvider,IMessagingComponentAPI.IMessageProvider {

    /**
     * Scanned in order by getRoleLabel, getPcpType and isPcp; getSpecialty looks only at the first
     * role.
     */
    @SerializedName("ProviderRoles")
    private final RoleInfo[] _roles;

    @SerializedName("Specialties")
    private final SpecialtyInfo[] _specialties;

    @SerializedName("Departments")
    private final Department[] _departments;

    @SerializedName("CanMessage")
    private final boolean _canMessage;

    @SerializedName("CanRequestAppointment")
    private final boolean _canRequestAppointment;

    @SerializedName("IsNewSchedulingEnabled")
    private final boolean _isNewSchedulingEnabled;

    @SerializedName("HasNoProviderRecord")
    private final boolean _hasNoProviderRecord;

    @SerializedName("CanDirectSchedule")
    private final boolean _canDirectSchedule;

    @SerializedName("CanViewProviderDetails")
    private final boolean _canViewProviderDetails;

    @SerializedName("CanHideProvider")
    private final boolean _canHideProvider;

    /**
     * Not final because setProviderCareTeamStatus can change it after parsing; a null value counts
     * as not hidden in isHidden.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    /**
     * The adapter turns the JSON list into a map keyed by organization. The empty default matters
     * twice: a non-empty map grants messaging regardless of the flag, and the Parcel constructor
     * reads entries into this instance.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;

    /**
     * Assigned by getSortOptions and read lazily by the comparators it returns, so a later call
     * replaces the collator those earlier comparators use. The copy constructor and the parcel
     * code do not carry it.
     */
    private Collator collator;

    /**
     * Shallow copy: the arrays and the three maps are shared with the source, so the with...
     * methods must only call setters on the copy, never mutate these collections.
     */
    private OutpatientProvider(OutpatientProvider otherProvider) {
        super(otherProvider);
        _roles = otherProvider._roles;
        _specialties = otherProvider._specialties;
        _departments = otherProvider._departments;
        _canMessage = otherProvider._canMessage;
        _canRequestAppointment = otherProvider._canRequestAppointment;
        _isNewSchedulingEnabled = otherProvider._isNewSchedulingEnabled;
        _hasNoProviderRecord = otherProvider._hasNoProviderRecord;
        _canDirectSchedule = otherProvider._canDirectSchedule;
        _canViewProviderDetails = otherProvider._canViewProviderDetails;
        _canHideProvider = otherProvider._canHideProvider;
        _providerCareTeamStatus = otherProvider._providerCareTeamStatus;
        _messageOrgsWithProvIDs = otherProvider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = otherProvider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = otherProvider._requestAppointmentOrgsWithProvIDs;
        _hasAccessToCommCenter = otherProvider._hasAccessToCommCenter;
    }

    /**
     * Returns four options in menu order: relevance, name, role, specialty. Each comparator casts
     * its arguments to Sortable, so the list being sorted must hold only Sortable items.
     */
    @Override
    public ArrayList<Sorting.SortOption> getSortOptions(final Context context) {

        ArrayList<Sorting.SortOption> options = new ArrayList<>();

        // One collator for the current locale, shared by all the comparators below.
        collator = Collator.getInstance(LocaleUtil.currentPELocale().toLocale());

        // Canonical decomposition so that accented characters compare consistently.
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

        // Secondary strength: accents affect the order, case does not.
        collator.setStrength(Collator.SECONDARY);

        // The relevance comparator calls every pair equal, so a stable sort such as
        // Collections.sort leaves the list in the order it arrived.
        options.add(
                new Sorting.SortOption(
                        R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                        context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                        new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return 0;
                            }
                        }
                )
        );

        options.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator() {
                    @Override
                    public int compare(Object s1, Object s2) {
                        return collator.compare(((Sortable) s1).getName(), ((Sortable) s2).getName());
                    }
                }
        ));

        // Providers with a role label sort before those without; ties on the label fall back to
        // the name.
        options.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        String s1 = ((Sortable)o1).getRoleLabel(context);
                        String s2 = ((Sortable)o2).getRoleLabel(context);

                        // Example: labels "PCP" and "" give -1, so the labelled provider comes
                        // first; "" and "PCP" give 1.
                        if(!StringUtils.isNullOrWhiteSpace(s1) && StringUtils.isNullOrWhiteSpace(s2)) {
                            return -1;
                        } else if(StringUtils.isNullOrWhiteSpace(s1) && !StringUtils.isNullOrWhiteSpace(s2)) {
                            return 1;
                        } else {
                            // With secondary strength, "Cardiology" and "cardiology" compare
                            // equal, so such pairs drop through to the name comparison.
                            int roleResult = collator.compare(s1, s2);

                            if(roleResult != 0) {
                                return roleResult;
                            } else {
                                return collator.compare(((Sortable) o1).getName(), ((Sortable) o2).getName());
                            }
                        }
                    }
                }
        ));

        // Same blank-last rule as the role option but on getSpecialty, which only
        // OutpatientProvider offers.
        options.add(new Sorting.SortOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Any other Sortable mix skips the specialty step and is ordered purely by
                        // name.
                        if (o1 instanceof OutpatientProvider && o2 instanceof OutpatientProvider) {
                            OutpatientProvider op1 = (OutpatientProvider) o1;
                            OutpatientProvider op2 = (OutpatientProvider) o2;

                            String s1 = op1.getSpecialty();
                            String s2 = op2.getSpecialty();

                            if(!StringUtils.isNullOrWhiteSpace(s1) && StringUtils.isNullOrWhiteSpace(s2)) {
                                return -1;
                            } else if(StringUtils.isNullOrWhiteSpace(s1) && !StringUtils.isNullOrWhiteSpace(s2)) {
                                return 1;
                            } else {
                                int specialtyResult = collator.compare(s1, s2);

                                if(specialtyResult != 0) {
                                    return specialtyResult;
                                } else {
                                    return collator.compare(op1.getName(), op2.getName());
                                }
                            }
                        }

                        return collator.compare(((Sortable) o1).getName(), ((Sortable) o2).getName());
                    }
                }
        ));

        return options;
    }

    /**
     * Walks the roles in order. A role whose PCP type ID is "1" yields the localized PCP label.
     * Otherwise its relationship name is used, then its PCP type name. A role with none of these
     * is skipped in favour of the next. Example: one role with a blank relationship and PCP type
     * ID "2" named "Primary" returns "Primary". The result is "" when nothing matches.
     */
    @Override
    public String getRoleLabel(Context context) {
        if (_roles != null) {
            for (RoleInfo role : _roles) {
                if (role._pcpType != null && role._pcpType._id != null && role._pcpType._id.equals("1")) {
                    return context.getResources().getString(R.string.wp_care_team_roles_pcp);
                }
                if (role._relationship != null && !StringUtils.isNullOrWhiteSpace(role._relationship._name)) {
                    return role._relationship._name;
                } else if (role._pcpType != null && !StringUtils.isNullOrWhiteSpace(role._pcpType._name)) {
                    return role._pcpType._name;
                }
            }
        }
        return "";
    }

    /**
     * Raw server flag only; isDirectScheduleAllowed also counts the organization map.
     */
    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    /**
     * Example: flag false but one organization in the direct-schedule map gives true; an empty or
     * null map leaves the answer to the flag.
     */
    public boolean isDirectScheduleAllowed() {
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        } else {
            return _canDirectSchedule;
        }
    }

    public boolean isMessageAllowed() {
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }
        else {
            return _canMessage;
        }
    }

    public boolean isRequestAppointmentAllowed(){
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }
        else {
            return _canRequestAppointment;
        }
    }

    public boolean canHideProvider() {
        return _canHideProvider;
    }

    @Override
    public String getId() {
        return getProviderID();
    }

    /**
     * Picks the organization in priority order: direct scheduling, then appointment request, then
     * the base organization. A null result is replaced with an empty OrganizationInfo so the
     * getters below cannot hit a null reference.
     */
    @Override
    public PEOrganizationInfo getPEOrganization() {
        OrganizationInfo organizationInfo;
        if(isDirectScheduleAllowed()){
            organizationInfo = getDirectScheduleOrganization();
        } else if (isRequestAppointmentAllowed()){
            organizationInfo = getRequestAppointmentOrganization();
        } else {
            organizationInfo = getOrganization();
        }
        if(organizationInfo == null){
            organizationInfo = new OrganizationInfo();
        }
        return new PEOrganizationInfo(organizationInfo.getOrganizationID(), organizationInfo.getOrganizationName(),
                organizationInfo.getLogoUrl(), organizationInfo.getLinkStatus(),  organizationInfo.isExternal());
    }

    /**
     * Messaging counterpart of getPEOrganization, with no scheduling paths considered.
     */
    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo organizationInfo;
        if(isMessageAllowed()){
            organizationInfo = getMessageOrganization();
        } else {
            organizationInfo = getOrganization();
        }
        if(organizationInfo == null){
            organizationInfo = new OrganizationInfo();
        }

        return new PEOrganizationInfo(organizationInfo.getOrganizationID(), organizationInfo.getOrganizationName(),
                organizationInfo.getLogoUrl(), organizationInfo.getLinkStatus(), organizationInfo.isExternal());
    }

    /**
     * Returns the ID of the first role that has a PCP type ID, even when that ID is not "1"; isPcp
     * instead checks all roles for "1".
     */
    @Override
    public String getPcpType() {
        if (_roles == null) {
            return "";
        }
        for (RoleInfo role : _roles) {
            if (role._pcpType != null && role._pcpType._id != null) {
                return role._pcpType._id;
            }
        }

        return "";
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    public boolean canViewProviderDetails() {
        return _canViewProviderDetails;
    }

    /**
     * When direct scheduling is not allowed, returns an empty OrganizationInfo rather than null.
     * With map entries it returns the first key in the map's iteration order, which
     * getDirectScheduleProviderId pairs with the value from that same first entry.
     */
    public OrganizationInfo getDirectScheduleOrganization() {
        if (!isDirectScheduleAllowed()) {
            return new OrganizationInfo();
        }
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * True when any role, not just the first, has PCP type ID "1"; a null role array gives false.
     */
    @Override
    public boolean isPcp(){
        if(_roles == null)
        {
            return false;
        }
        for (RoleInfo role : _roles) {
            if (role._pcpType != null && role._pcpType._id != null) {
                if (role._pcpType._id.equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rules as getDirectScheduleOrganization, applied to the messaging map and
     * isMessageAllowed.
     */
    public OrganizationInfo getMessageOrganization() {
        if (!isMessageAllowed()) {
            return new OrganizationInfo();
        }
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Same rules as getDirectScheduleOrganization, applied to the appointment-request map and
     * isRequestAppointmentAllowed.
     */
    public OrganizationInfo getRequestAppointmentOrganization() {
        if(!isRequestAppointmentAllowed()){
            return new OrganizationInfo();
        }
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0){
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Returns null rather than an empty string when not allowed. Otherwise it returns the value of
     * the first map entry, so while the map is unchanged the ID matches the key from
     * getDirectScheduleOrganization. With an empty map it returns the base provider ID.
     */
    public String getDirectScheduleProviderId() {
        if(!isDirectScheduleAllowed()) {
            return null;
        }
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    /**
     * Messaging counterpart of getDirectScheduleProviderId; withMessage relies on it without first
     * checking isMessageAllowed.
     */
    public String getMessageProviderId() {
        if(!isMessageAllowed()) {
            return null;
        }
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    /**
     * Appointment-request counterpart of getDirectScheduleProviderId, used by withDirectSchedule
     * when direct scheduling is not allowed.
     */
    public String getRequestAppointmentProviderId() {
        if(!isRequestAppointmentAllowed()){
            return null;
        }
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0){
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    public ProviderCareTeamStatus getProviderCareTeamStatus() {
        return _providerCareTeamStatus;
    }

    /**
     * Tries three sources in order and skips blank names: the first role's specialty, then the
     * first listed specialty, then the first department's specialty. Returns "" when all fail, so
     * the specialty sort puts such providers last.
     */
    public String getSpecialty() {
        if (_roles != null && _roles.length > 0 && _roles[0]._specialty != null && !StringUtils.isNullOrWhiteSpace(_roles[0]._specialty._name)) {
            return _roles[0]._specialty._name;
        }
        if (_specialties != null && _specialties.length > 0 && !StringUtils.isNullOrWhiteSpace(_specialties[0]._name)) {
            return _specialties[0]._name;
        }
        if (_departments != null && _departments.length > 0 && _departments[0]._specialty != null && !StringUtils.isNullOrWhiteSpace(_departments[0]._specialty._name)) {
            return _departments[0]._specialty._name;
        }
        return "";
    }

    /**
     * @return the HasAccessToCommCenter field
     */
    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }


    public boolean hasNoProviderRecord() {
        return _hasNoProviderRecord;
    }

    /**
     * Returns a new Outpatient Provider with the direct schedule configuration, or the request
     * appointment configuration when direct scheduling is not allowed
     * @return The new Outpatient Provider with the scheduling configuration
     */
    public OutpatientProvider withDirectSchedule() {
        OutpatientProvider newProvider = new OutpatientProvider(this);
        // The checks run on the copy, which shares the source's maps and flags, so they give the
        // same answer as on the original. When neither action is allowed, the copy is returned
        // with its ID and organizations unchanged.
        if (newProvider.isDirectScheduleAllowed()) {
            // The provider ID is read before it is overwritten, so the getId fallback still sees
            // the original ID. Likewise the getOrganization fallback below still sees the original
            // organizations.
            newProvider.setProviderId(newProvider.getDirectScheduleProviderId());
            newProvider.setOrganizations(new OrganizationInfo[]{newProvider.getDirectScheduleOrganization()});
        } else if (newProvider.isRequestAppointmentAllowed()) {
            newProvider.setProviderId(newProvider.getRequestAppointmentProviderId());
            newProvider.setOrganizations(new OrganizationInfo[]{newProvider.getRequestAppointmentOrganization()});
        }
        return newProvider;
    }

    /**
     * Returns a new Outpatient provider with the message configuration
     * @return The new Outpatient Provider with message configuration
     */
    public OutpatientProvider withMessage() {
        // No permission check here: when messaging is not allowed, the copy gets a null provider
        // ID and a single empty OrganizationInfo.
        OutpatientProvider newProvider = new OutpatientProvider(this);
        newProvider.setProviderId(newProvider.getMessageProviderId());
        newProvider.setOrganizations(new OrganizationInfo[]{newProvider.getMessageOrganization()});
        return newProvider;
    }

    /**
     * Looks at the base organization only, not at any organization chosen for messaging or
     * scheduling.
     */
    public boolean isExternalOrganization() {
        OrganizationInfo orgInfo = getOrganization();
        return orgInfo.isExternal();
    }

    public boolean isHidden() {
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    /**
     * Returns whether the organization associated with the provider has enabled new scheduling.
     *
     * @return the new scheduling enabled indicator.
     */
    public boolean isNewSchedulingEnabled() {
       return _isNewSchedulingEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor field for field, starting with the
     * base class data; reordering either side corrupts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(_roles, flags);
        dest.writeTypedArray(_specialties, flags);
        dest.writeTypedArray(_departments,flags);
        dest.writeByte((byte)(_canMessage ? 1 : 0));
        dest.writeByte((byte)(_canRequestAppointment ? 1 : 0));
        dest.writeByte((byte)(_isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte)(_hasNoProviderRecord ? 1 : 0));
        dest.writeByte((byte)(_canDirectSchedule ? 1 : 0));
        dest.writeByte((byte)(_canViewProviderDetails ? 1 : 0));
        dest.writeByte((byte)(_canHideProvider ? 1 : 0));
        // A null status is written as NoStatus and read back through fromValue, so null does not
        // survive a round trip.
        ProviderCareTeamStatus status = _providerCareTeamStatus == null ? ProviderCareTeamStatus.NoStatus : _providerCareTeamStatus;
        // The status value is narrowed to a byte, so only values within the byte range come back
        // unchanged.
        dest.writeByte((byte)(status.getValue()));
        dest.writeByte((byte)(_hasAccessToCommCenter ? 1 : 0));
        // The three maps go last, in the order messaging, direct schedule, request appointment,
        // matching the readMap calls.
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    public void setProviderCareTeamStatus(ProviderCareTeamStatus status) {
        this._providerCareTeamStatus = status;
    }

    /**
     * Field initializers run after super(in) and before this body, so the three maps already exist
     * as empty maps when readMap fills them.
     */
    private OutpatientProvider(Parcel in) {
        super(in);
        _roles = in.createTypedArray(RoleInfo.CREATOR);
        _specialties = in.createTypedArray(SpecialtyInfo.CREATOR);
        _departments = in.createTypedArray(Department.CREATOR);
        _canMessage = in.readByte() != 0x00;
        _canRequestAppointment = in.readByte() != 0x00;
        _isNewSchedulingEnabled = in.readByte() != 0x00;
        _hasNoProviderRecord = in.readByte() != 0x00;
        _canDirectSchedule = in.readByte() != 0x00;
        _canViewProviderDetails = in.readByte() != 0x00;
        _canHideProvider = in.readByte() != 0x00;
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        _hasAccessToCommCenter = in.readByte() != 0x00;
        // OrganizationInfo's class loader is passed so the map keys can be rebuilt as that type.
        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild providers and arrays of providers from a Parcel via the private
     * constructor.
     */
    public static final Creator<OutpatientProvider> CREATOR = new Creator<OutpatientProvider>() {
        @Override
        public OutpatientProvider createFromParcel(Parcel in) {
            return new OutpatientProvider(in);
        }

        @Override
        public OutpatientProvider[] newArray(int size) {
            return new OutpatientProvider[size];
        }
    };

    /**
     * Shared base for the named lookup values: _id comes from JSON "Value" and _name from "Name".
     * In a parcel the ID precedes the name in both directions.
     */
    private static abstract class Category implements Parcelable {
        @SerializedName("Name")
        final String _name;

        @SerializedName("Value")
        final String _id;

        private Category(final Parcel in) {
            _id = in.readString();
            _name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
        }

    }

    /**
     * Any of the three parts may be absent; writeParcelable writes a null marker, and
     * readParcelable returns null for it. This is why every role lookup above null-checks each
     * part.
     */
    private static class RoleInfo implements Parcelable {
        @SerializedName("Relationship")
        private final RelationshipInfo _relationship;

        @SerializedName("PCPType")
        private final PcpTypeInfo _pcpType;

        @SerializedName("Specialty")
        private final SpecialtyInfo _specialty;

        /**
         * Reads relationship, PCP type and specialty in the same order writeToParcel writes them.
         */
        private RoleInfo(final Parcel in) {
            _relationship = in.readParcelable(RelationshipInfo.class.getClassLoader());
            _pcpType = in.readParcelable(PcpTypeInfo.class.getClassLoader());
            _specialty = in.readParcelable(SpecialtyInfo.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeParcelable(_relationship, flags);
            dest.writeParcelable(_pcpType, flags);
            dest.writeParcelable(_specialty, flags);
        }

        public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
            @Override
            public RoleInfo createFromParcel(final Parcel in) {
                return new RoleInfo(in);
            }

            @Override
            public RoleInfo[] newArray(final int size) {
                return new RoleInfo[size];
            }
        };
    }

    /**
     * A department's specialty is the third fallback in getSpecialty.
     */
    private static class Department implements Parcelable {
        @SerializedName("Specialty")
        private final SpecialtyInfo _specialty;

        @SerializedName("Name")
        private final String _name;

        @SerializedName("ID")
        private final String _id;

        /**
         * Reads ID, name, then specialty, matching writeToParcel.
         */
        private Department(final Parcel in) {
            _id = in.readString();
            _name = in.readString();
            _specialty = in.readParcelable(Department.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
            dest.writeParcelable(_specialty, flags);
        }

        public static final Creator<Department> CREATOR = new Creator<Department>() {
            @Override
            public Department createFromParcel(final Parcel in) {
                return new Department(in);
            }

            @Override
            public Department[] newArray(final int size) {
                return new Department[size];
            }
        };
    }

    /**
     * Used for the top-level specialty list and for role and department specialties; only _name is
     * read by getSpecialty.
     */
    private static class SpecialtyInfo extends Category {

        private SpecialtyInfo(final Parcel in) {
            super(in);
        }

        public static final Creator<SpecialtyInfo> CREATOR = new Creator<SpecialtyInfo>() {
            @Override
            public SpecialtyInfo createFromParcel(final Parcel in) {
                return new SpecialtyInfo(in);
            }

            @Override
            public SpecialtyInfo[] newArray(final int size) {
                return new SpecialtyInfo[size];
            }
        };
    }

    /**
     * Its _name is the preferred role label in getRoleLabel.
     */
    private static class RelationshipInfo extends Category {

        private RelationshipInfo(final Parcel in) {
            super(in);
        }

        public static final Creator<RelationshipInfo> CREATOR = new Creator<RelationshipInfo>() {
            @Override
            public RelationshipInfo createFromParcel(final Parcel in) {
                return new RelationshipInfo(in);
            }

            @Override
            public RelationshipInfo[] newArray(final int size) {
                return new RelationshipInfo[size];
            }
        };
    }

    /**
     * Its _id "1" marks a PCP in isPcp and getRoleLabel, and getPcpType returns the ID as is.
     */
    private static class PcpTypeInfo extends Category {

        private PcpTypeInfo(final Parcel in) {
            super(in);
        }

        public static final Creator<PcpTypeInfo> CREATOR = new Creator<PcpTypeInfo>() {
            @Override
            public PcpTypeInfo createFromParcel(final Parcel in) {
                return new PcpTypeInfo(in);
            }

            @Override
            public PcpTypeInfo[] newArray(final int size) {
                return new PcpTypeInfo[size];
            }
        };
    }

    /**
     * Constant false: this provider's ID is reported as not encrypted.
     */
    @Override
    public boolean isIdEncrypted() {
        return false;
    }

    /**
     * Always null, so consumers get no out-of-contact end date from this provider.
     */
    @Override
    public Date getOutOfContactEndDate() {
        return null;
    }

    /**
     * Constant false, as with isIdEncrypted.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }
}
