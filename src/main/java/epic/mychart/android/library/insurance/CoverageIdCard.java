package epic.mychart.android.library.insurance;

import com.google.gson.annotations.SerializedName;

/**
 * A coverage's ID card, as the HTML page the portal draws it in (empty when there is no card).
 */
public class CoverageIdCard {
    @SerializedName("HtmlContent")
    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }
}
