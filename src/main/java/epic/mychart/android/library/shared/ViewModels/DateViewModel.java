/*
 * Formats one instant into month, day and year strings in a fixed time zone, falling back to the
 * device's zone when none is given.
 */
package epic.mychart.android.library.shared.ViewModels;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A day shown as a calendar leaf (month, day, year) in the time zone it happened in.
 */
public class DateViewModel {
    private final Date date;
    private final TimeZone timeZone;

    public DateViewModel(@NonNull Date date, TimeZone timeZone) {
        this.date = date;
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public String getMonth() {
        return format("MMM").toUpperCase(Locale.getDefault());
    }

    public String getDay() {
        return format("d");
    }

    public String getYear() {
        return format("yyyy");
    }

    private String format(String pattern) {
        // Builds a new formatter on each call. The zone decides the day, so an instant near
        // midnight can show as adjacent days in different zones.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
