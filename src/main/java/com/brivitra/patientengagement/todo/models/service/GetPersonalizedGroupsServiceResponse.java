/*
 * Carries the reminder groups and the time zone setting that Gson reads from a groups answer; both
 * getters give a new default instead of null when a field was absent.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's reminder groups and the time zone their reminders are sent in.
 */
public class GetPersonalizedGroupsServiceResponse {

    @SerializedName("Groups")
    private ArrayList<NotificationGroup> _groups;

    @SerializedName("TimeZoneSetting")
    private TimeZoneSetting _timeZoneSetting;

    public List<NotificationGroup> getGroups() {
        // A new empty list on each call when absent, so adding to it changes nothing held here.
        return _groups != null ? _groups : new ArrayList<>();
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return _timeZoneSetting != null ? _timeZoneSetting : new TimeZoneSetting();
    }
}
