package com.brivitra.patientengagement.todo.component;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.reminders.ManageRemindersHostFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;

/**
 * The to-do's own screens, for organizations without the web to-do.
 */
final class ToDoFragmentFactory {

    private ToDoFragmentFactory() {
    }

    /**
     * The changes, the reminders or the progress, as asked.
     */
    @Nullable
    static Fragment newViewFragment(PatientContext patientContext, boolean changes, boolean reminders, boolean progress) {
        if (reminders) {
            return ManageRemindersHostFragment.newInstance(patientContext);
        }
        ToDoHostFragment.Mode mode = changes ? ToDoHostFragment.Mode.CHANGES
                : progress ? ToDoHostFragment.Mode.PROGRESS : ToDoHostFragment.Mode.TODAY;
        return ToDoHostFragment.newInstance(patientContext, mode, null, null);
    }

    /**
     * Today's tasks, opened at the given task occurrence when one is given.
     */
    @Nullable
    static Fragment newTaskFragment(PatientContext patientContext, @Nullable String taskId, @Nullable String taskInstant) {
        return ToDoHostFragment.newInstance(patientContext, ToDoHostFragment.Mode.TODAY, taskId, taskInstant);
    }

    @Nullable
    static Fragment newOverdueFragment(PatientContext patientContext) {
        return ToDoHostFragment.newInstance(patientContext, ToDoHostFragment.Mode.OVERDUE, null, null);
    }
}
