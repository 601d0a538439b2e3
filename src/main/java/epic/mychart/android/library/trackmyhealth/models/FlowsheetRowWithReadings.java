package epic.mychart.android.library.trackmyhealth.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A flowsheet row with the readings loaded for it, oldest first.
 */
public class FlowsheetRowWithReadings implements Serializable {
    private final FlowsheetRow row;
    private final ArrayList<FlowsheetReading> readings = new ArrayList<>();

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = row;
    }

    public FlowsheetRow getRow() {
        return row;
    }

    public String getName() {
        return row.getName();
    }

    public String getUnit() {
        return row.getUnit();
    }

    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    /** Only numeric rows draw a trend over a day, week, month or year. */
    public boolean supportsPeriodTabs() {
        return row.isNumeric();
    }
}
