package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ManageRemindersDataFragment extends Fragment {
    /**
     * Starts as an empty ArrayList in onCreate and is replaced as a whole by the list from a
     * successful load; applyReminderTime then edits its entries in place.
     */
    private List notificationGroups;
    private ManageRemindersListener listener;
    /**
     * Null until the first load succeeds; the alert and time-zone saves write straight into this
     * object rather than replacing it.
     */
    private TimeZoneSetting timeZoneSetting;
    // 0 = loading, 1 = loaded, -1 = failed
    private int loadState = 0;
    /**
     * True from the start of any save until its response or error arrives; the same flag is used
     * by all three kinds of save.
     */
    private boolean saving;

    /**
     * The patient context travels in the arguments bundle under the key that getPatientContext
     * reads, so it comes back when the system recreates the fragment.
     */
    public static ManageRemindersDataFragment newInstance(PatientContext patientContext) {
        ManageRemindersDataFragment fragment = new ManageRemindersDataFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadNotificationGroups() {
        // With no patient context or no patient, nothing is requested and loadState stays 0, so
        // the list screen keeps showing its loading view.
        if (this.getPatientContext() != null && this.getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getWebServiceApi().getPersonalizedGroups(this.getPatientContext()).setCompleteListener(new OnWebServiceCompleteListener<GetPersonalizedGroupsServiceResponse>() {
                // Stores the groups and the time-zone setting before marking the load done, so a
                // listener that reacts to onGroupsLoaded already sees the new data through the
                // getters.
                public void handleGroupsResponse(GetPersonalizedGroupsServiceResponse r) {
                    ManageRemindersDataFragment.this.notificationGroups = r.getGroups();
                    ManageRemindersDataFragment.this.timeZoneSetting = r.getTimeZoneSetting();
                    loadState = 1;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onGroupsLoaded();
                    }

                }

                @Override
                public void onWebServiceComplete(GetPersonalizedGroupsServiceResponse r) {
                    handleGroupsResponse(r);
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    ToastUtil.makeText(ManageRemindersDataFragment.this.getActivity(), R.string.wp_generic_servererror, 1).show();
                    // -1 makes ManageRemindersFragment.updateViewState show the unable-to-load
                    // message instead of the list.
                    loadState = -1;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onGroupsLoadFailed();
                    }

                }
            }).run();
        }

    }

    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key is absent; the load and each save
        // method check for this before calling the service.
        return this.getArguments() != null && this.getArguments().containsKey("ToDo_PatientContext") ? (PatientContext)this.getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    public List getNotificationGroups() {
        return this.notificationGroups;
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return this.timeZoneSetting;
    }

    public boolean isSaving() {
        return this.saving;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The parent fragment, not the activity, must implement ManageRemindersListener; attaching
        // under any other parent throws.
        Fragment parent = this.getParentFragment();
        if (parent instanceof ManageRemindersDataFragment.ManageRemindersListener) {
            this.listener = (ManageRemindersDataFragment.ManageRemindersListener)parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ManageRemindersDataFragment.ManageRemindersListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance does not run onCreate again on a configuration change, so the groups
        // are fetched only once and pending requests keep writing into this same object.
        this.setRetainInstance(true);
        this.notificationGroups = new ArrayList();
        this.loadState = 0;
        this.saving = false;
        // The load is started last, after the fields are reset, so a completion callback never has
        // its results overwritten by the resets above.
        this.loadNotificationGroups();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the current list to be an ArrayList; the restore flag is written
        // alongside the list on every save.
        outState.putParcelableArrayList("companion.notification_groups", (ArrayList)this.notificationGroups);
        outState.putBoolean("companion.restoreSuccess", true);
    }

    public void updateReminderTime(String groupId, int time) {
        // When the permission check fails, the failure callback fires at once and no request is
        // sent, so the local time stays unchanged.
        if (ToDoUtilities.canEditNotifications(this.getPatientContext())) {
            this.saveReminderTime(groupId, time);
        } else {
            this.listener.onReminderTimeSaveFailed(groupId);
        }
    }

    public int getLoadState() {
        return this.loadState;
    }

    private void saveReminderTime(final String groupId, final int time) {
        this.saving = true;
        if (this.getPatientContext() != null && this.getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getWebServiceApi().updateGroupReminderTime(this.getPatientContext(), groupId, Integer.toString(time)).setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                public void handleReminderTimeResponse(SingleWebServiceResponse r) {
                    // The local group is changed only after the server accepts the new time; on
                    // error the old time stays as it was.
                    ManageRemindersDataFragment.this.applyReminderTime(groupId, time);
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onReminderTimeSaved(groupId);
                    }

                }

                @Override
                public void onWebServiceComplete(SingleWebServiceResponse r) {
                    handleReminderTimeResponse(r);
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    ToastUtil.makeText(ManageRemindersDataFragment.this.getContext(), R.string.wp_todo_personalize_save_failed, 1).show();
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onReminderTimeSaveFailed(groupId);
                    }

                }
            }).run();
        }

    }

    public void updateAlertWhenTimeZoneDiffers(boolean alert) {
        // The alert flag has its own permission check, while time-zone and reminder-time edits
        // share canEditNotifications.
        if (ToDoUtilities.canEditAlertWhenTimeZoneDiffers(this.getPatientContext())) {
            this.saveAlertWhenTimeZoneDiffers(alert);
        } else {
            this.listener.onAlertWhenTimeZoneDiffersSaveFailed();
        }
    }

    public void updateTimeZone(String timeZoneId) {
        if (ToDoUtilities.canEditNotifications(this.getPatientContext())) {
            this.saveTimeZone(timeZoneId);
        } else {
            this.listener.onTimeZoneSaveFailed();
        }
    }

    // Stores the new reminder time (seconds after midnight, GMT) on the matching group
    private void applyReminderTime(String groupId, int time) {
        // Callers pass group ids as strings; they are parsed to long here to match
        // NotificationGroup.getId(), so a non-numeric id throws NumberFormatException.
        long groupID = Long.valueOf(groupId).longValue();
        NotificationGroup group = null;
        Iterator iterator = this.notificationGroups.iterator();

        while(iterator.hasNext()) {
            NotificationGroup g = (NotificationGroup)iterator.next();
            if (g.getId() == groupID) {
                group = g;
                break;
            }
        }

        // Builds today's date in GMT at midnight and then adds the seconds, because the reminder
        // time is stored as a Date rather than an offset.
        Calendar updatedGroupDate = Calendar.getInstance();
        updatedGroupDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        updatedGroupDate.set(11, 0);
        updatedGroupDate.set(12, 0);
        // Calendar is lenient by default, so seconds past 59 roll into minutes and hours. For
        // example, time 30600 gives 08:30:00 GMT, since 30600 = 8×3600 + 30×60.
        updatedGroupDate.set(13, time);
        group.setReminderTime(updatedGroupDate.getTime());
    }

    private void saveAlertWhenTimeZoneDiffers(final boolean on) {
        this.saving = true;
        if (this.getPatientContext() != null && this.getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getWebServiceApi().updateAlertSetting(this.getPatientContext(), on).setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                public void handleAlertResponse(SingleWebServiceResponse r) {
                    // The stored flag changes only on success, and the callback reports the stored
                    // value, which is the one just sent.
                    ManageRemindersDataFragment.this.timeZoneSetting.setAlertWhenTimeZoneDiffers(on);
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onAlertWhenTimeZoneDiffersSaved(ManageRemindersDataFragment.this.timeZoneSetting.isAlertWhenTimeZoneDiffers());
                    }

                }

                @Override
                public void onWebServiceComplete(SingleWebServiceResponse r) {
                    handleAlertResponse(r);
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    ToastUtil.makeText(ManageRemindersDataFragment.this.getContext(), R.string.wp_todo_settings_footer_servicefailed, 1).show();
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onAlertWhenTimeZoneDiffersSaveFailed();
                    }

                }
            }).run();
        }

    }

    private void saveTimeZone(final String timeZoneId) {
        this.saving = true;
        if (this.getPatientContext() != null && this.getPatientContext().getPatient() != null) {
            // Only the time-zone save announces its start to the listener, and it does so before
            // the request is sent; the other saves give no start callback.
            this.listener.onSaveStarted();
            ToDoWebServiceFactory.getWebServiceApi().updateNotificationTimeZone(this.getPatientContext(), timeZoneId).setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                public void handleTimeZoneResponse(SingleWebServiceResponse r) {
                    // Writes the id into the existing TimeZoneSetting, so anyone holding the
                    // object from getTimeZoneSetting sees the change.
                    ManageRemindersDataFragment.this.timeZoneSetting.setTimeZoneId(timeZoneId);
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onTimeZoneSaved(ManageRemindersDataFragment.this.timeZoneSetting.getTimeZoneId());
                    }

                }

                @Override
                public void onWebServiceComplete(SingleWebServiceResponse r) {
                    handleTimeZoneResponse(r);
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    ToastUtil.makeText(ManageRemindersDataFragment.this.getContext(), R.string.wp_todo_settings_footer_servicefailed, 1).show();
                    ManageRemindersDataFragment.this.saving = false;
                    if (ManageRemindersDataFragment.this.listener != null) {
                        ManageRemindersDataFragment.this.listener.onTimeZoneSaveFailed();
                    }

                }
            }).run();
        }

    }

    /**
     * Contract that ManageRemindersFragment and its adapter require from their parent fragment;
     * getLoadState uses the same 0, 1 and -1 codes as loadState above.
     */
    interface ManageRemindersDataSource {
        List getNotificationGroups();

        TimeZoneSetting getTimeZoneSetting();

        boolean isSaving();

        void updateAlertWhenTimeZoneDiffers(boolean alert);

        void updateTimeZone(String timeZoneId);

        int getLoadState();

        void saveReminderTime(String groupId, int time);

        List getGroupsForTimeZone(String timeZoneId);
    }

    /**
     * Callbacks to the parent fragment. Each save that passes its patient check ends in exactly
     * one saved or failed call, and reminder-time callbacks carry the group id.
     */
    interface ManageRemindersListener {
        void onGroupsLoaded();

        void onGroupsLoadFailed();

        void onSaveStarted();

        void onTimeZoneSaved(String timeZone);

        void onTimeZoneSaveFailed();

        void onAlertWhenTimeZoneDiffersSaved(boolean alert);

        void onAlertWhenTimeZoneDiffersSaveFailed();

        void onReminderTimeSaved(String groupId);

        void onReminderTimeSaveFailed(String groupId);
    }
}
