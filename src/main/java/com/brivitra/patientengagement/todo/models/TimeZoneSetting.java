package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

/**
 * The time zone the patient's reminders are sent in, and whether the patient is alerted when the
 * device is in another time zone. Without a setting the device's time zone applies.
 */
public class TimeZoneSetting {

    @SerializedName("TimeZoneId")
    private String _timeZoneId;

    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean _alertWhenTimeZoneDiffers;

    public String getTimeZoneId() {
        return _timeZoneId != null ? _timeZoneId : TimeZone.getDefault().getID();
    }

    public void setTimeZoneId(String timeZoneId) {
        _timeZoneId = timeZoneId;
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return _alertWhenTimeZoneDiffers;
    }

    public void setAlertWhenTimeZoneDiffers(boolean alert) {
        _alertWhenTimeZoneDiffers = alert;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(getTimeZoneId());
    }
}
