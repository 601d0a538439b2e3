package epic.mychart.android.library.trackmyhealth.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a flowsheet that share a group, in order. A naked group holds the rows that name no group.
 */
public class FlowsheetRowGroup implements Serializable {
    private final String name;
    private final List<String> rowIds = new ArrayList<>();

    public FlowsheetRowGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isNakedGroup() {
        return name == null || name.isEmpty();
    }

    public List<String> getRowIds() {
        return rowIds;
    }
}
