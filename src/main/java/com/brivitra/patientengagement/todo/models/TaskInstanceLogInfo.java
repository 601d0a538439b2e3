/*
 * Records one action on a task instance, copying the instance's task id and instant at
 * construction, for Gson to serialize into a log request. The viewed action is sent as the string
 * "1".
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * What happened to a task instance, for the server's log.
 */
public class TaskInstanceLogInfo {

    public enum LogAction {
        @SerializedName("1") TASK_INSTANCE_VIEWED
    }

    @SerializedName("TaskId")
    private final String _taskId;

    @SerializedName("Instant")
    private final Date _instant;

    @SerializedName("Action")
    private final LogAction _action;

    public TaskInstanceLogInfo(TaskInstance instance, LogAction action) {
        _taskId = instance.getTaskId();
        _instant = instance.getInstant();
        _action = action;
    }
}
