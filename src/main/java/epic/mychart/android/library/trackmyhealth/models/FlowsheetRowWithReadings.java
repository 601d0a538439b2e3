/*
 * Pairs a FlowsheetRow with a mutable list of readings and forwards the row's properties. This
 * lets a screen treat a plain row and the combined subclasses alike, while subclasses override
 * getName or getUnit to present a pair of rows as one.
 */
package epic.mychart.android.library.trackmyhealth.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A flowsheet row with the readings loaded for it, oldest first.
 */
public class FlowsheetRowWithReadings implements Serializable {
    /**
     * Every forwarding getter dereferences row, so with a null row, as a header entry passes,
     * those getters throw NullPointerException.
     */
    private final FlowsheetRow row;
    private final ArrayList<FlowsheetReading> readings = new ArrayList<>();

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = row;
    }

    public FlowsheetRow getRow() {
        return row;
    }

    public String getRowId() {
        return row.getRowId();
    }

    public int getRowCode() {
        return row.getRowCode();
    }

    public String getName() {
        return row.getName();
    }

    /**
     * Goes through getName so that subclasses which rename the row also change the title.
     */
    public String getTitle() {
        return getName();
    }

    public String getUnit() {
        return row.getUnit();
    }

    public String getInfo() {
        return row.getInfo();
    }

    public int getPrecision() {
        return row.getPrecision();
    }

    public boolean isNumeric() {
        return row.isNumeric();
    }

    public boolean isCustomList() {
        return row.isCustomList();
    }

    public boolean isSystolic() {
        return row.isSystolic();
    }

    public boolean isDiastolic() {
        return row.isDiastolic();
    }

    public boolean isBolusInsulin() {
        return row.isBolusInsulin();
    }

    public boolean isBasalInsulin() {
        return row.isBasalInsulin();
    }

    /**
     * Returns the live list, which callers fill; this class does not sort it.
     */
    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    /** Only numeric rows draw a trend over a day, week, month or year. */
    public boolean supportsPeriodTabs() {
        return row.isNumeric();
    }
}
