package com.brivitra.patientengagement.core.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reading and writing dates in the server's formats, and showing them to the user.
 */
public final class DateUtil {
    /** The server's date format: "2024-03-15". */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** The server's date and time with its zone: "2024-03-15T14:05:09+0100". */
    private static final String SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateUtil() {
    }

    /**
     * How a date is shown to the user.
     */
    public enum DateFormatStyle {
        /** "Mar 15, 2024" (in the user's language). */
        MEDIUM_MONTH_DATE_YEAR,
        /** "March 15, 2024". */
        LONG_MONTH_DATE_YEAR,
        /** "Mar 15, 2024, 2:05:09 PM". */
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS
    }

    /**
     * @return the date of a "yyyy-MM-dd" string, or null when the string is not one
     */
    public static Date getDateFromServerDateFormat(String dateString) {
        return parse(dateString, SERVER_DATE_FORMAT);
    }

    /**
     * @return the time of a "yyyy-MM-dd'T'HH:mm:ssZ" string, or null when the string is not one
     */
    public static Date getDateTimeWithTimeZoneFromServerDateFormat(String dateTimeString) {
        return parse(dateTimeString, SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT);
    }

    /**
     * @return the time as "yyyy-MM-dd'T'HH:mm:ssZ" in the device's time zone
     */
    public static String getServerDateFormatFromDateTimeWithTimeZone(Date date) {
        return new SimpleDateFormat(SERVER_DATE_TIME_WITH_TIME_ZONE_FORMAT, Locale.US).format(date);
    }

    /**
     * @return true if the date is before now
     */
    public static boolean isDateInPast(Date date) {
        return date != null && date.before(new Date());
    }

    public static String getDateString(Date date, DateFormatStyle style) {
        return getDateString(date, style, TimeZone.getDefault());
    }

    /**
     * @return the date shown in the given style, in the user's language and the given time zone
     */
    public static String getDateString(Date date, DateFormatStyle style, TimeZone timeZone) {
        DateFormat format;
        switch (style) {
            case LONG_MONTH_DATE_YEAR:
                format = DateFormat.getDateInstance(DateFormat.LONG);
                break;
            case MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS:
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                break;
            case MEDIUM_MONTH_DATE_YEAR:
            default:
                format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                break;
        }
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    private static Date parse(String text, String pattern) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
