package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's to-do items of the kinds asked for, whether the patient may act on them, and the
 * time zone they are shown in.
 */
public class GetToDoServiceResponse {

    @SerializedName("Tasks")
    private List<Task> _tasks;

    @SerializedName("Appointments")
    private List<Task> _appointments;

    @SerializedName("HealthAdvisories")
    private List<Task> _healthAdvisories;

    @SerializedName("UpcomingOrders")
    private List<Task> _upcomingOrders;

    @SerializedName("AllowActions")
    private boolean _allowActions;

    @SerializedName("TimeZoneSetting")
    private TimeZoneSetting _timeZoneSetting;

    public List<Task> getTasks() {
        return orEmpty(_tasks);
    }

    public List<Task> getAppointments() {
        return orEmpty(_appointments);
    }

    public List<Task> getHealthAdvisories() {
        return orEmpty(_healthAdvisories);
    }

    public List<Task> getUpcomingOrders() {
        return orEmpty(_upcomingOrders);
    }

    public boolean getAllowActions() {
        return _allowActions;
    }

    public TimeZoneSetting getTimeZoneSetting() {
        if (_timeZoneSetting == null) {
            _timeZoneSetting = new TimeZoneSetting();
        }
        return _timeZoneSetting;
    }

    /**
     * Shows the items in the given time zone from now on.
     */
    public void setTimeZone(TimeZoneInfo timeZoneInfo) {
        getTimeZoneSetting().setTimeZoneId(timeZoneInfo.getTimeZoneId());
    }

    private static List<Task> orEmpty(List<Task> list) {
        return list != null ? list : new ArrayList<>();
    }
}
