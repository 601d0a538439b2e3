/*
 * Holds the task instances the server sends for the patient's persistent tasks, read by Gson from
 * the TaskInstances field.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The instances of the patient's persistent tasks (questionnaire series).
 */
public class GetPersistentTasksServiceResponse {

    @SerializedName("TaskInstances")
    private List<TaskInstance> _taskInstances;

    /**
     * Gives the list as Gson set it, so null when the answer had no TaskInstances field.
     */
    public List<TaskInstance> getTaskInstances() {
        return _taskInstances;
    }
}
