package epic.mychart.android.library.trackmyhealth.models;

/**
 * The row of a metadata choice (see {@link FlowsheetFakeMetadataRow}) in a flowsheet's row list.
 */
public class FlowsheetFakeMetadataRowWithReadings extends FlowsheetRowWithReadings {
    public FlowsheetFakeMetadataRowWithReadings(FlowsheetFakeMetadataRow row) {
        super(row);
    }
}
