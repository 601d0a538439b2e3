package epic.mychart.android.library.trackmyhealth.models;

/**
 * An insulin row with its readings: its values are shown in units, whatever the row names.
 */
public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings {
    public FlowsheetInsulinRowWithReadings(FlowsheetRow row) {
        super(row);
    }
}
