package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.ProfileSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A singleton class that handles alert loading.  Use {@link #getInstance()} to get an instance.
 */
public class AlertCache {
    /**
     * Keys are compared only by sort order, so two profiles with the same sort order share one
     * entry; a null profile counts as -1. Iteration follows sort order.
     */
    private final SortedMap<ProfileSource, PatientAlerts> alertsByPatient;
    /**
     * First-in, first-out queue of loads. The head is the patient being processed, so a non-empty
     * list means a load chain is running.
     */
    private final List<ProfileSource> pendingPatients;
    /**
     * Keyed by patient index. Weak references keep a registration from holding its listener alive;
     * cleared ones are pruned after every notification.
     */
    private final SparseArray<List<WeakReference<AlertsListener>>> listenersByPatient;
    /**
     * Advanced by clearAll, so that results of loads started earlier are ignored.
     */
    private int cacheGeneration;

    private static final AlertCache instance = new AlertCache();

    private AlertCache() {
        alertsByPatient = new TreeMap<>((lhsPatient, rhsPatient) -> {
            Integer lhsPatientIndex = Optional.ofNullable(lhsPatient).map(patient -> patient.getSortOrder()).orElse(-1);
            Integer rhsPatientIndex = Optional.ofNullable(rhsPatient).map(patient -> patient.getSortOrder()).orElse(-1);

            return Integer.compare(lhsPatientIndex, rhsPatientIndex);
        });
        listenersByPatient = new SparseArray<>();
        pendingPatients = new LinkedList<>();
    }

    public static AlertCache getInstance() {
        return instance;
    }

    /**
     * alerts is the loaded list after pruning, and originalAlerts is a copy taken before pruning.
     * newAlerts holds alerts added through addAlert; a reload never replaces them, and they are
     * listed first.
     */
    private static class PatientAlerts {
        boolean loaded;
        List<Alert> alerts, newAlerts, originalAlerts;

        private PatientAlerts() {
            loaded = false;
            alerts = new ArrayList<>();
            newAlerts = new ArrayList<>();
            originalAlerts = new ArrayList<>();
        }

        /**
         * Cached alerts stay readable until a reload replaces them.
         */
        private void resetLoaded() {
            loaded = false;
        }

        public List<Alert> getAllAlerts() {
            List<Alert> result = new ArrayList<>();
            result.addAll(newAlerts);
            result.addAll(alerts);
            return result;
        }

        public boolean isLoaded() {
            return loaded;
        }

        private void setAlerts(List<Alert> alerts, List<Alert> originalAlerts) {
            this.alerts = alerts;
            this.originalAlerts = originalAlerts;
            loaded = true;
        }

        private void addAlert(Alert alert) {
            newAlerts.add(alert);
        }

        /**
         * Only locally added alerts are affected; loaded alerts are left alone.
         */
        private void removeAlertsOfType(AlertType type) {
            for (int i = newAlerts.size()-1; i >= 0; i--) {
                if (newAlerts.get(i).getAlertType().equals(type)) {
                    newAlerts.remove(i);
                }
            }
        }


        private PatientAlerts(List<Alert> alerts, List<Alert> originalAlerts) {
            setAlerts(alerts, originalAlerts);
        }
    }

    public static IWPPatient getPatientFromIntent(Intent intent) {
        // Returns null when the intent carries no patient index extra.
        IWPPatient patient = null;
        if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX")) {
            patient = ProfileSource.get(intent.getIntExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", 0));
        }
        return patient;
    }

    /**
     * Gets all of the cached alerts.
     *
     * @return A List of Alerts.
     */
    public synchronized List<Alert> getAlerts() {
        List<Alert> allAlerts = new ArrayList<>();
        // The result is grouped by patient in sort order.
        for (ProfileSource profileSource : alertsByPatient.keySet()) {
            allAlerts.addAll(alertsByPatient.get(profileSource).getAllAlerts());
        }
        return allAlerts;
    }

    /**
     * Removes a listener for Alert updates.
     *
     * @param listener Listener to remove.
     */
    public synchronized void removeListener(AlertsListener listener) {
        // Removes every registration of the listener for every patient; emptied lists stay in the
        // map.
        for (int i = 0; i < listenersByPatient.size(); i++) {
            int key = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(key) != null) {
                for (int j = listenersByPatient.get(key).size() - 1; j >= 0; j--) {
                    AlertsListener toRemove = listenersByPatient.get(key).get(j).get();
                    if (toRemove != null && toRemove.equals(listener)) {
                        listenersByPatient.get(key).remove(j);
                    }
                }
            }
        }
    }

    /**
     * Clears all cached Alerts, pending Alert loads, and listeners.
     */
    public synchronized void clearAll() {
        // A load already started is not cancelled; its result is ignored when it arrives.
        cacheGeneration++;
        alertsByPatient.clear();
        pendingPatients.clear();
        listenersByPatient.clear();
    }

    /**
     * Adds a listener for Alert updates.
     *
     * @param listener AlertsListener.
     */
    public synchronized void addListener(AlertsListener listener) {
        // A null patient registers the listener for every patient that is not a REL_ID account.
        addListenerForPatient(listener, (ProfileSource) null);
    }

    private synchronized void enqueuePatient(Context context, ProfileSource patient) {
        // Checked before adding. Processing starts only when no chain is running; otherwise the
        // running chain reaches this patient. A patient already queued is not added twice.
        boolean liveRequest = pendingPatients.isEmpty();
        if (!pendingPatients.contains(patient)) {
            pendingPatients.add(patient);
        }
        if (liveRequest) {
            processNextPending(context);
        }
    }

    /**
     * Adds a listener for Alert updates, so it will receive notifications when Alerts for a given set of patients
     * have been loaded.
     *
     * @param listener AlertsListener
     * @param patients Patients to listen for Alerts for.
     */
    public synchronized void addListenerForPatients(AlertsListener listener,
                                                    List<? extends IWPPatient> patients) {
        for (IWPPatient patient : patients) {
            // Patients that are not ProfileSource objects are skipped.
            if (patient instanceof ProfileSource) {
                addListenerForPatient(listener, (ProfileSource) patient);
            }
        }
    }

    /**
     * Returns a boolean for whether alerts are pending for the given listener.
     *
     * @param listener AlertsListener to check for.
     * @return Whether Alerts are pending for a given listener.
     */
    public synchronized boolean isPendingFor(AlertsListener listener) {
        List<ProfileSource> patients = getPatientsWithListener(listener);
        for (ProfileSource patient : patients) {
            if (pendingPatients.contains(patient)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates and sends the ACTION_PATIENT_ALERT_INVALIDATED broadcast.
     */
    private synchronized void sendInvalidatedBroadcast(Context context, ProfileSource patient) {
        Intent invalidatedIntent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        invalidatedIntent.putExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", patient.getPatientIndex());
        BroadcastManager.sendLocalBroadcast(context, invalidatedIntent);
    }

    /**
     * Adds a listener for Alert updates, for a specific patient.
     *
     * @param listener AlertsListener to notify of updates and errors.
     * @param patient  Patient to listen to updates for.
     */
    public synchronized void addListenerForPatient(AlertsListener listener, ProfileSource patient) {
        // A REL_ID patient registers nothing. There is no duplicate check, so registering the same
        // listener twice means two callbacks per update.
        List<Integer> patientIds = new ArrayList<>();
        if (patient == null) {
            List<MyChartPatient> patients = MyChartSession.getCurrentUser().getPatientData();
            for (MyChartPatient myChartPatient : patients) {
                if (myChartPatient instanceof ProfileSource) {
                    ProfileSource profile = (ProfileSource) myChartPatient;
                    if (profile.getAccountIdType() != IAuthenticationComponentAPI.IDType.REL_ID) {
                        patientIds.add(profile.getPatientIndex());
                    }
                }
            }
        } else if (patient.getAccountIdType() == IAuthenticationComponentAPI.IDType.REL_ID) {
            return;
        } else {
            patientIds.add(patient.getPatientIndex());
        }

        for (Integer patientId : patientIds) {
            if (listenersByPatient.get(patientId) == null) {
                listenersByPatient.put(patientId, new ArrayList<>());
            }
            listenersByPatient.get(patientId).add(new WeakReference<>(listener));
        }
    }

    /**
     * Checks if alerts are pending.
     *
     * @return Whether there are pending requests.
     */
    public synchronized boolean hasPendingRequests() {
        return pendingPatients.size() > 0;
    }

    /**
     * Loads alerts for the next patient in the pending list.  Pending loads only occur if a patient's Alerts aren't cached, or
     * if the patient's cache has been invalidated.
     */
    private synchronized void processNextPending(final Context context) {
        // Requires a non-empty queue. Patients already cached or not loadable are dropped and
        // reported to listeners as failed. The next patient is then tried within the same call.
        final ProfileSource pendingPatient = pendingPatients.get(0);
        if (isLoaded(pendingPatient) || !AlertLoader.canLoadAlerts(pendingPatient)) {
            pendingPatients.remove(0);
            notifyListeners(context, pendingPatient, false);
            if (pendingPatients.size() > 0) {
                processNextPending(context);
            }
        } else {
            final int loadGeneration = cacheGeneration;
            AlertLoader.loadAlerts(context, pendingPatient, new AlertLoader.AlertsCallback() {
                @Override
                public void onAlertsReceived(List alerts) {
                    synchronized (AlertCache.this) {
                        if (loadGeneration == cacheGeneration) {
                            onAlertsLoaded(context, alerts, pendingPatient);
                        }
                    }
                }

                @Override
                public void onAlertsError(IWPPatient patient, ErrorInfo errorInfo) {
                    // An error reaches onAlertsLoaded as a null list, which keeps any cached
                    // alerts and reports failure. Both callbacks use the queued patient, not the
                    // one the loader passes back.
                    synchronized (AlertCache.this) {
                        if (loadGeneration == cacheGeneration) {
                            onAlertsLoaded(context, null, pendingPatient);
                        }
                    }
                }
            });
        }
    }

    /**
     * Allows a listener to deliver its Alerts.  If the Alerts for a patient aren't cached or outdated,
     * getting the Alerts will be queued along with any other pending requests.
     *
     * @param listener AlertsListener to deliver Alerts to.
     */
    public synchronized void deliverAlerts(Context context, AlertsListener listener) {
        List<ProfileSource> patients = getPatientsWithListener(listener);
        for (ProfileSource patient : patients) {
            // Cached and loaded patients are answered at once on the calling thread. Missing or
            // invalidated ones are queued and answered later through notifyListeners.
            if (alertsByPatient.containsKey(patient) && alertsByPatient.get(patient).isLoaded()) {
                listener.onAlertsUpdated(patient, getAlertsForPatient(patient));
            } else {
                enqueuePatient(context, patient);
            }
        }
    }

    /**
     * Returns the alerts for a patient.
     *
     * @param patient ProfileSource to get the Alerts for.
     * @return A List of Alerts.
     */
    public synchronized List<Alert> getAlertsForPatient(ProfileSource patient) {

        if (alertsByPatient.containsKey(patient)) {
            // Returns a copy, so callers cannot change the cache; an unknown patient gets an empty
            // list that cannot be modified.
            return new ArrayList<>(alertsByPatient.get(patient).getAllAlerts());
        }
        return Collections.emptyList();
    }

    /**
     * Adds an Alert to the Cache.
     *
     * @param alert Alert to add.
     */
    public synchronized void addAlert(Context context, Alert alert) {
        DummyAlert dummyAlert = alert.getDummyAlert();
        ProfileSource patient = ProfileSource.get(dummyAlert.getPatientIndex());
        // Alerts with no matching patient are dropped. An entry created here is not marked loaded,
        // so deliverAlerts still queues a full load for it.
        if (patient != null) {
            if (!alertsByPatient.containsKey(patient)) {
                alertsByPatient.put(patient, new PatientAlerts());
            }
            alertsByPatient.get(patient).addAlert(alert);
            notifyListeners(context, patient, true);
        }
    }

    private synchronized void notifyListeners(Context context, ProfileSource patient,
                                              boolean success) {
        if (patient != null) {
            int patientIndex = patient.getPatientIndex();
            if (listenersByPatient.get(patientIndex) != null) {
                // Callbacks run while this cache's lock is held.
                for (int i = 0; i < listenersByPatient.get(patientIndex).size(); i++) {
                    AlertsListener listener = listenersByPatient.get(patientIndex).get(i).get();
                    if (listener != null) {
                        if (success) {
                            listener.onAlertsUpdated(patient, getAlertsForPatient(patient));
                        } else {
                            listener.onAlertsFailed(patient);
                        }
                    }
                }
            }
            // Only a successful update sends the invalidated broadcast; failures do not.
            if (success) {
                sendInvalidatedBroadcast(context, patient);
            }
        }
        removeDeadListeners();
    }

    /**
     * @param patient ProfileSource to remove alerts of type from.
     * @param type    Type of Alerts to remove.
     */
    public synchronized void removeAlertsOfType(Context context, ProfileSource patient, AlertType type) {
        // Nothing happens, not even a notification, when the patient has no cache entry.
        if (alertsByPatient.containsKey(patient)) {
            alertsByPatient.get(patient).removeAlertsOfType(type);
            notifyListeners(context, patient, true);
        }
    }

    /**
     * Invalidates the Alerts Feed for all patients.
     *
     * @param context Context used for the broadcasts.
     * @see #invalidatePatient(Context, ProfileSource)
     */
    public synchronized void invalidateFeed(Context context) {
        if (context == null) {
            return;
        }

        // Each patient is invalidated without its own home page notice; the home page is told once
        // at the end.
        for (ProfileSource patient : alertsByPatient.keySet()) {
            invalidateAndNotify(context, patient, false);
        }

        IHomePageComponentAPI homePageComponent = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponent != null) {
            homePageComponent.notifyFeedInvalidated(context);
        }
    }

    /**
     * Invalidates the Alerts Feed for a certain patient.  The next time a listener requests the Alert Feed,
     * the Alerts for that patient will be reloaded.  After invalidation, the invalidated broadcast and
     * {@link IHomePageComponentAPI#notifyFeedInvalidated(Context)} will be called.
     *
     * @param patient ProfileSource to invalidate the Alerts Feed for.
     */
    public synchronized void invalidatePatient(Context context, ProfileSource patient) {
        // The home page is notified even when the patient has no cache entry.
        invalidateAndNotify(context, patient, true);
    }

    /**
     * Invalidates the Alerts Feed for the signed-in user's patient (see {@link #invalidatePatient(Context, ProfileSource)}).
     */
    public synchronized void invalidatePatient(Context context, MyChartPatient patient) {
        for (ProfileSource profile : ProfileSource.getAll()) {
            if (patient != null && profile.getIdentifier().equals(patient.getIdentifier())) {
                invalidatePatient(context, profile);
            }
        }
    }

    /**
     * Invalidates the Alert cache and notifies listeners for the given patient.
     * @param context Application context.
     * @param patient Patient for which to invalidate.
     */
    private synchronized void invalidateAndNotify(Context context, ProfileSource patient,
                                                  boolean shouldNotifyListeners) {
        if (patient == null) {
            return;
        }
        // Only cached patients are reset and queued. The invalidated broadcast goes out now and
        // again after a successful reload.
        if (alertsByPatient.containsKey(patient)) {
            alertsByPatient.get(patient).resetLoaded();
            enqueuePatient(context, patient);
            sendInvalidatedBroadcast(context, patient);
        }

        if (shouldNotifyListeners) {
            IHomePageComponentAPI homePageComponent = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageComponent != null) {
                homePageComponent.notifyFeedInvalidated(context);
            }
        }
    }

    /**
     * Checks if the Alerts for the given patient are already cached.
     *
     * @param patient Patient to check for.
     * @return Whether the Alerts for a patient are loaded and cached.
     */
    private synchronized boolean isLoaded(ProfileSource patient) {
        return alertsByPatient.containsKey(patient) && alertsByPatient.get(patient).isLoaded();
    }

    private synchronized List<ProfileSource> getPatientsWithListener(AlertsListener listener) {
        // Each patient index appears once, even when the listener is registered twice for it.
        List<Integer> patientIds = new ArrayList<>();
        for (int i = 0; i < listenersByPatient.size(); i++) {
            int key = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(key) != null) {
                for (WeakReference<AlertsListener> l : listenersByPatient.get(key)) {
                    AlertsListener patientListener = l.get();
                    if (patientListener != null && patientListener.equals(listener)) {
                        patientIds.add(key);
                        break;
                    }
                }
            }
        }
        List<ProfileSource> patients;
        if (patientIds.isEmpty()) {
            patients = Collections.emptyList();
        } else {
            patients = new ArrayList<>();
            for (int id : patientIds) {
                patients.add(ProfileSource.get(id));
            }
        }
        return patients;
    }

    private synchronized void onAlertsLoaded(Context context, List<Alert> alerts, ProfileSource patient) {
        if (alerts != null) {
            // Copied before pruning, so the unpruned list is kept alongside the pruned one. The
            // list from the loader is pruned in place.
            ArrayList<Alert> originalAlerts = new ArrayList<>(alerts);
            AlertUtils.removeDuplicateAppointments(alerts);

            // Prune out the hidden alerts, if this is not an alerts feed.
            if (!AlertLoader.isAlertsFeed()) {
                AlertUtils.removeHiddenAlerts(alerts);
            }

            if (alertsByPatient.containsKey(patient)) {
                alertsByPatient.get(patient).setAlerts(alerts, originalAlerts);
            } else {
                alertsByPatient.put(patient, new PatientAlerts(alerts, originalAlerts));
            }
        }
        // Removed whether or not loading succeeded, so a failure does not stall the queue.
        pendingPatients.remove(patient);
        notifyListeners(context, patient, alerts != null);

        if (pendingPatients.size() > 0) {
            processNextPending(context);
        }
    }

    private synchronized void removeDeadListeners() {
        for (int i = 0; i < listenersByPatient.size(); i++) {
            int key = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(key) != null) {
                // Walking backwards keeps indexes valid while removing.
                for (int j = listenersByPatient.get(key).size() - 1; j >= 0; j--) {
                    if (listenersByPatient.get(key).get(j).get() == null) {
                        listenersByPatient.get(key).remove(j);
                    }
                }
            }
        }
    }

    /**
     * An interface that an object can implement so that it can receive notifications if Alerts have been updated
     * or failed to load.
     */
    public interface AlertsListener {

        /**
         * Called when Alerts have been loaded for a patient.  Alerts for a patient will not load unless requested from
         * a listener via {@link #deliverAlerts(Context, AlertsListener)}.  Will not get called unless one of the
         * patient's listeners calls {@link #deliverAlerts(Context, AlertsListener)}.  If the Alerts for that patient
         * are already loaded, that listener will be immediately called back with the Alerts.
         *
         * @param patient Patient whose Alerts were updated.
         * @param alerts  List of Alerts that were delivered.
         */
        void onAlertsUpdated(ProfileSource patient, List<Alert> alerts);

        /**
         * Called when Alerts for a patient fail.  Will not get called unless one of the patient's listeners
         * calls {@link #deliverAlerts(Context, AlertsListener)}.
         *
         * @param patient Patient whose Alerts failed.
         */
        void onAlertsFailed(ProfileSource patient);
    }
}
