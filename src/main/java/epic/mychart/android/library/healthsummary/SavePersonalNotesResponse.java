/*
 * Gson fills success from "Success"; when the key is absent it stays false, which the loader
 * treats as a failed save.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of savePersonalNotes.
 */
public class SavePersonalNotesResponse {
    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
