/*
 * Snapshots an appointment for arrival monitoring and turns that snapshot into the checks and
 * objects monitoring needs. The main constructor copies the ids, start time, arrival window,
 * coordinates, place and beacon data out of an Appointment. The string constructor rebuilds the
 * same fields from the JSON that getEncryptedAppointment scrambles. getAppointmentId joins the
 * organization and the csn, and its scrambled form serves as both the geofence request id and the
 * storage key. The window, radius and geofence methods compare the stored values with the current
 * date or a location.
 */
package epic.mychart.android.library.location.models;

import android.location.Location;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.Department;

import java.util.Date;

/**
 * What arrival monitoring keeps of an appointment: who and which visit it is, where it takes place
 * (coordinates or a named location, a Bluetooth beacon) and when arrival counts. It is stored and
 * handed on as scrambled JSON ({@link #getEncryptedAppointment()}).
 */
public class MonitoredForArrivalAppointment {

    /**
     * Without a window from the server, arrival counts from an hour before the start to an hour after.
     */
    private static final long DEFAULT_WINDOW_MILLIS = 60 * 60 * 1000L;
    /**
     * This radius in metres is used both for the geofence circle and by isWithinArrivalRadius, so
     * the two agree on what counts as arrived.
     */
    private static final float ARRIVAL_RADIUS_METERS = 200f;

    /**
     * The appointment's coordinates.
     */
    public static class GeoLocation {
        private final double latitude;
        private final double longitude;

        GeoLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public LatLng getCoordinates() {
            return new LatLng(latitude, longitude);
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    private String csn;
    private String orgId;
    /**
     * Index of the patient the visit belongs to, given by the caller or taken from the session by
     * fromAppointment.
     */
    private int patientIndex;
    /**
     * Times are epoch milliseconds; the Date getters wrap them in a new Date on each call.
     */
    private long appointmentStartTime;
    private long arrivalWindowStartTime;
    private long arrivalWindowEndTime;
    private GeoLocation geoLocation;
    private String locationName;
    private String city;
    private String state;
    private String beaconUuid;
    private String beaconMajor;
    private String beaconMinor;
    private boolean isAutoArrivalAllowed;

    public MonitoredForArrivalAppointment(@NonNull Appointment appt, int patientIndex) {
        this.csn = appt.getEncounterCsn();
        this.orgId = appt.getPrimaryOrganizationInfo().getOrganizationID();
        this.patientIndex = patientIndex;
        Date start = appt.getDisplayDate();
        // Without a display date the start is 0, so the default window runs from an hour before
        // the epoch to an hour after it and is already over.
        this.appointmentStartTime = start == null ? 0 : start.getTime();
        // Example: a 10:00 start with no server window gives 09:00 to 11:00; each end falls back
        // on its own, so a server start with no server end still ends at 11:00.
        this.arrivalWindowStartTime = appt.getArrivalWindowStart() != null
                ? appt.getArrivalWindowStart().getTime() : appointmentStartTime - DEFAULT_WINDOW_MILLIS;
        this.arrivalWindowEndTime = appt.getArrivalWindowEnd() != null
                ? appt.getArrivalWindowEnd().getTime() : appointmentStartTime + DEFAULT_WINDOW_MILLIS;
        LatLng latLng = appt.getLatLng();
        // Coordinates are kept only when the appointment has them and is not department limited;
        // otherwise geoLocation stays null, which makes isWithinArrivalRadius false and
        // getGeofence null.
        if (latLng != null && !appt.isDepartmentLimited()) {
            this.geoLocation = new GeoLocation(latLng.latitude, latLng.longitude);
        }
        Department department = appt.getPrimaryDepartment();
        // A restricted department leaves the place name, city, state and beacon fields null; an
        // unnamed department falls back to its address as the name.
        if (department != null && !appt.isDepartmentRestricted()) {
            this.locationName = department.getLocationName() != null ? department.getLocationName() : department.getAddress();
            this.city = department.getCity();
            this.state = department.getState();
            this.beaconUuid = department.getBeaconUuid();
            this.beaconMajor = department.getBeaconMajor();
            this.beaconMinor = department.getBeaconMinor();
        }
        // Any status other than NO, including null, allows auto arrival.
        this.isAutoArrivalAllowed = appt.getArrivalAllowedStatus() != Appointment.ArrivalAllowedStatus.NO;
    }

    /**
     * Reads back an appointment from {@link #getEncryptedAppointment()} or {@link #serialize()}.
     */
    public MonitoredForArrivalAppointment(String encryptedAppointment) {
        // The string must be one that getEncryptedAppointment produced: it is descrambled, parsed
        // by Gson into a temporary instance, and each field is copied over.
        MonitoredForArrivalAppointment stored = GsonUtil.getGson().fromJson(
                EncryptionUtil.descrambleAES(encryptedAppointment), MonitoredForArrivalAppointment.class);
        this.csn = stored.csn;
        this.orgId = stored.orgId;
        this.patientIndex = stored.patientIndex;
        this.appointmentStartTime = stored.appointmentStartTime;
        this.arrivalWindowStartTime = stored.arrivalWindowStartTime;
        this.arrivalWindowEndTime = stored.arrivalWindowEndTime;
        this.geoLocation = stored.geoLocation;
        this.locationName = stored.locationName;
        this.city = stored.city;
        this.state = stored.state;
        this.beaconUuid = stored.beaconUuid;
        this.beaconMajor = stored.beaconMajor;
        this.beaconMinor = stored.beaconMinor;
        this.isAutoArrivalAllowed = stored.isAutoArrivalAllowed;
    }

    /**
     * The appointment as monitored for the current patient.
     */
    public static MonitoredForArrivalAppointment fromAppointment(@NonNull Appointment appt) {
        return new MonitoredForArrivalAppointment(appt, MyChartSession.getCurrentPatientIndex());
    }

    /**
     * The visit's id: its organization and encounter csn.
     */
    public String getAppointmentId() {
        // Example: organization 1 and csn 42 give the id 1:42, which is plain text, unlike the
        // geofence id built from it.
        return orgId + ":" + csn;
    }

    public String getCsn() {
        return csn;
    }

    public String getOrgId() {
        return orgId;
    }

    public Date getAppointmentStartTime() {
        return new Date(appointmentStartTime);
    }

    public Date getArrivalWindowStartTime() {
        return new Date(arrivalWindowStartTime);
    }

    public Date getArrivalWindowEndTime() {
        return new Date(arrivalWindowEndTime);
    }

    /**
     * Monitoring ends with the arrival window (epoch millis).
     */
    public long getMonitoringEndTime() {
        // Same value as getArrivalWindowEndTime, as a raw long so callers can compare it with the
        // current time directly.
        return arrivalWindowEndTime;
    }

    public boolean isWithinArrivalWindow() {
        long now = AppointmentService.getCurrentDate().getTime();
        // Both ends are inclusive, so a time exactly at the window's start or end counts.
        return now >= arrivalWindowStartTime && now <= arrivalWindowEndTime;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getBeaconMajor() {
        return beaconMajor;
    }

    public String getBeaconMinor() {
        return beaconMinor;
    }

    public boolean isAutoArrivalAllowed() {
        return isAutoArrivalAllowed;
    }

    /**
     * True when the location lies within the arrival radius of the appointment's coordinates.
     */
    public boolean isWithinArrivalRadius(Location location) {
        // Without a location or without stored coordinates the answer is false, and no distance is
        // computed.
        if (location == null || geoLocation == null) {
            return false;
        }
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]; with the 200 metre
        // radius a fix 150 metres away counts, and one 250 metres away does not.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                geoLocation.getLatitude(), geoLocation.getLongitude(), distance);
        return distance[0] <= ARRIVAL_RADIUS_METERS;
    }

    /**
     * The id of the appointment's geofence, which is also the key it is stored under.
     */
    public String getGeofenceId() {
        return EncryptionUtil.scrambleAES(getAppointmentId());
    }

    public String getStorageKey() {
        // Storage is keyed by the geofence id, so a geofence event's request id finds the stored
        // appointment directly.
        return getGeofenceId();
    }

    /**
     * A geofence around the appointment's coordinates that lasts until the arrival window ends, or
     * null without coordinates.
     */
    public Geofence getGeofence() {
        if (geoLocation == null) {
            return null;
        }
        // The expiration is the time left until the window ends, but at least 1 ms, because a
        // window that is already over would otherwise give zero or a negative duration.
        long duration = Math.max(arrivalWindowEndTime - AppointmentService.getCurrentDate().getTime(), 1);
        // The fence reports both entering and dwelling; dwelling fires after 60 seconds inside the
        // 200 metre circle.
        return new Geofence.Builder()
                .setRequestId(getGeofenceId())
                .setCircularRegion(geoLocation.getLatitude(), geoLocation.getLongitude(), ARRIVAL_RADIUS_METERS)
                .setExpirationDuration(duration)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(60 * 1000)
                .build();
    }

    public String serialize() {
        return getEncryptedAppointment();
    }

    public String getEncryptedAppointment() {
        // Gson writes every instance field of this snapshot, including the nested coordinates, and
        // the JSON is scrambled before it is returned.
        return EncryptionUtil.scrambleAES(GsonUtil.getGson().toJson(this));
    }
}
