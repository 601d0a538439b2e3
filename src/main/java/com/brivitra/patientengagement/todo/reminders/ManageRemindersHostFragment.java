/*
 * Builds the reminders screen from two child fragments and stands between them. On first creation
 * it adds a headless data fragment and a list fragment in one transaction; both are found again by
 * tag, so calls made before they exist fall back to empty values. Data requests from the list go
 * to the data fragment. Its load and save callbacks come back here and are passed on to the list.
 * A reminder-time save is matched to the row that asked for it through two parallel lists: the
 * group id and its completion are stored at the same index until the save's result arrives.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.shared.ItemActionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders screen: a headless {@link ManageRemindersDataFragment} loads and saves the
 * reminder groups, and {@link ManageRemindersFragment} shows them. This fragment connects the
 * two: it serves the data, passes the row actions on and redraws what was saved.
 */
public class ManageRemindersHostFragment extends Fragment implements ManageRemindersDataFragment.ManageRemindersDataSource,
        ManageRemindersDataFragment.ManageRemindersListener, ManageRemindersFragment.ReminderActionListener {

    /**
     * Tags by which both children are found again, also after the fragment manager restores them.
     */
    private static final String DATA_TAG = "ToDo.reminders.ManageRemindersDataFragment";
    private static final String LIST_TAG = "ToDo.reminders.ManageRemindersFragment";

    /**
     * pendingCompletions[i] belongs to the save of group pendingGroups[i]; the two lists are
     * always added to and removed from together, and one group may appear more than once, in
     * request order.
     */
    private final List<ItemActionHandler.Completion> pendingCompletions = new ArrayList<>();
    private final List<String> pendingGroups = new ArrayList<>();

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ManageRemindersHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the children only when none are present, such as after a restore, so a second pair
        // is never stacked on the first.
        if (getChildFragmentManager().findFragmentByTag(DATA_TAG) == null) {
            // The patient context from the arguments, or null when there are none.
            PatientContext patientContext = getArguments() != null ? getArguments().getParcelable("ToDo_PatientContext") : null;
            getChildFragmentManager().beginTransaction()
                    .add(ManageRemindersDataFragment.newInstance(patientContext), DATA_TAG)
                    .add(R.id.wp_todo_container, ManageRemindersFragment.newInstance(patientContext), LIST_TAG)
                    .commit();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list fragment was added with this container id in onCreate and is placed into this
        // view once it exists.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.wp_todo_container);
        return layout;
    }

    /**
     * Null until the transaction from onCreate has run, since commit runs later.
     */
    private ManageRemindersDataFragment data() {
        return (ManageRemindersDataFragment) getChildFragmentManager().findFragmentByTag(DATA_TAG);
    }

    @Nullable
    private ManageRemindersFragment list() {
        return (ManageRemindersFragment) getChildFragmentManager().findFragmentByTag(LIST_TAG);
    }

    // region ManageRemindersDataSource

    @Override
    public List getNotificationGroups() {
        // An empty list stands in until the data fragment is present.
        return data() != null ? data().getNotificationGroups() : new ArrayList();
    }

    @Override
    public TimeZoneSetting getTimeZoneSetting() {
        // Null when the data fragment is not present yet.
        return data() != null ? data().getTimeZoneSetting() : null;
    }

    @Override
    public boolean isSaving() {
        return data() != null && data().isSaving();
    }

    @Override
    public void updateAlertWhenTimeZoneDiffers(boolean alert) {
        // Passed straight to the data fragment, so it must be attached by then.
        data().updateAlertWhenTimeZoneDiffers(alert);
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        data().updateTimeZone(timeZoneId);
    }

    @Override
    public int getLoadState() {
        // 0 while the data fragment is not present.
        return data() != null ? data().getLoadState() : 0;
    }

    @Override
    public void saveReminderTime(String groupId, int time) {
        data().updateReminderTime(groupId, time);
    }

    /**
     * The groups whose reminders come in the given time zone: all of them, as the patient has
     * one time zone for all reminders.
     */
    @Override
    public List getGroupsForTimeZone(String timeZoneId) {
        TimeZoneSetting setting = getTimeZoneSetting();
        // All groups when the setting's id equals timeZoneId, otherwise a new empty list; a
        // missing setting also gives an empty list.
        return setting != null && setting.getTimeZoneId().equals(timeZoneId) ? getNotificationGroups() : new ArrayList();
    }

    // endregion

    // region ReminderActionListener

    /**
     * A row asks to save the reminder time (seconds after midnight, GMT) of the group at the
     * position.
     */
    @Override
    public void onItemAction(int position, int time, ItemActionHandler.Completion completion) {
        // The position indexes the current list of groups, which is read again here.
        NotificationGroup group = (NotificationGroup) getNotificationGroups().get(position);
        String groupId = String.valueOf(group.getId());
        // The id and completion are stored before the save starts, so complete can find them even
        // if the result is reported at once.
        pendingGroups.add(groupId);
        pendingCompletions.add(completion);
        saveReminderTime(groupId, time);
    }

    /**
     * Finds the first pending entry for the group, removes the id and completion at that index and
     * runs the completion. Example: with pending ids [a, b, a], a result for a completes the entry
     * at index 0. A group with no pending entry changes nothing.
     */
    private void complete(String groupId, boolean success) {
        int index = pendingGroups.indexOf(groupId);
        if (index >= 0) {
            pendingGroups.remove(index);
            pendingCompletions.remove(index).onComplete(success);
        }
    }

    // endregion

    // region ManageRemindersListener

    @Override
    public void onGroupsLoaded() {
        // The list fragment may not be there yet, so each callback here checks for it before
        // passing on.
        if (list() != null) {
            list().refreshAll();
        }
    }

    @Override
    public void onGroupsLoadFailed() {
        if (list() != null) {
            list().refreshIfReady();
        }
    }

    @Override
    public void onSaveStarted() {
        if (list() != null) {
            list().refreshTimeZoneChanged();
        }
    }

    @Override
    public void onTimeZoneSaved(String timeZone) {
        if (list() != null) {
            list().onTimeZoneDidChange(timeZone);
        }
    }

    @Override
    public void onTimeZoneSaveFailed() {
        if (list() != null) {
            list().refreshSelectedItem();
        }
    }

    @Override
    public void onAlertWhenTimeZoneDiffersSaved(boolean alert) {
        if (list() != null) {
            // The flag is stored on the list first, then the changed row is redrawn.
            list().setAlertFlag(alert);
            list().onAlertWhenTimeZoneDiffersChanged(alert);
        }
    }

    @Override
    public void onAlertWhenTimeZoneDiffersSaveFailed() {
        if (list() != null) {
            list().refreshSelectedItem();
        }
    }

    @Override
    public void onReminderTimeSaved(String groupId) {
        // The row's completion runs first, freeing it in the adapter, before the list redraws the
        // group.
        complete(groupId, true);
        if (list() != null) {
            list().onGroupUpdated(groupId);
        }
    }

    @Override
    public void onReminderTimeSaveFailed(String groupId) {
        // A failed save still completes the row, with false, so it is enabled again, and the
        // group's row is redrawn with its stored time.
        complete(groupId, false);
        if (list() != null) {
            list().refreshGroup(groupId);
        }
    }

    // endregion
}
