package com.brivitra.patientengagement.todo.models;

/**
 * A time zone the to-do list is shown in.
 */
public class TimeZoneInfo {

    private final String timeZoneId;

    public TimeZoneInfo(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
