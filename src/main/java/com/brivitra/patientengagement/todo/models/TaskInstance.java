package com.brivitra.patientengagement.todo.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

/**
 * One occurrence of a task: the task, when it is due and whether it is done. Two instances are
 * the same when they are of the same task at the same time.
 */
public class TaskInstance {

    public static final int STATUS_NOT_DONE = 0;
    public static final int STATUS_DONE = 1;

    @SerializedName("TaskId")
    private String _taskId;

    @SerializedName("Instant")
    private Date _instant;

    @SerializedName("Status")
    private int _status;

    @SerializedName("Title")
    private String _title;

    @SerializedName("QuestionnaireType")
    private QuestionnaireSeries.QuestionnaireType _questionnaireType;

    public String getTaskId() {
        return _taskId;
    }

    public Date getInstant() {
        return _instant;
    }

    public boolean isDone() {
        return _status == STATUS_DONE;
    }

    public String getTitle() {
        return _title;
    }

    @Nullable
    public QuestionnaireSeries.QuestionnaireType getQuestionnaireType() {
        return _questionnaireType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TaskInstance)) {
            return false;
        }
        TaskInstance instance = (TaskInstance) other;
        return Objects.equals(_taskId, instance._taskId) && Objects.equals(_instant, instance._instant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_taskId, _instant);
    }
}
