package epic.mychart.android.library.trackmyhealth.models;

/**
 * A place in a flowsheet's row list that holds no row: the header over a group of rows.
 */
public class DummyRowWithReadings extends FlowsheetRowWithReadings {
    private final String headerText;

    public DummyRowWithReadings(String headerText) {
        super(null);
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return headerText;
    }
}
