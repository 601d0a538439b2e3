package epic.mychart.android.library.billing;

import java.util.Map;

/**
 * The portal's answer to a paperless sign-up or cancellation: the result (2: the phone number is
 * not valid, 3: no contacts on file, otherwise done) and the status now.
 */
public class UpdatePaperlessStatusResponse {
    private final int result;
    private final PaperlessStatus status;

    UpdatePaperlessStatusResponse(Map<String, String> fields) {
        int value;
        try {
            value = Integer.parseInt(fields.get("Result"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        result = value;
        status = PaperlessStatus.fromID(fields.get("Status"));
    }

    public int getResult() {
        return result;
    }

    public PaperlessStatus getStatus() {
        return status;
    }
}
