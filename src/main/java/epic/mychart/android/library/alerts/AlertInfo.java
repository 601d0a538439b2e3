package epic.mychart.android.library.alerts;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The details of an alert, by key, as the alerts service sends them.
 */
public class AlertInfo implements Serializable {
    public enum AlertInfoKey {
        /** The alert's date, already formatted by the server. */
        APP_FORMATTED_DATE,
        /** The alert's date and time, in ISO 8601. */
        DATETIME_ISO,
        /** "true" when the alert shows no date. */
        HIDE_DATE,
        /** The id of the appointment the alert is about. */
        APPOINTMENT_ID,
        /** The alert's text. */
        TEXT
    }

    private final EnumMap<AlertInfoKey, String> values = new EnumMap<>(AlertInfoKey.class);

    @Nullable
    public String getValue(AlertInfoKey key) {
        return values.get(key);
    }

    public void setValue(AlertInfoKey key, @Nullable String value) {
        values.put(key, value);
    }

    public boolean isDateHidden() {
        return "true".equalsIgnoreCase(values.get(AlertInfoKey.HIDE_DATE));
    }

    Map<AlertInfoKey, String> getValues() {
        return values;
    }
}
