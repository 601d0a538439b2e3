package epic.mychart.android.library.accountsettings;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to turning preview features on or off.
 */
public class PreviewFeaturesSetResponse {
    @SerializedName("Success")
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }
}
