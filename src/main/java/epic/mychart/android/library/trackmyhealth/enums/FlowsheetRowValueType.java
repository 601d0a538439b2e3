package epic.mychart.android.library.trackmyhealth.enums;

/**
 * The kind of value a flowsheet row takes, by the name the server gives it.
 */
public enum FlowsheetRowValueType {
    NUMERIC,
    STRING,
    CUSTOM_LIST;

    public static FlowsheetRowValueType fromServer(String text) {
        if ("CustomList".equalsIgnoreCase(text)) {
            return CUSTOM_LIST;
        }
        return "String".equalsIgnoreCase(text) ? STRING : NUMERIC;
    }
}
