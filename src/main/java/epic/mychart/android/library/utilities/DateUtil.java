package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of the servers' answers and formats dates for display in the app's formatter
 * locale.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * The date formats: the servers' fixed formats, and the display styles.
     */
    public enum DateFormatType {
        SERVER("yyyy-MM-dd'T'HH:mm:ss"),
        SERVER_DATE("yyyy-MM-dd"),
        SERVER_TIME("HH:mm:ss"),
        SERVER_WITH_TIMEZONE("yyyy-MM-dd'T'HH:mm:ssXXX"),
        SERVER_WITH_TIMEZONE_WITHOUT_SECONDS("yyyy-MM-dd'T'HH:mmXXX"),
        ISO_8601("yyyy-MM-dd'T'HH:mm:ssXXX"),
        TIME(null),
        MEDIUM(null),
        MEDIUM_DATE_AND_TIME(null),
        DATETIME(null),
        LONG(null),
        FULL(null);

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }

        /**
         * A new formatter for the type; fixed formats are read in the US locale.
         */
        DateFormat createFormat() {
            Locale locale = pattern != null ? Locale.US : LocaleUtil.getAndroidFormatterLocale();
            switch (this) {
                case TIME:
                    return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                case MEDIUM:
                    return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                case MEDIUM_DATE_AND_TIME:
                case DATETIME:
                    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
                case LONG:
                    return DateFormat.getDateInstance(DateFormat.LONG, locale);
                case FULL:
                    return DateFormat.getDateInstance(DateFormat.FULL, locale);
                default:
                    return new SimpleDateFormat(pattern, locale);
            }
        }
    }

    /**
     * Date patterns whose order depends on the locale.
     */
    public enum DateFormatStringType {
        MONTH_DATE_SHORT("MMMd");

        private final String skeleton;

        DateFormatStringType(String skeleton) {
            this.skeleton = skeleton;
        }
    }

    /**
     * Formats the date; null gives "".
     */
    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type, null);
    }

    /**
     * Formats the date as seen in the time zone (the device's when null).
     */
    public static String formatDate(@Nullable Context context, @Nullable Date date, DateFormatType type, @Nullable TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        DateFormat format = type.createFormat();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * Formats the date with a pattern of {@link SimpleDateFormat}; null gives "".
     */
    public static String formatDate(@Nullable Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads a date in the format; null when the text is empty or not in the format.
     */
    @Nullable
    public static Date parseDate(@Nullable String text, DateFormatType type) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        try {
            DateFormat format = type.createFormat();
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads a server time, with its offset or without; null when the text is in neither form.
     */
    @Nullable
    public static Date parseDateString(@Nullable String text) {
        Date date = parseDate(text, DateFormatType.SERVER_WITH_TIMEZONE);
        return date != null ? date : parseDate(text, DateFormatType.SERVER);
    }

    /**
     * The time zone of an ISO 8601 time's offset ("...+02:00", "...Z"), or null when it has none.
     */
    @Nullable
    public static TimeZone getTimeZone(@Nullable String isoDate) {
        if (isoDate == null || isoDate.length() < 6) {
            return null;
        }
        if (isoDate.endsWith("Z")) {
            return TimeZone.getTimeZone("UTC");
        }
        String offset = isoDate.substring(isoDate.length() - 6);
        if ((offset.charAt(0) == '+' || offset.charAt(0) == '-') && offset.charAt(3) == ':') {
            return TimeZone.getTimeZone("GMT" + offset);
        }
        return null;
    }

    /**
     * True when the date falls on today, as seen in the time zone (the device's when null).
     */
    public static boolean isToday(@Nullable Date date, @Nullable TimeZone timeZone) {
        if (date == null) {
            return false;
        }
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        Calendar day = Calendar.getInstance(zone);
        day.setTime(date);
        Calendar now = Calendar.getInstance(zone);
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The date and time as the type shows them (formatDate).
     */
    public static String formatDateTime(@Nullable Context context, @Nullable Date date, DateFormatType type) {
        return formatDate(context, date, type);
    }

    /**
     * True when both dates fall on the same day of the device's calendar; false when one is null.
     */
    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Midnight at the start of the date's day.
     */
    public static Date getStartOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date getEndOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(getStartOfDay(date));
        day.add(Calendar.DATE, 1);
        day.add(Calendar.MILLISECOND, -1);
        return day.getTime();
    }

    /** {@link #getStartOfDay(Date)} as the flowsheet screens name it. */
    public static Date startOfDay(Date date) {
        return getStartOfDay(date);
    }

    /** {@link #getEndOfDay(Date)} as the flowsheet screens name it. */
    public static Date endOfDay(Date date) {
        return getEndOfDay(date);
    }

    /** The earliest date a record can hold readings from (the start of the epoch). */
    public static Date earliestDate() {
        return new Date(0);
    }

    /** True when the date is before now. */
    public static boolean isPast(@Nullable Date date) {
        return date != null && date.before(new Date());
    }

    /** True when both dates fall on the same minute; false when one is null. */
    public static boolean isSameDateTime(@Nullable Date first, @Nullable Date second) {
        return first != null && second != null && first.getTime() / DateUtils.MINUTE_IN_MILLIS == second.getTime() / DateUtils.MINUTE_IN_MILLIS;
    }

    /** The day of the date at the hour and minute of the time. */
    public static Date mergeDateAndTime(Date date, Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(getStartOfDay(date));
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        return day.getTime();
    }

    /**
     * The locale's pattern for the type, as a formatter.
     */
    public static DateFormat getDateFormat(DateFormatStringType type) {
        Locale locale = LocaleUtil.getAndroidFormatterLocale();
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, type.skeleton), locale);
    }
}
