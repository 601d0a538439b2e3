package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Snapshot of the device's time zone and clock format at construction, serialized by Gson under
 * these names.
 */
class TimeZoneInfo {

    @SerializedName("OffsetFromUTC")
    private int _timeZoneOffsetFromUTC;
    @SerializedName("TimeZoneMarker")
    private String _timeZoneMarker;
    @SerializedName("Use24HourFormat")
    private boolean _use24HourFormat;
    @SerializedName("TimeZoneIdentifier")
    private String _timeZoneIdentifier;

    TimeZoneInfo(Context context) {
        Date now = new Date();
        // The offset is in seconds and includes daylight saving, so UTC-7 gives -25200.
        long nowTimestamp = now.getTime();
        final TimeZone timeZone = TimeZone.getDefault();
        // Offset and marker both use this one instant, so they agree across a daylight-saving
        // switch.
        final boolean inDaylightTime = timeZone.inDaylightTime(now);

        // Calculate time zone offset from UTC
        _timeZoneOffsetFromUTC = (int) (TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(nowTimestamp)));

        // Create time zone marker (MDT, MST, etc)
        int TIME_ZONE_FORMAT = TimeZone.SHORT;
        _timeZoneMarker = timeZone.getDisplayName(inDaylightTime, TIME_ZONE_FORMAT);

        // Check whether or not user is using 24 Hour Format
        _use24HourFormat = DateFormat.is24HourFormat(context);

        // Get Time Zone Identifier
        _timeZoneIdentifier = timeZone.getID();
    }
}
