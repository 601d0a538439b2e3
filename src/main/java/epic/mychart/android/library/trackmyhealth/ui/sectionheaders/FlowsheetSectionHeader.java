package epic.mychart.android.library.trackmyhealth.ui.sectionheaders;

/**
 * The heading over a group of flowsheets in the list (active, completed).
 */
public class FlowsheetSectionHeader {
    private final String title;

    public FlowsheetSectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
