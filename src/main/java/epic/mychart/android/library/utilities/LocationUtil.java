package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.ProfileSource;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.Date;
import java.util.List;

/**
 * Static checks deciding whether appointment arrival monitoring can run: stored settings,
 * permissions, Bluetooth, exact alarms and per-appointment eligibility.
 */
public class LocationUtil {

    public enum ArrivalFeatureStatus {
        /**
         * getValue returns these numbers rather than the ordinal, so reordering entries does not
         * change them.
         */
        FEATURE_UNKNOWN(0),
        FEATURE_NOT_SETUP(1),
        FEATURE_DECLINED(2),
        FEATURE_USER_DISABLED(3),
        FEATURE_ENABLED(4);

        private int _value;

        ArrivalFeatureStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum LocationPermissionStatus {
        // This is the only status code that indicates that all of the prerequisites for arrival are met
        ALL_PREREQUISITE_MET,
        MISSING_MULTIPLE_LOCATION_PERMISSIONS,
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        MISSING_PRECISE_LOCATION_PERMISSION,
        MISSING_GENERAL_LOCATION_PERMISSION,
        // This status indicates that the location service is not enabled on the device
        MISSING_LOCATION_SERVICE
    }

    /**
     * Covers only the Bluetooth side and exact alarms; when the current server has Bluetooth
     * arrival off this is true without checking the device.
     */
    public static boolean isArrivalMonitoringSupported(@NonNull Context context) {
        // Nothing further is required when the server does not use bluetooth arrival
        if (!WebServer.currentServer.isBluetoothArrivalEnabled()) {
            return true;
        }

        // 1. confirm bluetooth beacon permission has been granted by the user.
        boolean isBluetoothPermissionGranted = com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context,
                PermissionGroup.BLUETOOTH_BEACONS);

        // 2. confirm that Bluetooth is enabled on the device.
        boolean isBluetoothEnabled = isBluetoothEnabled(context);

        // 3. confirm that exact alarms can be scheduled on the device.
        boolean canScheduleExactAlarms = canScheduleExactAlarms(context);

        return isBluetoothPermissionGranted && isBluetoothEnabled && canScheduleExactAlarms;
    }

    /**
     * @return Returns true if arrival is enabled for any of the profiles.
     */
    public static boolean hasMonitoredAppointment() {
        // Check every profile
        List<ProfileSource> proxyProfiles = ProfileSource.getAll();
        // True at the first profile that allows arrival for the current user; an empty list gives
        // false.
        for (ProfileSource proxyProfile : proxyProfiles) {
            if (LocationUtil.isArrivalEnabledFor(proxyProfile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the arrival monitoring is ready to go
     */
    public static boolean isArrivalMonitoringActive(Context context) {
        // A null context reports inactive instead of throwing.
        if (context == null) {
            return false;
        }
        boolean isArrivalMonitoringEnabled = isArrivalEnabled();
        boolean isArrivalMonitoringOkayForLocation = isLocationReadyForArrival(context);
        boolean isArrivalMonitoringOkayForBluetooth = isArrivalMonitoringSupported(context);
        return isArrivalMonitoringEnabled && isArrivalMonitoringOkayForLocation && isArrivalMonitoringOkayForBluetooth;
    }

    /**
     * Stores the preference that is read by {@link #wasArrivalPromptShown()}.
     */
    public static void enableArrivalSetting() {
        // Keys are split by API level: 29 and up use one key, 28 and below the legacy key; every
        // reader here picks the key the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Set the new preference when we know we're using API 29+
            PreferenceStore.putBoolean(ActivityUtils.getArrivalPromptShownKey(), true);
        } else {
            // Set the old preference when we know we're on API 28 or earlier
            PreferenceStore.putBoolean(ActivityUtils.getLegacyArrivalPromptShownKey(), true);
        }
    }

    /**
     * Whether all location prerequisites for arrival are met and exact alarms can be scheduled.
     *
     * @return True if the location permissions and services are ready for arrival monitoring.
     */
    public static boolean isLocationReadyForArrival(@NonNull Context context) {
        return (getLocationPermissionStatus(context) == LocationPermissionStatus.ALL_PREREQUISITE_MET) &&
                canScheduleExactAlarms(context);
    }


    public static boolean canScheduleExactAlarms(@NonNull Context context) {
        // Below API 31 no special access is needed for exact alarms, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // SCHEDULE_EXACT_ALARM is API 31, assumed true below that
            return true;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmMgr.canScheduleExactAlarms();
    }

    public static boolean wasArrivalPromptShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PreferenceStore.getBoolean(ActivityUtils.getArrivalPromptShownKey(), false);
        } else {
            return PreferenceStore.getBoolean(ActivityUtils.getLegacyArrivalPromptShownKey(), false);
        }
    }

    public static boolean isArrivalEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PreferenceStore.getBoolean(ActivityUtils.getArrivalEnabledKey(), false);
        } else {
            return PreferenceStore.getBoolean(ActivityUtils.getLegacyArrivalEnabledKey(), false);
        }
    }

    /**
     * Order matters: both missing is reported before either alone, and background location before
     * foreground.
     */
    public static LocationPermissionStatus getLocationPermissionStatus(@NonNull Context context) {
        boolean backgroundCoarseStatus = com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION);
        boolean preOrBackgroundStatus = com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionGroup.LOCATION);

        if (!backgroundCoarseStatus && !preOrBackgroundStatus) {
            return LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        }

        if (!backgroundCoarseStatus) { // User needs to opt into background location
            return LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
        }

        // Precise and general come from the same LOCATION check; only the API level decides which
        // status is reported.
        if (!preOrBackgroundStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // User needs to opt into the precise location permission option
            return LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION;
        }

        if (!preOrBackgroundStatus) { // User needs to opt into the regular location permission
            return LocationPermissionStatus.MISSING_GENERAL_LOCATION_PERMISSION;
        }

        // The location service is checked only once every permission passes.
        if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return LocationPermissionStatus.MISSING_LOCATION_SERVICE;
        }

        return LocationPermissionStatus.ALL_PREREQUISITE_MET;
    }

    public static void setArrivalEnabled(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PreferenceStore.putBoolean(ActivityUtils.getArrivalEnabledKey(), enable);
        } else {
            PreferenceStore.putBoolean(ActivityUtils.getLegacyArrivalEnabledKey(), enable);
        }
    }

    /**
     * Determines whether arrival is available for the profile and the current user.
     *
     * @return True if arrival monitoring an appointment for this profile is possible.
     */
    public static boolean isArrivalEnabledFor(ProfileSource profileSource) {
        return isArrivalEnabledFor(profileSource, MyChartSession.getCurrentUser());
    }

    public static boolean isArrivalEnabledFor(ProfileSource profileSource, IPEUser user) {
        // A null profile or user counts as not enabled.
        if (profileSource == null || user == null) {
            return false;
        }

        // Proxy subjects can not use arrival
        boolean isProxySubject = user.isRestrictedToProxySubjectAccess();
        // Proxy-restricted users never get arrival, whatever their security points.
        if (isProxySubject) {
            return false;
        }

        // Both security points are required, checked against the given profile.
        return (MyChartSession.hasSecurityPoint("GEOLOCATIONSELFARRIVAL", profileSource) &&
                MyChartSession.hasSecurityPoint("APPTREVIEW", profileSource));
    }

    /**
     * FEATURE_UNKNOWN is never returned here; the result is derived only from the stored
     * preferences.
     */
    public static ArrivalFeatureStatus getArrivalFeatureStatus() {
        if (isArrivalEnabled()) {
            return ArrivalFeatureStatus.FEATURE_ENABLED;
        }
        if (wasArrivalPromptShown()) {
            boolean userDisabled = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // contains only checks that a value was stored; since isArrivalEnabled returned
                // false above, a present key here holds false, meaning the user turned it off.
                userDisabled = PreferenceStore.contains(ActivityUtils.getArrivalEnabledKey());
            } else {
                userDisabled = PreferenceStore.contains(ActivityUtils.getLegacyArrivalEnabledKey());
            }

            if (userDisabled) {
                // User prompted and toggled off
                return ArrivalFeatureStatus.FEATURE_USER_DISABLED;
            } else {
                return ArrivalFeatureStatus.FEATURE_DECLINED;
            }
        } else {
            return ArrivalFeatureStatus.FEATURE_NOT_SETUP;
        }
    }

    /**
     * monitoredAppt must not be null; either nonzero coordinate is enough, e.g. (0, 12.5) counts
     * as valid.
     */
    public static boolean hasValidCoordinates(MonitoredForArrivalAppointment monitoredAppt) {
        return (monitoredAppt.getGeoLocation() != null && monitoredAppt.getGeoLocation().getCoordinates() != null &&
                // Both coordinates being 0 is treated as missing
                (monitoredAppt.getGeoLocation().getLatitude() != 0 || monitoredAppt.getGeoLocation().getLongitude() != 0));
    }

    /**
     * The appointment's place has an arrival beacon to watch for.
     */
    public static boolean hasBeaconInfo(MonitoredForArrivalAppointment monitoredAppt) {
        return !StringUtil.isNullOrEmpty(monitoredAppt.getBeaconUuid());
    }

    /** The name some callers give {@link #hasBeaconInfo}. */
    public static boolean isBeaconAppointment(MonitoredForArrivalAppointment monitoredAppt) {
        return hasBeaconInfo(monitoredAppt);
    }

    /** The name some callers give {@link #hasGeofenceInfo}. */
    public static boolean isGeofenceAppointment(MonitoredForArrivalAppointment monitoredAppt) {
        return hasGeofenceInfo(monitoredAppt);
    }

    /**
     * The appointment's place has coordinates to put a geofence around.
     */
    public static boolean hasGeofenceInfo(MonitoredForArrivalAppointment monitoredAppt) {
        return hasValidCoordinates(monitoredAppt);
    }

    /**
     * Geofences can be added: Google Play services is on the device.
     */
    public static boolean isGeofencingAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean hasLocationName(MonitoredForArrivalAppointment monitoredAppt) {
        // An empty name counts the same as a missing one.
        return !StringUtil.isNullOrEmpty(monitoredAppt.getLocationName());
    }

    /**
     * Every check must pass; the first failing one returns false.
     */
    public static boolean shouldMonitorArrival(Appointment appt) {
        // Without a csn the appointment can not be monitored
        if (StringUtils.isNullOrWhiteSpace(appt.getEncounterCsn())) {
            return false;
        }

        // External appointments are not monitored when Happy Together is available
        if (MyChartSession.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) && (appt.getPrimaryOrganizationInfo().isExternal())) {
            return false;
        }

        // Arrival is not allowed for this appointment
        if (appt.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.NO) {
            return false;
        }
        // When arrival is undetermined, the appointment itself must be eligible
        if (appt.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.UNKNOWN && !isEligibleForArrivalCheck(appt)) {
            return false;
        }

        // The appointment must be within its arrival window
        if (!isArrivalWindowOpen(appt)) {
            return false;
        }

        // Either coordinates or an address is required
        boolean hasPhysicalLocation = hasAppointmentAddress(appt);
        boolean hasCoordinates = hasAppointmentCoordinates(appt);
        // Either coordinates or an address is enough on its own.
        if (!(hasCoordinates) && !(hasPhysicalLocation)) {
            return false;
        }

        return true;
    }

    public static boolean hasAppointmentAddress(Appointment appt) {
        // Restricted departments are skipped
        if (appt.isDepartmentRestricted()) {
            return false;
        }

        if ((appt.getPrimaryDepartment() != null) && !StringUtil.isNullOrEmpty(appt.getPrimaryDepartment().getAddress())) {
            return true;
        }
        return false;
    }

    public static boolean hasAppointmentCoordinates(Appointment appt) {
        if (appt.isDepartmentLimited()) {
            return false;
        }

        if (appt.getLatLng() == null) {
            return false;
        } else if (appt.getLatLng().longitude == 0 && appt.getLatLng().latitude == 0) {
            return false;
        }
        return true;
    }

    private static boolean isEligibleForArrivalCheck(Appointment appt) {
        if (appt.hasComponentAppointments()) {
            return false;
        }
        // The department must not be disabled.
        if (appt.isDepartmentDisabled()) {
            return false;
        }
        // No arrival status has been set.
        if (appt.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT) {
            return false;
        }
        // No self arrival mechanism may be set.
        if (appt.getSelfArrivalMechanism() != 0) {
            return false;
        }
        // Appointment can not be a telemed.
        if (appt.isTelemedicine()) {
            return false;
        }
        // The time can not be TBD or missing
        if (appt.isTimeTbd() || appt.isTimeNull()) {
            return false;
        }

        return true;
    }

    private static boolean isArrivalWindowOpen(Appointment appt) {
        // Without a date there is no arrival window
        if (appt.getDisplayDate() == null) {
            return false;
        }

        Date appointmentDate = appt.getDisplayDate();
        Date currentDate = AppointmentService.getCurrentDate();
        // Built only to reuse its arrival window check.
        MonitoredForArrivalAppointment monitoredAppt = new MonitoredForArrivalAppointment(appt, 0);
        // A date already in the past also counts as open, not only one inside the arrival window.
        if (appointmentDate.before(currentDate) || monitoredAppt.isWithinArrivalWindow()) {
            return true;
        }

        return false;
    }

    public static boolean hasBluetoothHardware(Context context) {
        // Bluetooth permissions must be declared in the application manifest
        if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.hasAnyPermissionsDeclaredInManifest(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth.
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBluetoothEnabled(Context context) {
        if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.hasAnyPermissionsDeclaredInManifest(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    /**
     * Determines whether the appointment matches the appointment currently monitored for arrival
     */
    public static boolean matchesMonitoredArrival(@NonNull Appointment appt, Context context) {
        // Appointments with component appointments never match.
        if (appt.hasComponentAppointments()) {
            return false;
        }

        MonitoredForArrivalAppointment monitoredAppt = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);

        if (monitoredAppt == null) {
            return false;
        }

        // Built for the current patient so it can be compared on the same fields as the stored
        // one.
        MonitoredForArrivalAppointment newMonitoredAppt = new MonitoredForArrivalAppointment(appt, MyChartSession.getCurrentPatientIndex());

        // Start the comparison
        if (!monitoredAppt.getCsn().equals(newMonitoredAppt.getCsn())) {
            return false;
        }

        if (!monitoredAppt.getAppointmentStartTime().equals(newMonitoredAppt.getAppointmentStartTime())) {
            return false;
        }

        // Coordinates take precedence when the stored appointment has valid ones; they must be
        // exactly equal.
        if (hasValidCoordinates(monitoredAppt)) {
            // Only compare when both appointments have a location
            if (newMonitoredAppt.getGeoLocation() == null || monitoredAppt.getGeoLocation() == null) {
                return false;
            }
            double monitoredAppointmentLatitude = monitoredAppt.getGeoLocation().getLatitude();
            double monitoredAppointmentLongitude = monitoredAppt.getGeoLocation().getLongitude();
            double newMonitoredAppointmentLatitude = newMonitoredAppt.getGeoLocation().getLatitude();
            double newMonitoredAppointmentLongitude = newMonitoredAppt.getGeoLocation().getLongitude();
            if ((monitoredAppointmentLatitude == newMonitoredAppointmentLatitude) && (monitoredAppointmentLongitude == newMonitoredAppointmentLongitude)) {
                // Latitudes and longitudes are the same.
            } else {
                return false;
            }

        } else if (hasLocationName(monitoredAppt)) {
            // Fallback - compare by location name, city and state
            String monitoredAddress = monitoredAppt.getLocationName();
            String newmonitoredAdress = newMonitoredAppt.getLocationName();

            if (StringUtil.isNullOrEmpty(monitoredAddress)) {
                return false;
            } else if (StringUtil.isNullOrEmpty(newmonitoredAdress)) {
                return false;
            } else if (!monitoredAddress.equalsIgnoreCase(newmonitoredAdress)) {
                return false;
            }

            String monitoredcity = monitoredAppt.getCity();
            String newMonitoredCity = newMonitoredAppt.getCity();
            // The comparison is asymmetric: an empty stored city matches anything, a stored city
            // against an empty new one fails, and an empty stored city returns true without
            // comparing state.
            if (StringUtil.isNullOrEmpty(monitoredcity) && StringUtil.isNullOrEmpty(newMonitoredCity)) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(monitoredcity) && StringUtil.isNullOrEmpty(newMonitoredCity)) {
                return false;
            } else if (StringUtil.isNullOrEmpty(monitoredcity) && !StringUtil.isNullOrEmpty(newMonitoredCity)) {
                return true;
            } else if (!monitoredcity.equalsIgnoreCase(newMonitoredCity)) {
                return false;
            }

            String monitoredState = monitoredAppt.getState();
            String newmonitoredState = newMonitoredAppt.getState();
            // State follows the same asymmetric rule as city.
            if (StringUtil.isNullOrEmpty(monitoredState) && StringUtil.isNullOrEmpty(newmonitoredState)) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(monitoredState) && StringUtil.isNullOrEmpty(newmonitoredState)) {
                return false;
            } else if (StringUtil.isNullOrEmpty(monitoredState) && !StringUtil.isNullOrEmpty(newmonitoredState)) {
                return true;
            } else if (!monitoredState.equalsIgnoreCase(newmonitoredState)) {
                return false;
            }
        } else {
            // If a monitored appointment had neither coordinates nor a location, this check cannot be done.
            return false;
        }

        // The csn, start time and location match
        return true;
    }

}
