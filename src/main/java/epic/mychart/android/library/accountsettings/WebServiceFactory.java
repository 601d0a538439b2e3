package epic.mychart.android.library.accountsettings;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * The account settings' requests that change the user's portal preferences.
 */
public final class WebServiceFactory {
    public static final WebServiceFactory instance = new WebServiceFactory();

    /** Turns the user's preview features on or off; null without a user. */
    @Nullable
    public WebService<PreviewFeaturesSetResponse> previewFeaturesSetService(@Nullable UserContext userContext, boolean enabled) {
        if (userContext == null) {
            return null;
        }
        WebService<PreviewFeaturesSetResponse> service =
                AccountSettingsApi.service("_2019/accountSettings/setPreviewFeatures", PreviewFeaturesSetResponse.class);
        service.addParameter("Enabled", enabled);
        return service;
    }
}
