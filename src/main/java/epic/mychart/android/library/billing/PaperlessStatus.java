package epic.mychart.android.library.billing;

/**
 * Whether the patient gets billing statements online only (paperless) or by mail, by the ID the
 * portal uses for it.
 */
public enum PaperlessStatus {
    NotSignedUp("0"),
    SignedUp("1"),
    Declined("2");

    private final String id;

    PaperlessStatus(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    /**
     * The status of the ID; NotSignedUp for an ID the app does not know.
     */
    public static PaperlessStatus fromID(String id) {
        for (PaperlessStatus status : values()) {
            if (status.id.equals(id)) {
                return status;
            }
        }
        return NotSignedUp;
    }
}
