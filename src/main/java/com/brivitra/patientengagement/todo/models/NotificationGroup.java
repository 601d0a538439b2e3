/*
 * Models a reminder group that Gson parses from the server's Id, Name and ReminderTime fields, and
 * passes it between Android components as a Parcelable. Only the reminder time can be changed
 * after creation, through setReminderTime.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A group of to-do reminders (for example the medication reminders) and the time of day they are
 * sent at.
 */
public class NotificationGroup implements Parcelable {

    @SerializedName("Id")
    private long _id;

    @SerializedName("Name")
    private String _name;

    @SerializedName("ReminderTime")
    private Date _reminderTime;

    protected NotificationGroup(Parcel in) {
        _id = in.readLong();
        _name = in.readString();
        // Long.MIN_VALUE stands for a null reminder time, since a long cannot hold null, and
        // writeToParcel writes the same marker.
        long time = in.readLong();
        _reminderTime = time == Long.MIN_VALUE ? null : new Date(time);
    }

    public long getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Date getReminderTime() {
        return _reminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        _reminderTime = reminderTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them: id, name, then the
        // time in milliseconds.
        dest.writeLong(_id);
        dest.writeString(_name);
        dest.writeLong(_reminderTime != null ? _reminderTime.getTime() : Long.MIN_VALUE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationGroup> CREATOR = new Creator<NotificationGroup>() {
        @Override
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        @Override
        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };
}
