package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The store for the appointments that are monitored for arrival and for the trackers of arrival events per organization.
 */
public class AppointmentArrivalRepository {

    //The instance.
    private static final AppointmentArrivalRepository instance = new AppointmentArrivalRepository();

    //The file name for the key/value pair preference file that stores the appointments
    private final String storeName = "epic.mychart.android.library.location.AppointmentArrivalStore";

    //The file name for the key/value pair preference file that stores the tracker objects
    private final String trackerName = "epic.mychart.android.library.location.AppointmentArrivalTracker";

    public static AppointmentArrivalRepository getInstance() {
        return instance;
    }

    /**
     * Stores the given appointment, replacing any existing entry with the same key.
     *
     * @param context     The application context
     * @param appointment The appointment object to be stored.
     */
    public void saveAppointment(Context context, MonitoredForArrivalAppointment appointment) {
        // Every caller reaches the same private appointment file through the application context,
        // whichever Context it passes in.
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String key = appointment.getStorageKey();
        SharedPreferences.Editor editor = sharedPref.edit();
        // A put after a remove in the same editor leaves the new value, so one apply replaces the
        // entry.
        if (sharedPref.contains(key)) {
            editor.remove(key); // clear out any existing appointments stored with this key.
        }
        editor.putString(key, appointment.serialize());
        // apply writes to disk in the background, but getters in this process see the new value at
        // once.
        editor.apply();

    }

    /**
     * Saves a given tracker value to the tracker preference file under a key scrambled from the orgId provided.
     *
     * @param context        The application context
     * @param orgId          The org id used to scramble the key
     * @param trackerAsAJSON The tracker value to store
     */
    public void saveTracker(Context context, String orgId, String trackerAsAJSON) {
        // A blank orgId saves nothing and gives the caller no signal.
        if (StringUtils.isNullOrWhiteSpace(orgId))
            return;
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(trackerName, Context.MODE_PRIVATE);
        // getTracker builds the key the same way, so the two stay in step only while both scramble
        // the orgId identically.
        String key = EncryptionUtil.scrambleAES(orgId);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains(key)) {
            editor.remove(key); // clear out any existing tracker stored with this key.
        }
        // getTracker descrambles the stored value before parsing it, so the value passed here must
        // be in the form descrambleAES reads.
        editor.putString(key, trackerAsAJSON);
        editor.apply();

    }

    /**
     * Gets all of the the appointments stored in shared preferences, and removes them.
     *
     * @param context The application context
     * @return List<MonitoredForArrivalAppointment> If there are any appointments, this will be populated with all appointments that this repository contains appointments for.
     */
    public List<MonitoredForArrivalAppointment> popAllAppointments(Context context) {
        // Reads and clears in one pass, so a second call returns an empty list until something is
        // saved again.
        return getAppointments(context, true);
    }

    /**
     * Gets the tracker object associated with the orgId provided.
     *
     * @param orgId   The org id
     * @param context The application context
     * @return null if the orgId is blank; otherwise the AppointmentArrivalEventTracker associated with the orgId provided, or a new AppointmentArrivalEventTracker if there is none or it cannot be read.
     */
    public AppointmentArrivalEventTracker getTracker(Context context, String orgId) {
        // A blank orgId yields null, while a missing or unreadable tracker yields a new one, so
        // callers must still check for null.
        if (StringUtils.isNullOrWhiteSpace(orgId))
            return null;
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(trackerName, Context.MODE_PRIVATE);
        AppointmentArrivalEventTracker toReturn = null;

        String key = EncryptionUtil.scrambleAES(orgId);
        if (sharedPref.contains(key)) {
            String trackerAsEncryptedString = sharedPref.getString(key, "");
            // Any failure to descramble or parse gives a fresh tracker, and the stored value is
            // left in place.
            try {
                String trackerAsJson = EncryptionUtil.descrambleAES(trackerAsEncryptedString);
                toReturn = GsonUtil.getGson().fromJson(trackerAsJson, AppointmentArrivalEventTracker.class);
            } catch (Exception ex) {
                toReturn = new AppointmentArrivalEventTracker();
            }
        } else {
            toReturn = new AppointmentArrivalEventTracker();
        }

        return toReturn;
    }

    /**
     * Removes a given appointment
     *
     * @param context The application context
     * @param apt     The appointment object to remove
     */
    void removeAppointment(Context context, MonitoredForArrivalAppointment apt) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String key = apt.getStorageKey();
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Returns the stored MonitoredForArrivalAppointment with the traceId provided from the preference file.
     *
     * @param traceId    the traceId use to find the MonitoredForArrivalAppointment
     * @param isUnsecure if true the traceId is used as the key as is, otherwise it is scrambled first
     */
    public MonitoredForArrivalAppointment getAppointment(Context context, String traceId, boolean isUnsecure) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // The key has to match the form the appointment was saved under by getStorageKey, raw or
        // scrambled.
        String key = isUnsecure ? traceId : EncryptionUtil.scrambleAES(traceId);

        if (sharedPref.contains(key)) {
            String appointmentString = sharedPref.getString(key, null);
            // An empty stored string is treated the same as no entry.
            if (!StringUtil.isNullOrEmpty(appointmentString)) {
                return new MonitoredForArrivalAppointment(appointmentString);
            }
        }
        //If there isn't an entry for the given key, or it is empty, return null
        return null;
    }


    /**
     * Returns all stored MonitoredForArrivalAppointments without removing them.
     *
     * @param context the application context.
     * @return List<MonitoredForArrivalAppointment> all the appointments returned from the preference file.
     */
    public List<MonitoredForArrivalAppointment> getAllAppointments(Context context) {
        return getAppointments(context, false);
    }

    /**
     * Returns all stored MonitoredForArrivalAppointments, removing them if shouldRemoveAllMaps is true.
     *
     * @param context             the application context.
     * @param shouldRemoveAllMaps If the Appointments should be removed from persistence after selecting them
     * @return List<MonitoredForArrivalAppointment> all the appointments returned from the preference file.
     */
    private List<MonitoredForArrivalAppointment> getAppointments(Context context, boolean shouldRemoveAllMaps) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // The loop takes every key currently in the file, so entries of any origin are read and,
        // when popping, removed.
        Set<String> keys = sharedPref.getAll().keySet();
        List<MonitoredForArrivalAppointment> toReturn = new ArrayList<>();
        SharedPreferences.Editor editor = sharedPref.edit();
        for (String key : keys) {
            if (sharedPref.contains(key)) {
                String appointmentString = sharedPref.getString(key, null);
                // Empty entries are left out of the result but are still removed when popping.
                if (!StringUtil.isNullOrEmpty(appointmentString)) {
                    toReturn.add(new MonitoredForArrivalAppointment(appointmentString));
                }
                if (shouldRemoveAllMaps) {
                    editor.remove(key);
                    // Each apply commits the removals queued so far, so entries already passed are
                    // gone even if a later one stops the loop.
                    editor.apply();
                }
            }
        }

        return toReturn;
    }

}
