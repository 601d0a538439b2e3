package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the portal server writes them.
 */
public final class DateUtil {
    /** The server's forms: a date and time, or a date alone. */
    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateUtil() {
    }

    /**
     * @return the date the server wrote, or null for an empty or unreadable one
     */
    @Nullable
    public static Date getDateFromServerDateFormat(@Nullable String serverDate) {
        if (serverDate == null || serverDate.trim().isEmpty()) {
            return null;
        }
        for (String format : SERVER_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                return parser.parse(serverDate.trim());
            } catch (ParseException ignored) {
                // Try the next form.
            }
        }
        return null;
    }
}
