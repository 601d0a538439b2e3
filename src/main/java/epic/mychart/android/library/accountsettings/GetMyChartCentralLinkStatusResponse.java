package epic.mychart.android.library.accountsettings;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the signed-in account is linked to a MyChart Central account.
 */
public class GetMyChartCentralLinkStatusResponse {
    @SerializedName("IsLinked")
    private boolean linked;

    public boolean isLinked() {
        return linked;
    }
}
