package epic.mychart.android.library.accountsettings;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * The account settings' requests about MyChart Central.
 */
public final class WebServiceProvider {
    private static final WebServiceProvider INSTANCE = new WebServiceProvider();

    public static WebServiceProvider instance() {
        return INSTANCE;
    }

    /** Asks whether the user's account is linked to MyChart Central. */
    public WebService<GetMyChartCentralLinkStatusResponse> centralLinkStatusService(UserContext userContext) {
        return AccountSettingsApi.service("_2022/central/getLinkStatus", GetMyChartCentralLinkStatusResponse.class);
    }
}
