package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A {@link IComponentAPI} for retrieving TODO detail view
 */
public interface IToDoComponentAPI extends IComponentAPI {

    /**
     * This prefix is declared here but no action string in this interface uses it.
     */
    String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.todo.broadcast.";

    /**
     * Retrieves a TODO Changes fragment.
     * @param patientContext The patient of the context we're operating in
     * @param context The context
     * @return The TODO Changes fragment
     */
    Fragment getToDoChangesFragment(@Nullable PatientContext patientContext, @NonNull Context context);

    /**
     * Retrieves a TODO Overdue fragment.
     * @param patientContext The patient of the context we're operating in
     * @param context The context
     * @return The TODO fragment
     */
    Fragment getToDoOverdueFragment(@Nullable PatientContext patientContext, @NonNull Context context);

    /**
     * Retrieves a TODO Progress fragment.
     * @param patientContext The patient of the context we're operating in
     * @param context The context
     * @return The TODO fragment
     */
    Fragment getToDoProgressFragment(@Nullable PatientContext patientContext, @NonNull Context context);

    /**
     * Retrieves a TODO fragment displaying the specified TODO items
     * @param patientContext The patient of the context we're operating in
     * @param context The context
     * @param containerId The ID of the view within context that the fragment should be attached to
     * @param roundId The round ID for which we would like to pull TODO data
     * @param isReminder The reminder or task fragment
     * @param requestCall The request origin
     * @return The TODO fragment
     */
    Fragment getToDoFragment(@Nullable PatientContext patientContext, @NonNull Context context, @NonNull String containerId, String roundId, boolean isReminder, boolean shouldTagLogs, @NonNull ToDoSourceActivity requestCall);

    /**
     * Retrieves the fragment arguments for a TODO Changes Detail View
     * @param context The context
     * @param patientContext The patient of the context we're operating in
     * @param taskId The TODO task ID
     * @param changeId The change ID
     */
    Bundle getFragmentArgumentsForChangeDetails(@NonNull PatientContext patientContext, @NonNull Context context, @NonNull String taskId, @Nullable String changeId, boolean linkTaskEnabled);

    /**
     * Retrieves a TODO Changes Detail View
     * @param context The context
     * @param patientContext The patient of the context we're operating in
     * @param taskId The TODO task ID
     * @param changeId The change ID
     * @return TODO change display fragment
     */
    MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(@NonNull PatientContext patientContext, @NonNull Context context, @NonNull String taskId, @Nullable String changeId);


    /**
     * Retrieves a TODO Manage Reminders fragment.
     * @param patientContext The patient of the context we're operating in
     * @param context The context
     * @return The TODO Manage Reminders fragment
     */
    Fragment getToDoManageRemindersFragment(@NonNull PatientContext patientContext, @NonNull Context context);

    /**
     * Returns whether Patient Access A2A is enabled and if the session is authenticated
     * @param patientContext the patient context
     * @return The access result
     */
    ComponentAccessResult hasAccessForToDoManageReminders(PatientContext patientContext);

    /**
     * Returns whether Patient Access A2A is enabled and if the session is authenticated
     * @param patientContext the patient context
     * @return The access result
     */
    ComponentAccessResult hasAccessForToDoProgress(PatientContext patientContext);

    /**
     * Returns whether Patient Access A2A Changes Detail is enabled and if the session is authenticated
     * @param patientContext the patient context
     * @return The access result
     */
    ComponentAccessResult hasAccessForToDoChangesDetail(PatientContext patientContext);

    /**
     * Returns whether Patient Access A2A is enabled and if the session is authenticated.
     * @param patientContext the patient context
     * @return The access result
     */
    ComponentAccessResult hasAccessForToDo(PatientContext patientContext);

    /**
     * Updates the status of the given item on the given task with the given status.
     * @param patientContext The patient of the context we're operating in
     * @param context The activity context
     * @param taskId The task id
     * @param itemId The item id
     * @param oldStatus The old status of the item
     * @param newStatus The new status of the item
     */
    void updateTaskStatus(@NonNull PatientContext patientContext, @NonNull Context context, String taskId, String itemId, int oldStatus, int newStatus);

    /**
     * Marks a the given change in a task as viewed or unviewed.
     * @param patientContext The patient of the context we're operating in
     * @param context The activity context
     * @param taskId The task id
     * @param changeId The change id
     * @param isViewed If the change should be set as viewed or not
     */
    void markChangeAsViewed(@NonNull PatientContext patientContext, @NonNull Context context, String taskId, String changeId, boolean isViewed);

    /**
     * Creates a linkTask MyChartWebViewFragment.
     *
     * @param patientContext The patient of the context we're operating in.
     * @param context The context.
     * @param taskId Todo Task Id of todo card click
     * @param linkId Link Id coming from the notification
     * @param linkTypeInt linkType coming from the notification
     * @return MyChartWebViewFragment
     */
    MyChartWebViewFragment getLinkTaskDetailWebViewFragment(@NonNull PatientContext patientContext, @NonNull Context context, String taskId, String linkId, int linkTypeInt);

    /**
     * Retrieves whether or not current patient can access LinkTask feature
     * @return The ComponentAccessResult that indicates whether or not current patient can access LinkTask feature
     */
    ComponentAccessResult hasAccessForToDoLinkTask(PatientContext patientContext);

    /**
     * The values are spaced by ten rather than numbered in a row. Only these three ints map to a
     * constant other than through the OTHER fallback.
     */
    public enum ToDoSourceActivity {
        OTHER(0),
        CARE_PLAN(10),
        BEDSIDE_MENU(20);

        /**
         * getEnum and toString both use this value, and the ordinal is never used.
         */
        private final int _value;

        ToDoSourceActivity(int value) { _value = value; }

        @Override
        public String toString() {
            // toString returns the number, not the name, so CARE_PLAN prints as "10". Because of
            // this, valueOf(toString()) throws IllegalArgumentException; use name() when the
            // constant's name is needed.
            return String.valueOf(_value);
        }

        /**
         * Get a {@link ToDoSourceActivity} from a provided int.
         */
        public ToDoSourceActivity getEnum(int value) {
            // This is declared as an instance method, so it is reached through an existing
            // constant. For example, OTHER.getEnum(20) returns BEDSIDE_MENU.
            for (ToDoSourceActivity type : ToDoSourceActivity.values()) {
                if (value == type._value) {
                    return type;
                }
            }
            // Any int without an exact match falls back to OTHER, for example 5 or 15. OTHER is
            // also the exact match for 0, so a caller cannot tell a fallback from a real 0.
            return ToDoSourceActivity.OTHER;
        }
    }
}
