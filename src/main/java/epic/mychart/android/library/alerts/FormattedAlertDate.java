/*
 * Holds the date text, time text and today flag that an alert displays, taken from the alert's
 * info. createDisplayDate returns null when the date is hidden or when neither source key has
 * text. Otherwise the private constructor either uses the precomputed date string as it is or
 * parses the ISO value and formats it. ofFormattedDate wraps an already formatted string and sets
 * no time.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * A class that represents a formatted date for an alert.
 */
public class FormattedAlertDate implements IWPFormattedDate {
    private String formattedDate;
    /**
     * The formatted time and the today flag stay null and false unless the parsing branch of the
     * constructor runs.
     */
    private String formattedTime;
    private boolean today;

    // Only created from the ofFormattedDate() static method.
    private FormattedAlertDate() {
    }

    public static FormattedAlertDate ofFormattedDate(String stringDate) {
        FormattedAlertDate result = new FormattedAlertDate();
        result.formattedDate = stringDate;
        return result;
    }

    @Override
    public String getFormattedDate() {
        return formattedDate;
    }

    @Override
    public String getFormattedTime() {
        return formattedTime;
    }

    @Override
    public boolean isToday() {
        return today;
    }

    @Override
    public String toString() {
        return getFormattedDate();
    }

    private FormattedAlertDate(Context context, DummyAlert alert, boolean isFullDate) {
        String dateString = null;
        TimeZone timeZone = null;
        DateUtil.DateFormatType datePreference = DateUtil.DateFormatType.FULL;
        boolean hasTime = false;
        AlertInfo alertInfo = alert.getAlertInfo();
        // A precomputed date wins over parsing; only the date field is set then, so
        // getFormattedTime returns null and isToday returns false.
        if (!StringUtil.isNullOrEmpty(alertInfo.getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))) {
            formattedDate = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE);
        } else if (alert.getAlertClass() == 1 || alert.getAlertClass() == -1) {
            dateString = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO);
            Date date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.ISO_8601);
            // Only a full ISO parse carries a time and a time zone; the server date and server
            // time fallbacks leave the zone null and hasTime false.
            if (date != null) {
                timeZone = DateUtil.getTimeZone(dateString);
                hasTime = true;
            } else {
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
            }
            if (date == null) {
                date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_TIME);
            }

            // Telemedicine alerts are shown in the device's time zone.
            if (alert.getAlertType() == AlertType.TELEMEDICINE) {
                timeZone = TimeZone.getDefault();
            }

            if (DateUtil.isToday(date, timeZone)) {
                // Example: an ISO value for today with isFullDate false is shown as only the time,
                // while a past ISO value or a server-format date keeps the full date format.
                if (hasTime && !isFullDate) {
                    datePreference = DateUtil.DateFormatType.TIME;
                }
                today = true;
            } else {
                today = false;
            }

            formattedDate = DateUtil.formatDate(context, date, datePreference, timeZone);
            // The time text is computed for every parsed alert, even when the display uses the
            // full date.
            formattedTime = DateUtil.formatDate(context, date, DateUtil.DateFormatType.TIME, timeZone);
        }
    }

    /**
     * Creates a FormattedAlertDate for the given Alert.
     * @return A FormattedAlertDate, or null if no date is available.
     */
    public static FormattedAlertDate create(Context context, DummyAlert alert) {
        return createDisplayDate(context, alert, false);
    }

    public static FormattedAlertDate createDisplayDate(Context context, DummyAlert alert, boolean isFullDisplayDate) {
        if (alert.getAlertInfo().isDateHidden()) {
            return null;
        }
        if (StringUtil.isNullOrEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE)) &&
                StringUtil.isNullOrEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO))) {
            return null;
        } else {
            return new FormattedAlertDate(context, alert, isFullDisplayDate);
        }
    }
}
