/*
 * Shows one row per reminder group and lets the patient pick a new reminder time for a group. The
 * groups come from the data source on every count and bind, so the rows follow its list. A tap on
 * an editable, idle row opens a time picker. The chosen local time is turned into seconds after
 * midnight GMT and handed to the action listener. The row stays disabled in pendingUpdates until
 * the listener's completion runs, which then asks the fragment to refresh and redraws the row.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

/**
 * The reminder groups: each group's name and the time of day its reminders come; tapping a group
 * whose reminders the patient may change picks a new time, which is saved for the group.
 */
class ManageRemindersAdapter extends RecyclerView.Adapter<ManageRemindersAdapter.GroupViewHolder> {

    /**
     * A part of a row that changed, to redraw only that.
     */
    enum Change {
        NotificationTimeZoneIsChanging,
        NotificationTimeZoneDidChange,
        AlertWhenTimeZoneDifferDidChange
    }

    /**
     * What changed in a row, and its new value.
     */
    static final class Payload {
        final Change change;
        final Object value;

        Payload(Change change, Object value) {
            this.change = change;
            this.value = value;
        }
    }

    private final PatientContext patientContext;
    private final ManageRemindersFragment fragment;
    private ManageRemindersDataFragment.ManageRemindersDataSource dataSource;
    private ManageRemindersFragment.ReminderActionListener actionListener;
    /**
     * Positions of rows whose save was sent and not yet answered; these rows are drawn disabled
     * and ignore taps.
     */
    private final List<Integer> pendingUpdates = new ArrayList<>();
    /**
     * -1 until a row opens a time picker, then the position of the last row that did.
     */
    private int selectedPosition = -1;
    /** Whether the patient is alerted when the device is in another time zone. */
    boolean alertFlag;

    ManageRemindersAdapter(PatientContext patientContext, ManageRemindersFragment fragment) {
        this.patientContext = patientContext;
        this.fragment = fragment;
    }

    void setDataSource(ManageRemindersDataFragment.ManageRemindersDataSource dataSource) {
        this.dataSource = dataSource;
    }

    void setActionListener(ManageRemindersFragment.ReminderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    Payload createPayload(Change change, @Nullable Object value) {
        return new Payload(change, value);
    }

    /** The rows whose save is still running. */
    Collection<Integer> getPendingUpdates() {
        // A copy, so callers can read the pending rows without changing the adapter's own list.
        return new ArrayList<>(pendingUpdates);
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Compares the string form of each group's id with groupId and gives the first match, or -1
     * when no group matches or there are no groups.
     */
    int findGroupPosition(String groupId) {
        List<?> groups = groups();
        for (int i = 0; i < groups.size(); i++) {
            if (String.valueOf(((NotificationGroup) groups.get(i)).getId()).equals(groupId)) {
                return i;
            }
        }
        return -1;
    }

    private List<?> groups() {
        // An empty list stands in when there is no data source or it has no groups, so counting
        // and binding never meet null.
        List<?> groups = dataSource != null ? dataSource.getNotificationGroups() : null;
        return groups != null ? groups : new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return groups().size();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_reminder_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        NotificationGroup group = (NotificationGroup) groups().get(position);
        holder.name.setText(group.getName());
        holder.time.setText(group.getReminderTime() != null
                ? DateFormat.getTimeFormat(holder.itemView.getContext()).format(group.getReminderTime()) : "");
        // A row with a save running is disabled until its completion removes it from
        // pendingUpdates.
        holder.itemView.setEnabled(!pendingUpdates.contains(position));
        // Set on every bind because a reused holder may now show another position and group.
        holder.itemView.setOnClickListener(view -> pickTime(holder, position, group));
    }

    private void pickTime(GroupViewHolder holder, int position, NotificationGroup group) {
        // No picker opens when the patient may not change reminders or this row's save is still
        // running.
        if (!ToDoUtilities.canEditNotifications(patientContext) || pendingUpdates.contains(position)) {
            return;
        }
        selectedPosition = position;
        // The picker starts at the group's reminder time in the device time zone, or at the
        // current time when the group has none.
        Calendar local = Calendar.getInstance();
        if (group.getReminderTime() != null) {
            local.setTime(group.getReminderTime());
        }
        new TimePickerDialog(holder.itemView.getContext(), (picker, hour, minute) -> {
            // The picked hour and minute are set on today's date in the device zone, then read
            // back in GMT; seconds and milliseconds left in this calendar are not used. Example:
            // at GMT+2, picking 08:30 reads 06:30 in GMT, giving 6*3600 + 30*60 = 23400.
            Calendar chosen = Calendar.getInstance();
            chosen.set(Calendar.HOUR_OF_DAY, hour);
            chosen.set(Calendar.MINUTE, minute);
            Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            gmt.setTime(chosen.getTime());
            int seconds = gmt.get(Calendar.HOUR_OF_DAY) * 3600 + gmt.get(Calendar.MINUTE) * 60;
            // Marked pending and redrawn before the save starts, so the row is disabled while it
            // runs.
            pendingUpdates.add(position);
            notifyItemChanged(position);
            // The completion runs whether or not the save worked; it frees the row and redraws it
            // at the position captured when the row was tapped.
            actionListener.onItemAction(position, seconds, success -> {
                pendingUpdates.remove(Integer.valueOf(position));
                fragment.refreshItems();
                notifyItemChanged(position);
            });
        }, local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), DateFormat.is24HourFormat(holder.itemView.getContext())).show();
    }

    /**
     * Holds the name and time views of a reminder row, looked up once when the row's view is
     * created.
     */
    static final class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        GroupViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.wp_todo_reminder_name);
            time = itemView.findViewById(R.id.wp_todo_reminder_time);
        }
    }
}
