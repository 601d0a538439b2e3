/*
 * Fetches the signed-in user's custom features from the server and hands them to a listener as
 * CustomFeature objects. loadCustomFeatures builds a JSON web request authorized with the user's
 * legacy ticket. The response is read into CustomFeaturesResponse, and each Entry becomes a
 * feature. The listener learns the outcome through onLoaded or onError.
 */
package epic.mychart.android.library.springboard;

import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.general.MyChartSession;

/**
 * The features the organization adds to the app for the signed-in person.
 */
public final class SpringboardService {

    public interface CustomFeaturesListener {
        void onLoaded(ObjectListResult result);

        void onError(ErrorInfo error);
    }

    private SpringboardService() {
    }

    public static void loadCustomFeatures(final CustomFeaturesListener listener) {
        MyChartUser user = MyChartSession.getCurrentUser();
        // With no user, no request is made and onError is called at once, on the caller's thread.
        if (user == null) {
            listener.onError(new ErrorInfo());
            return;
        }
        WebService<CustomFeaturesResponse> service = new WebService<>(false);
        service.setUrl(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2019/customfeatures/GetCustomFeatures");
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChartLegacyTicket));
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(CustomFeaturesResponse.class, null));
        service.setCompleteListener(response -> {
            ObjectListResult<CustomFeature> result = new ObjectListResult<>();
            // A null response or feature list still reaches onLoaded, as an empty result.
            if (response != null && response.features != null) {
                for (Entry entry : response.features) {
                    result.getItems().add(CustomFeature.create(entry.featureId, entry.isFdi, entry.title));
                }
            }
            listener.onLoaded(result);
        });
        // The server's error is not passed on; the listener gets a new ErrorInfo built with no
        // arguments, as in the no-user case.
        service.setErrorListener(error -> listener.onError(new ErrorInfo()));
        service.run();
    }

    static class CustomFeaturesResponse {
        @SerializedName("Features")
        List<Entry> features;
    }

    static class Entry {
        @SerializedName("FeatureId")
        String featureId;
        @SerializedName("Title")
        String title;
        @SerializedName("IsFdi")
        boolean isFdi;
    }
}
