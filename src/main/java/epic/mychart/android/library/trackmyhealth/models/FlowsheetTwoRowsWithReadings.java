package epic.mychart.android.library.trackmyhealth.models;

/**
 * Two rows entered as one (blood pressure: systolic / diastolic). The first row answers for the
 * pair; the second is its secondary row.
 */
public class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    private final FlowsheetRowWithReadings secondary;
    private final String pairId;
    private final String name;

    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings primary, FlowsheetRowWithReadings secondary, String pairId, String name) {
        super(primary.getRow());
        this.secondary = secondary;
        this.pairId = pairId;
        this.name = name;
    }

    /** The id the pair is known by in the flowsheet's row list. */
    public String getPairId() {
        return pairId;
    }

    @Override
    public String getName() {
        return name;
    }

    public FlowsheetRow getSecondaryRow() {
        return secondary.getRow();
    }

    public String getSecondaryRowId() {
        return secondary.getRowId();
    }

    public String getSecondaryNote() {
        return secondary.getUnit();
    }

    public String getSecondaryInfo() {
        return secondary.getInfo();
    }

    public int getSecondaryPrecision() {
        return secondary.getPrecision();
    }

    public boolean isSecondaryNumeric() {
        return secondary.isNumeric();
    }

    public boolean isSecondarySystolic() {
        return secondary.isSystolic();
    }

    public boolean isSecondaryDiastolic() {
        return secondary.isDiastolic();
    }
}
