package epic.mychart.android.library.trackmyhealth.models;

/**
 * Bolus and basal insulin shown as one insulin delivery row; the add-readings page splits it back
 * into its two rows. Its values are counted in units.
 */
public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings {
    private final FlowsheetRowWithReadings bolus;
    private final FlowsheetRowWithReadings basal;
    private final String name;
    private final String note;

    public FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings bolus, FlowsheetRowWithReadings basal, String name, String note) {
        super(bolus.getRow());
        this.bolus = bolus;
        this.basal = basal;
        this.name = name;
        this.note = note;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUnit() {
        return note;
    }

    public FlowsheetRowWithReadings getBolusReading() {
        return bolus;
    }

    public FlowsheetRowWithReadings getBasalReading() {
        return basal;
    }
}
