package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;

import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;

/**
 * A row the add-readings page shows under a reading's row for a choice recorded with that reading
 * (see {@link GraphLegend.MetadataType}); its value is sent as the parent reading's metadata, not as
 * a reading of its own.
 */
public class FlowsheetFakeMetadataRow extends FlowsheetRow {
    private final FlowsheetRow parentRow;

    public FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType metadataType, FlowsheetRow parentRow) {
        super(metadataType.getRowId(), context.getString(metadataType.getTitleId()), FlowsheetRowValueType.CUSTOM_LIST);
        this.parentRow = parentRow;
        for (String value : metadataType.getValues()) {
            customListOptions.add(new CustomListOption(value, value));
        }
    }

    /** The row of a reading's recorded choice, without the row it belongs to. */
    public static FlowsheetFakeMetadataRow createFromValue(Context context, String value, GraphLegend.MetadataType metadataType) {
        return new FlowsheetFakeMetadataRow(context, metadataType, null);
    }

    public FlowsheetRow getParentRow() {
        return parentRow;
    }
}
