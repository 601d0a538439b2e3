/*
 * Holds one care provider's details and works out which organization and which provider ID to use
 * for direct scheduling, appointment requests and messaging. A Provider is filled in one of four
 * ways: from XML through parseXml, from JSON through the Gson field annotations, from a Parcel, or
 * from one of the constructors. Each of the three actions is on when its
 * organization-to-provider-ID map has entries or when its boolean flag is set. The first map entry
 * supplies the organization and ID. Without map entries, the first entry of _orgInfo and the plain
 * id are used. copyForDirectSchedule and copyForMessage return copies whose id and organization
 * list are narrowed to the chosen action. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package epic.mychart.android.library.sharedmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.clinical.RoleInfo;
import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for an individual provider.
 */
public class Provider implements IParcelable, IXmlParsable, Comparable<Provider>, IWPProvider, IProviderImageDataSource, IAppointmentComponentAPI.IAppointmentProvider {
    /**
     * Maps the numeric provider type code from the "type" XML tag to a constant. Only
     * setProviderType uses it.
     */
    private enum ProviderType {
        /** Error case */
        ERROR(-1),

        /** Unknown case */
        UNKNOWN(0),

        /** Normal provider */
        PROVIDER(1),

        /** Resource */
        RESOURCE(2),

        /** Class */
        CLASS(3);

        //Fields
        private int value;

        //Methods
        ProviderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants in declaration order. A code with no match gives ERROR rather than
         * null, so 2 gives RESOURCE and 7 gives ERROR.
         */
        public static ProviderType valueOf(int value) {
            for (ProviderType providerType : ProviderType.values()) {
                if (providerType.getValue() == value) {
                    return providerType;
                }
            }
            return ProviderType.ERROR;
        }
    }

    //Fields
    private final ArrayList departmentIds = new ArrayList();
    /**
     * Used by getDepartmentDisplayName when the department object has no display name. parseXml
     * strips HTML from it as it is set.
     */
    private String departmentName = "";
    /**
     * Set from the "waittimeseconds" tag. It becomes 0 when that text is not a valid integer.
     */
    private int waitTimeSeconds;
    /**
     * When true, getName strips HTML from _name on every call. The stored value keeps its markup.
     */
    private boolean nameIsHtml = false;
    private boolean canRequestCustomAppointment;
    private boolean hasNoProviderRecord;
    /**
     * The names in the SerializedName annotations are the JSON keys Gson uses. Fields without an
     * annotation are matched by their own names.
     */
    @SerializedName("IsNewSchedulingEnabled")
    private boolean _isNewSchedulingEnabled = false;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;
    private boolean idEncrypted = false;

    /**
     * The provider's identity for equals, hashCode and compareTo. setOrgProviderId replaces it in
     * the copies made for scheduling or messaging.
     */
    @SerializedName("ObjectID")
    private String _id = "";
    private boolean pcp;
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule = false;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment = false;
    @SerializedName("CanMessage")
    private boolean _canMessage = false;
    /**
     * Stays null until a "type" tag is parsed. It is not written to or read from a Parcel, so it
     * is lost on a Parcel round trip.
     */
    private ProviderType providerType;
    private final ArrayList languages = new ArrayList(1);
    @SerializedName("Name")
    private String _name = "";
    @SerializedName("PhotoURL")
    private String _photoUrl = "";
    /**
     * Final and created by every constructor except the copy and Parcel ones. parseXml fills it in
     * place. The copy constructor shares the same instance rather than copying it.
     */
    private final Category sex;

    @SerializedName("Specialties")
    private final ArrayList<Category> _specialties = new ArrayList<>(1);
    private String phone = "";
    private String pcpType = "";
    private String outOfContactEndDate = "";
    private String address = "";
    /**
     * Like sex, it is filled in place by parseXml and shared by reference with copies made through
     * the copy constructor.
     */
    private final Department department;
    /**
     * When non-empty, it takes precedence over _photoUrl in getPhotoUrl and therefore in
     * getImageURL. Both values are kept and parcelled separately.
     */
    private String imageUrlOverride;
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();
    private List schedulableVisitTypes = new ArrayList();
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();
    private String infoBlurbUrl = "";
    private String webPageUrl = "";
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasProviderImageOnBlob;

    /**
     * Its first element is the fallback organization that getOrganization returns. The list is
     * final, so setOrgInfo replaces its contents instead of the list.
     */
    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;
    /**
     * Maps each organization to the provider ID to use there. Gson builds it through
     * GsonUtil.ListToMapAdapter, and parseXml builds it through parseOrgProviderIdMap. A non-empty
     * map turns the matching action on whatever its boolean flag says.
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

    /**
     * Rebuilds a Provider through the Parcel constructor, so that constructor must read fields in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel source) {
            return new Provider(source);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    //Constructors
    public Provider() {
        // Creates empty sex and department objects so parseXml can fill them in place. Without
        // them, the "sex" and "department" tags would hit null.
        sex = new Category();
        department = new Department();
    }

    public Provider(boolean nameIsHtml) {
        // Chained so the final sex and department objects still exist before the flag is set.
        this();
        this.nameIsHtml = nameIsHtml;
    }

    /**
     * Create new Provider from individual values.
     */
    public Provider(String providerId, String providerName, String photoUrl, String imageUrlOverride, String outOfContactEndDate, boolean canMessage, boolean nameIsHtml, boolean imageOnBlob, boolean pcp, String pcpType, boolean externalOrganization, String specialtyName, String roleName, boolean isEncrypted) {
        // Builds a provider from flat values. The external flag becomes a single OrganizationInfo,
        // and the specialty and role names become a single RoleInfo.
        sex = new Category();
        department = new Department();
        setId(providerId);
        setName(providerName);
        setPhotoUrl(photoUrl);
        this.imageUrlOverride = imageUrlOverride;
        setOutOfContactEndDate(outOfContactEndDate);
        _canMessage = canMessage;
        this.nameIsHtml = nameIsHtml;
        _hasProviderImageOnBlob = imageOnBlob;
        this.pcp = pcp;
        setPcpType(pcpType);

        // Clearing before adding leaves _orgInfo with exactly this one organization.
        OrganizationInfo organizationInfo = new OrganizationInfo(externalOrganization);
        _orgInfo.clear();
        _orgInfo.add(organizationInfo);

        Category category = new Category();
        category.setName(specialtyName);

        Category roleCategory = new Category();
        roleCategory.setName(roleName);

        // Replaces any roles, leaving a one-entry role list built from the two named categories.
        RoleInfo roleInfo = new RoleInfo(category, roleCategory);
        _providerRoles.clear();
        _providerRoles.add(roleInfo);

        setIdEncrypted(isEncrypted);
    }

    /**
     * Special Provider constructor used to create Providers from IWPProvider entries.
     */
    public Provider(IWPProvider provider) {
        // Converts another IWPProvider. The end date is turned back into "yyyy-MM-dd" text because
        // this class stores it as a string. The only organization kept is the source's messaging
        // organization.
        sex = new Category();
        department = new Department();
        _id = provider.getId();
        _name = provider.getName();
        pcpType = provider.getPcpType();
        pcp = provider.isPcp();
        outOfContactEndDate = DateUtil.formatDate(provider.getOutOfContactEndDate(), "yyyy-MM-dd");
        _photoUrl = provider.getPhotoUrl();
        _orgInfo.clear();
        _orgInfo.add(new OrganizationInfo(provider.getPEOrganizationForMessage()));
    }

    /**
     * Makes a shallow copy. sex, department, the three org-to-ID maps and the OrganizationInfo
     * elements are shared with the source, so a later parseXml on either object clears the maps
     * the other one sees. Fields not assigned here keep their defaults in the copy, such as phone,
     * address, nameIsHtml, the flags, roles, specialties and departments.
     */
    public Provider(Provider provider) {
        departmentIds.addAll(provider.departmentIds);
        _id = provider._id;
        pcp = provider.pcp;
        _canDirectSchedule = provider._canDirectSchedule;
        _canRequestAppointment = provider._canRequestAppointment;
        _canMessage = provider._canMessage;
        _name = provider._name;
        _photoUrl = provider._photoUrl;
        sex = provider.sex;
        departmentName = provider.departmentName;
        pcpType = provider.pcpType;
        department = provider.department;
        imageUrlOverride = provider.imageUrlOverride;

        // _orgInfo is final, so the source's elements are added to this copy's own list rather
        // than sharing the list.
        _orgInfo.addAll(provider._orgInfo);
        _providerCareTeamStatus = provider._providerCareTeamStatus;
        _messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other corrupts every field after it.
     */
    public Provider(Parcel source) {
        source.readStringList(departmentIds);
        _id = source.readString();
        // The length 11 and each index must match the eleven booleans in writeToParcel's array.
        // For example, index 6 is nameIsHtml in both places.
        boolean[] boolArr = new boolean[11];
        source.readBooleanArray(boolArr);
        pcp = boolArr[0];
        _canDirectSchedule = boolArr[1];
        _canRequestAppointment = boolArr[2];
        _canMessage = boolArr[3];
        canRequestCustomAppointment = boolArr[4];
        hasNoProviderRecord = boolArr[5];
        nameIsHtml = boolArr[6];
        _isNewSchedulingEnabled = boolArr[7];
        _hasProviderImageOnBlob = boolArr[8];
        _hasAccessToCommCenter = boolArr[9];
        idEncrypted = boolArr[10];
        _name = source.readString();
        _photoUrl = source.readString();
        sex = (Category) source.readParcelable(Category.class.getClassLoader());
        departmentName = source.readString();
        phone = source.readString();
        pcpType = source.readString();
        outOfContactEndDate = source.readString();
        address = source.readString();
        source.readTypedList(languages, Category.CREATOR);
        source.readTypedList(_specialties, Category.CREATOR);
        department = (Department) source.readParcelable(Department.class.getClassLoader());
        imageUrlOverride = source.readString();
        source.readList(_providerRoles, RoleInfo.class.getClassLoader());
        source.readList(schedulableVisitTypes, VisitType.class.getClassLoader());
        source.readList(_departments, Department.class.getClassLoader());
        infoBlurbUrl = source.readString();
        webPageUrl = source.readString();
        source.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        // The status travels as a byte. fromValue returns null for an unknown byte, and
        // writeToParcel writes NoStatus for null, so a null status comes back as NoStatus.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(source.readByte());
        source.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        source.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        source.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    //Private Methods
    private void setId(String id) {
        _id = id;
    }

    private void setName(String name) {
        _name = name;
    }

    private void setOutOfContactEndDate(String endDate) {
        outOfContactEndDate = endDate;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. Any other text, including
     * null, sets pcp to false.
     */
    private void setPcp(String isPcp) {
        pcp = Boolean.parseBoolean(isPcp);
    }

    private void setPcpType(String pcpType) {
        this.pcpType = pcpType;
    }

    private void setWaitTimeSeconds(String waitTimeSeconds) {
        // The catch covers null as well as non-numeric text. "90" stores 90, while "abc" or an
        // empty string stores 0.
        try {
            this.waitTimeSeconds = Integer.parseInt(waitTimeSeconds);
        }
        catch (Exception exc) {
            this.waitTimeSeconds = 0;
        }
    }

    private void setDepartmentName(String name) {
        departmentName = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private void setProviderType(String providerType) {
        // "2" gives RESOURCE, "9" gives ERROR through valueOf, and "x" gives ERROR through the
        // catch.
        try {
            this.providerType = ProviderType.valueOf(Integer.parseInt(providerType));
        }
        catch (Exception e) {
            this.providerType = ProviderType.ERROR;
        }
    }

    private void setPhotoUrl(String photoUrl) {
        _photoUrl = photoUrl;
    }

    private void setIdEncrypted(boolean isIdEncrypted) {
        idEncrypted = isIdEncrypted;
    }

    /**
     * These three getters return the live raw lists that getRoleName and getPrimaryRoleName walk.
     */
    private List getProviderRoles() {
        return _providerRoles;
    }

    private ArrayList getSpecialties() {
        return _specialties;
    }

    private List getDepartments() {
        return _departments;
    }

    //Public Methods
    @Override
    public boolean isIdEncrypted() {
        return (idEncrypted != false);
    }

    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    /**
     * Returns the department's location name, or the department's address if there is none,
     * falling back on the provider's address.
     */
    public String getLocationName() {
        // Tries three sources in order: the department's location name, then the department's
        // address text, then the provider's own address. Blank or whitespace-only values are
        // skipped.
        if (department != null) {
            if (!StringUtils.isNullOrWhiteSpace(department.getLocationName())) {
                return department.getLocationName();
            } else if (department.getAddress() != null && !StringUtils.isNullOrWhiteSpace(department.getAddress().toString())) {
                return department.getAddress().toString();
            }
        }
        return address;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // Returns false regardless of the idEncrypted field, which only isIdEncrypted reports.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the id alone, and hashCode uses the same id. Both therefore require
        // a non-null _id, or a NullPointerException is thrown.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Provider)) {
            return false;
        }

        return ((Provider) o).getId().equals(getId());

    }

    public String getDepartmentDisplayName() {
        // Prefers the department object's non-blank display name and otherwise uses the
        // departmentName text.
        return (department != null && !StringUtils.isNullOrWhiteSpace(department.getDisplayName()) ? department.getDisplayName() : departmentName);
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getImageURL() {
        return getPhotoUrl();
    }

    @Override
    public String getName() {
        // HTML is removed only when the provider was built with nameIsHtml set. compareTo sorts on
        // this stripped form.
        if (nameIsHtml) {
            return StringUtils.removeHtml(_name);
        }
        return _name;
    }

    @Override
    public Date getOutOfContactEndDate() {
        // Parses the stored text with the server date format on every call, so the result depends
        // on that text matching the format.
        return DateUtil.parseDate(outOfContactEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public PEOrganizationInfo getPEOrganization() {
        // Chooses an organization by priority. A direct-schedule organization comes first, then a
        // request-appointment organization, then the first general organization.
        OrganizationInfo orgForAppointmentRequest;

        if (hasDirectSchedule()) {
            orgForAppointmentRequest = getDirectScheduleOrganization();
        } else if (canRequestAppointment()) {
            orgForAppointmentRequest = getRequestAppointmentOrganization();
        } else {
            orgForAppointmentRequest = getOrganization();
        }

        // getOrganization returns null when _orgInfo is empty. An empty OrganizationInfo stands
        // in, so the field reads below do not throw.
        if (orgForAppointmentRequest == null) {
            orgForAppointmentRequest = new OrganizationInfo();
        }

        return new PEOrganizationInfo(orgForAppointmentRequest.getOrganizationID(), orgForAppointmentRequest.getOrganizationName(), orgForAppointmentRequest.getImageURL(), orgForAppointmentRequest.getLinkStatus(), orgForAppointmentRequest.isExternal());
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo orgForMessage;

        // The messaging organization is used only when messaging is on. Otherwise the first
        // general organization is used, with the same empty fallback for null.
        if (canMessage()) {
            orgForMessage = getMessageOrganization();
        } else {
            orgForMessage = getOrganization();
        }

        if (orgForMessage == null) {
            orgForMessage = new OrganizationInfo();
        }
        return new PEOrganizationInfo(orgForMessage.getOrganizationID(), orgForMessage.getOrganizationName(), orgForMessage.getImageURL(), orgForMessage.getLinkStatus(), orgForMessage.isExternal());
    }

    @Override
    public String getPcpType() {
        return pcpType;
    }

    @Override
    public String getPhotoUrl() {
        // A non-empty override wins. Null or "" falls through to _photoUrl.
        if (!StringUtil.isNullOrEmpty(imageUrlOverride)) {
            return imageUrlOverride;
        }

        return _photoUrl;
    }

    @Override
    public String getProviderID() {
        // Returns the id passed through StringUtil.normalizeId. The stored _id is unchanged.
        return StringUtil.normalizeId(getId());
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean isPcp() {
        return pcp;
    }

    public void setOrgProviderId(String id){
        // Overwriting _id changes equals and hashCode. A Provider must not be altered this way
        // while it sits in a hash-based set or map.
        _id = id;
    }

    public String getPhone() {
        return phone;
    }

    public String getDirectScheduleProviderId() {
        // Returns null when direct scheduling is off. Otherwise it returns the provider ID of the
        // map's first entry, or this provider's own id when the map is empty. For example,
        // {orgA=P9} gives "P9" even if _canDirectSchedule is false. Only one entry is used, and
        // which one depends on the map's iteration order.
        if (!hasDirectSchedule()) {
            return null;
        }

        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    public String getMessageProviderId() {
        // Same rule as getDirectScheduleProviderId, applied to the messaging map and canMessage.
        if (!canMessage()) {
            return null;
        }

        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    public String getRequestAppointmentProviderId() {
        // Same rule as getDirectScheduleProviderId, applied to the request-appointment map and
        // canRequestAppointment.
        if (!canRequestAppointment()) {
            return null;
        }

        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    public CharSequence getRoleName() {
        // First check the _providerRoles to see if they have it
        List roleList = getProviderRoles();
        // Searches three sources and returns the first non-blank name: a role's specialty, then a
        // provider specialty, then a department's specialty. For example, with no roles and
        // specialties [blank, "Cardiology"], it returns "Cardiology". If every source is empty or
        // blank, it returns "".
        if (roleList != null && roleList.size() > 0) {
            for (Object roleInfoObj : roleList) {
                RoleInfo roleInfo = (RoleInfo)roleInfoObj;
                Category roleCategory = roleInfo.getSpecialty();
                if (roleCategory != null && !StringUtils.isNullOrWhiteSpace(roleCategory.getName())) {
                    return roleCategory.getName();
                }
            }
        }

        // If we didn't find it in _providerRoles, then check the _specialties
        ArrayList specialtyList = getSpecialties();
        if (specialtyList != null && specialtyList.size() > 0) {
            for (Object specialtyObj : specialtyList) {
                Category specialty = (Category)specialtyObj;
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getName())) {
                    return specialty.getName();
                }
            }
        }

        // If we didn't find it in _specialties, check the _departments
        List departmentList = getDepartments();
        if (departmentList != null && departmentList.size() > 0) {
            for (Object departmentObj : departmentList) {
                Department department = (Department)departmentObj;
                Category departmentType = department.getSpecialty();
                if (departmentType != null && !StringUtils.isNullOrWhiteSpace(departmentType.getName())) {
                    return departmentType.getName();
                }
            }
        }

        return "";
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    /**
     * Retrieves a copy of this Provider set up for direct scheduling, or for requesting an appointment
     * if direct scheduling isn't available.
     * @return A copy of the provider with the matching orgProviderId and organization
     */
    public Provider copyForDirectSchedule() {
        // Works on a copy, so this provider's id and organization list stay unchanged, although
        // the copy shares this provider's maps.
        Provider copyProvider = new Provider(this);
        ArrayList<OrganizationInfo> orgInfoList = new ArrayList<>();

        // Direct scheduling takes priority over an appointment request. When neither is available,
        // the copy is returned with its original id and organizations.
        if (copyProvider.hasDirectSchedule()) {
            copyProvider.setOrgProviderId(copyProvider.getDirectScheduleProviderId());
            orgInfoList.add(copyProvider.getDirectScheduleOrganization());
        } else if (copyProvider.canRequestAppointment()) {
            copyProvider.setOrgProviderId(copyProvider.getRequestAppointmentProviderId());
            orgInfoList.add(copyProvider.getRequestAppointmentOrganization());
        } else {
            return copyProvider;
        }

        // Narrows the copy's organization list to the single organization chosen for the action.
        copyProvider.setOrgInfo(orgInfoList);
        return copyProvider;
    }

    /**
     * Copies and returns the current provider set up for message
     */
    public Provider copyForMessage() {
        // Does not check canMessage. When messaging is off, getMessageProviderId returns null, so
        // the copy's id becomes null and its only organization is an empty OrganizationInfo.
        // equals, hashCode and compareTo on that copy would then throw.
        Provider providerCopy = new Provider(this);

        providerCopy.setOrgProviderId(providerCopy.getMessageProviderId());
        ArrayList<OrganizationInfo> orgInfoList = new ArrayList<>();
        orgInfoList.add(providerCopy.getMessageOrganization());
        providerCopy.setOrgInfo(orgInfoList);

        return providerCopy;
    }

    /**
     * Returns true if the provider's organization is external, false otherwise.
     */
    public boolean isExternalOrganization() {
      // A provider with no organizations counts as not external.
      if (getOrganization() != null) {
          return getOrganization().isExternal();
      }

      return false;
    }

    //Parcelable Methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, and the order of the boolean array below, must match the Parcel
        // constructor field for field.
        dest.writeStringList(departmentIds);
        dest.writeString(_id);
        dest.writeBooleanArray(new boolean[] {pcp, _canDirectSchedule, _canRequestAppointment, _canMessage, canRequestCustomAppointment, hasNoProviderRecord, nameIsHtml, _isNewSchedulingEnabled, _hasProviderImageOnBlob, _hasAccessToCommCenter, idEncrypted});
        dest.writeString(_name);
        dest.writeString(_photoUrl);
        dest.writeParcelable(sex, flags);
        dest.writeString(departmentName);
        dest.writeString(phone);
        dest.writeString(pcpType);
        dest.writeString(outOfContactEndDate);
        dest.writeString(address);
        dest.writeTypedList(languages);
        dest.writeTypedList(_specialties);
        dest.writeParcelable(department, flags);
        dest.writeString(imageUrlOverride);
        dest.writeList(_providerRoles);
        dest.writeList(schedulableVisitTypes);
        dest.writeList(_departments);
        dest.writeString(infoBlurbUrl);
        dest.writeString(webPageUrl);
        dest.writeList(_orgInfo);
        // Writes NoStatus for a null status because a byte cannot carry null.
        ProviderCareTeamStatus providerCareTeamStatus = (_providerCareTeamStatus != null ? _providerCareTeamStatus : ProviderCareTeamStatus.NoStatus);
        dest.writeByte((byte) providerCareTeamStatus.getValue());
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    //
    // IXmlParsable Implementation
    //

    @Override
    public void parseXml(XmlPullParser parser, String terminateTagName) throws IOException, XmlPullParserException {
        // Reads events until XmlParserUtils.shouldContinueParsing stops at terminateTagName. Only
        // start tags are acted on. Unknown tags are not skipped as a block, so the loop steps into
        // their children, and a child whose name matches a case below is applied to this provider.
        int event = parser.next();

        while (XmlParserUtils.shouldContinueParsing(parser, event, terminateTagName)) {
            if (event == XmlPullParser.START_TAG) {
                // Lower-casing with Locale.US makes the match ignore the server's letter case. The
                // fixed locale keeps letters such as "I" from changing under the device's locale.
                switch (XmlParserUtils.getTagName(parser).toLowerCase(Locale.US)) {
                    case "departmentids":
                        XmlParserUtils.parseStringList(parser, event, departmentIds, "DepartmentIDs");
                        break;
                    // Both tag spellings set the same id, and the last one parsed wins.
                    case "id":
                    case "objectid":
                        setId(parser.nextText());
                        break;
                    case "type":
                        setProviderType(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "oocenddate":
                        setOutOfContactEndDate(parser.nextText());
                        break;
                    case "photourl":
                        setPhotoUrl(parser.nextText());
                        break;
                    case "sex":
                        // Parses into the existing sex object, reading until its "Sex" end tag.
                        sex.parseXml(parser, "Sex");
                        break;
                    case "phone":
                        setPhone(parser.nextText());
                        break;
                    case "canmessage":
                        _canMessage = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "candirectschedule":
                        _canDirectSchedule = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "ispcp":
                        setPcp(parser.nextText());
                        break;
                    case "pcptype":
                        setPcpType(parser.nextText());
                        break;
                    case "waittimeseconds":
                        setWaitTimeSeconds(parser.nextText());
                        break;
                    case "departmentname":
                        // HTML is stripped here at parse time, unlike the provider name, which
                        // getName strips on read.
                        setDepartmentName(StringUtils.removeHtml(parser.nextText()));
                        break;
                    case "department":
                        department.parseXml(parser, "Department");
                        break;
                    case "address":
                        setAddress(parser.nextText());
                        break;
                    case "departments":
                        // The list tags add to the existing lists, so a repeated tag accumulates
                        // entries. The "orginfo" and "organizations" tags instead replace the
                        // organization list, and the last one wins.
                        _departments.addAll(XmlParserUtils.parseList(parser, "Department", "Departments", Department.class).getItems());
                        break;
                    case "languages":
                        languages.addAll(XmlParserUtils.parseList(parser, "Language", "Languages", Category.class).getItems());
                        break;
                    case "specialties":
                        _specialties.addAll(XmlParserUtils.parseList(parser, "Specialty", "Specialties", Category.class).getItems());
                        break;
                    case "schedulablevisittypes":
                        schedulableVisitTypes.addAll(XmlParserUtils.parseList(parser, "VisitType", "SchedulableVisitTypes", VisitType.class).getItems());
                        break;
                    case "infoblurburl":
                        infoBlurbUrl = parser.nextText();
                        break;
                    case "webpageurl":
                        webPageUrl = parser.nextText();
                        break;
                    case "providerroles":
                        _providerRoles.addAll(XmlParserUtils.parseList(parser, "RoleInfo", "ProviderRoles", RoleInfo.class).getItems());
                        break;
                    case "orginfo":
                        setOrgInfo(XmlParserUtils.parseList(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getItems());
                        break;
                    case "hasphotoonblob":
                        _hasProviderImageOnBlob = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "organizations":
                        setOrgInfo(XmlParserUtils.parseList(parser, "OrganizationInfo", "Organizations", OrganizationInfo.class).getItems());
                        break;
                    case "requestappointmentorgswithprovids":
                        // parseOrgProviderIdMap clears and refills the current map object. A copy
                        // made earlier through the copy constructor shares that object and sees
                        // the change.
                        _requestAppointmentOrgsWithProvIDs = parseOrgProviderIdMap("RequestAppointmentOrgsWithProvIDs", "key", "value", parser, _requestAppointmentOrgsWithProvIDs);
                        break;
                    case "directscheduleorgswithprovids":
                        _directScheduleOrgsWithProvIDs = parseOrgProviderIdMap("DirectScheduleOrgsWithProvIDs", "key", "value", parser, _directScheduleOrgsWithProvIDs);
                        break;
                    case "messageorgswithprovids":
                        _messageOrgsWithProvIDs = parseOrgProviderIdMap("MessageOrgsWithProvIDs", "key", "value", parser, _messageOrgsWithProvIDs);
                        break;
                    case "isnewschedulingenabled":
                        _isNewSchedulingEnabled = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "providercareteamstatus":
                        // Enum.valueOf matches constant names exactly. "Hidden" works, but "1" or
                        // "hidden" throws IllegalArgumentException, which is not caught here and
                        // propagates out of parseXml.
                        _providerCareTeamStatus = ProviderCareTeamStatus.valueOf(parser.nextText());
                        break;
                    case "canrequestappointment":
                        _canRequestAppointment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "hasaccesstocommcenter":
                        _hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "canrequestcustomappointment":
                        canRequestCustomAppointment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "hasnoproviderrecord":
                        hasNoProviderRecord = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }

            event = parser.next();
        }
    }

    public void setOrgInfo(List orgInfoList) {
        // Replaces the contents and keeps the elements by reference. Passing this provider's own
        // getOrgInfo() list empties it, because the clear happens before the add.
        _orgInfo.clear();
        _orgInfo.addAll(orgInfoList);
    }

    /**
     * The three input paths read this status differently. Gson maps the JSON strings "0" and "1"
     * through the annotations, XML uses the constant names, and a Parcel uses the numeric value.
     */
    public enum ProviderCareTeamStatus {
        @SerializedName("0")
        NoStatus(0),
        @SerializedName("1")
        Hidden(1);

        //Fields
        private int _value;

        //Methods
        ProviderCareTeamStatus(int value) {
            _value = value;
        }

        /**
         * Linear scan that returns null for an unknown value: 0 gives NoStatus, 1 gives Hidden,
         * and 5 gives null.
         */
        public static ProviderCareTeamStatus fromValue(int providerCareTeamValue) {
            for (ProviderCareTeamStatus careTeamStatus : ProviderCareTeamStatus.values()) {
                if (careTeamStatus.getValue() == providerCareTeamValue) {
                    return careTeamStatus;
                }
            }

            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Parses a map of organization info and providerIds which are found in the given tags.
     */
    private Map<OrganizationInfo, String> parseOrgProviderIdMap(String parentTag, String keyTag, String valueTag, XmlPullParser parser, Map<OrganizationInfo, String> orgInfoMap) throws IOException, XmlPullParserException {
        // Reuses the caller's map when it has one, clearing it first, so the parsed entries fully
        // replace the old ones.
        if (orgInfoMap == null) {
            orgInfoMap = new HashMap<>();
        } else {
            orgInfoMap.clear();
        }

        // Walks events until the end tag of parentTag or the end of the document. Each key element
        // starts a new OrganizationInfo, and each value element is stored under the most recent
        // key. For example, key A, value P1, key B, value P2 gives {A=P1, B=P2}. A value that
        // appears before any key is stored under the empty organization created below.
        int event = parser.next();
        OrganizationInfo org = new OrganizationInfo();

        // Get each item and value
        while (((event != XmlPullParser.END_TAG) || (!XmlParserUtils.getTagName(parser).equalsIgnoreCase(parentTag))) && (event != XmlPullParser.END_DOCUMENT)) {
            if ((event == XmlPullParser.START_TAG) && XmlParserUtils.getTagName(parser).equalsIgnoreCase(keyTag)) {
                org = new OrganizationInfo();
                org.parseXml(parser, keyTag);
            } else if ((event == XmlPullParser.START_TAG) && XmlParserUtils.getTagName(parser).equalsIgnoreCase(valueTag)) {
                orgInfoMap.put(org, parser.nextText());
            }

            event = parser.next();
        }

        return orgInfoMap;
    }

    //
    // Comparable Overrides
    //

    @Override
    /**
     * PCPs come first; otherwise compares the names of the two providers.
     */
    public int compareTo(Provider provider) {
        // Equal ids give 0 first. Next, a PCP sorts before a non-PCP. Other pairs are ordered by
        // name with a collator at SECONDARY strength, which ignores letter case but not accents.
        // So "adams" and "Adams" with different ids compare as 0, which is not consistent with
        // equals.
        if (this.equals(provider)) {
            return 0;
        }

        if (pcp && !provider.isPcp()) {
            return -1;
        }
        else if (!pcp && provider.isPcp()) {
            return 1;
        }

        // The collator follows the app's current locale. Canonical decomposition makes precomposed
        // and combining-accent spellings of a name compare alike.
        Collator collator = Collator.getInstance(LocaleUtil.getCurrentLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(getName(), provider.getName());
    }

    public OrganizationInfo getDirectScheduleOrganization() {
        // Returns an empty OrganizationInfo, not null, when direct scheduling is off. Otherwise it
        // returns the first map key, or the first general organization, which can be null when
        // _orgInfo is empty.
        if (!hasDirectSchedule()) {
            return new OrganizationInfo();
        }

        // Use the first direct schedule org with prov ids if any were returned
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }

        // Fall back on OrganizationInfo
        return getOrganization();
    }

    public OrganizationInfo getMessageOrganization() {
        // Same rule as getDirectScheduleOrganization, applied to the messaging map.
        if (!canMessage()) {
            return new OrganizationInfo();
        }

        // Use the first message org with prov ids if any were returned
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }

        // Fall back on OrganizationInfo
        return getOrganization();
    }

    public OrganizationInfo getRequestAppointmentOrganization() {
        // Same rule as getDirectScheduleOrganization, applied to the request-appointment map.
        if (!canRequestAppointment()) {
            return new OrganizationInfo();
        }

        // Use the first request appointment org with prov ids if any were returned
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }

        // Fall back on OrganizationInfo
        return getOrganization();
    }

    /**
     * Returns the live list, so changes made by callers alter this provider's organizations.
     */
    public List getOrgInfo() { return _orgInfo; }

    public boolean hasDirectSchedule() {
        // A non-empty map turns the action on even when the flag is false. canRequestAppointment
        // and canMessage follow the same rule.
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        }

        return _canDirectSchedule;
    }

    public boolean canRequestAppointment() {
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }

        return _canRequestAppointment;
    }

    public boolean canMessage() {
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }

        return _canMessage;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public OrganizationInfo getOrganization() {
        // Returns the first organization, or null when none was set.
        if (getOrgInfo().size() > 0) {
            return (OrganizationInfo) getOrgInfo().get(0);
        }
        return null;
    }

    public boolean isNewSchedulingEnabled() {
        return _isNewSchedulingEnabled;
    }

    public boolean isCareTeamHidden() {
        // A null status, meaning none was parsed, counts as not hidden.
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    /**
     * Returns the first valid role name found in the provider roles. A PCP role category is shown
     * as the PCP string. If no valid role found will return empty string.
     * @param context
     * @return the string of the first valid role found
     */
    public CharSequence getPrimaryRoleName(Context context) {
        // First check the _providerRoles to see if they have it
        List roleList = getProviderRoles();
        // For each role in order, a non-blank role name wins. Otherwise a category whose value is
        // "1" gives the localized PCP string, and a category with a non-blank title gives that
        // title. A role with none of these passes to the next role. For example, roles [no name
        // with category "1", "Surgeon"] give the PCP string. If no role matches, it returns "".
        if (roleList != null && roleList.size() > 0) {
            for (Object roleInfoObj : roleList) {
                RoleInfo roleInfo = (RoleInfo)roleInfoObj;
                // The role might be made up of a name and a category, or it might just be
                // a name.
                Category roleName = roleInfo.getRoleName();
                if (roleName != null && !StringUtils.isNullOrWhiteSpace(roleName.getName())) {
                    return roleName.getName();
                } else {
                    Category roleCategory = roleInfo.getRoleCategory();
                    if (roleCategory != null) {
                        if ("1".equals(roleCategory.getValue())) {
                            return context.getString(R.string.wp_provider_pcp);
                        } else if (!StringUtils.isNullOrWhiteSpace(roleCategory.getTitle())) {
                            return roleCategory.getTitle();
                        }
                    }
                }
            }
        }

        return "";
    }
}
