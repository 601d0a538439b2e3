package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A change the care team made to the patient's to-do (a task added, changed or removed), read or
 * not yet.
 */
public class ToDoChange {

    @SerializedName("GroupId")
    private String _groupId;

    @SerializedName("ChangeId")
    private String _changeId;

    @SerializedName("Description")
    private String _description;

    @SerializedName("IsTaskChange")
    private boolean _isTaskChange;

    @SerializedName("IsRead")
    private boolean _isRead;

    public String getGroupId() {
        return _groupId;
    }

    public String getChangeId() {
        return _changeId;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isTaskChange() {
        return _isTaskChange;
    }

    public boolean isRead() {
        return _isRead;
    }

    public void setRead(boolean read) {
        _isRead = read;
    }
}
