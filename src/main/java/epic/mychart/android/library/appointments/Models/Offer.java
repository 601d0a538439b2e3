package epic.mychart.android.library.appointments.Models;

/**
 * A wait list offer of an earlier slot.
 */
public class Offer {
    /**
     * Where the offer stands: still open, taken by the patient, declined, or gone (expired or
     * given to someone else).
     */
    public enum OfferStatus {
        Unknown,
        Active,
        Accepted,
        Declined,
        Expired;

        public static OfferStatus fromString(String value) {
            for (OfferStatus status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return Unknown;
        }
    }

    private Offer() {
    }
}
