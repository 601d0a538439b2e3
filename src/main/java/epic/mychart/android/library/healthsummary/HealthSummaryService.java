/*
 * Sends an empty request element to HealthSummary/<service> on the 2016 namespace, with
 * authentication, for the current patient index. The returned XML is parsed twice: once for the
 * entries by their tag and class, once for ErrorOrganization elements. loadAllergies adapts the
 * generic ListCallback to AllergiesListener, and health issues reach loadList through
 * HealthSummaryDataLoader.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.List;

/**
 * Loads the current patient's health summary lists from the 2016 HealthSummary XML services. Each
 * answer holds the entries, the organizations whose entries could not be read (ErrorOrganization)
 * and whether the linked organizations' refresh banner shows (IsBannerEnabled).
 */
public final class HealthSummaryService {

    private HealthSummaryService() {
    }

    public interface AllergiesListener {
        void onAllergiesLoaded(List allergies, List orgs, boolean isBannerEnabled);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * Told how one list load ended.
     */
    interface ListCallback {
        void onLoaded(List items, List organizations, boolean isBannerEnabled);

        void onError(ErrorInfo error);
    }

    public static void loadAllergies(final AllergiesListener listener) {
        loadList("GetAllergies", "Allergy", Allergy.class, new ListCallback() {
            @Override
            public void onLoaded(List items, List organizations, boolean isBannerEnabled) {
                listener.onAllergiesLoaded(items, organizations, isBannerEnabled);
            }

            @Override
            public void onError(ErrorInfo error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Generic over the item class, so one request-and-parse path serves every HealthSummaryItem
     * subtype. itemTag names the element each entry is read from, for example "Allergy" with
     * Allergy.class.
     */
    static <T extends HealthSummaryItem> void loadList(String service, final String itemTag, final Class<T> itemClass, final ListCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                String xml = (String) result;
                ObjectListResult<T> items = XmlParserUtils.parseObjectList(xml, itemTag, itemClass);
                ObjectListResult<OrganizationInfo> organizations = XmlParserUtils.parseObjectList(xml, "ErrorOrganization", OrganizationInfo.class);
                // The banner flag is read from the item list result's properties.
                // Boolean.parseBoolean gives false for null or for any text other than "true"
                // (ignoring case).
                callback.onLoaded(items.getItems(), organizations.getItems(), Boolean.parseBoolean(items.getProperties().get("IsBannerEnabled")));
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onError(info);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setAuthenticationRequired(true);
        // The request body is only the opening and closing tags of <service>Request; for example,
        // "GetAllergies" gives an empty GetAllergiesRequest element.
        String request = XmlParserUtils.startRootElement(service + "Request", CustomAsyncTask.Namespace.MyChart_2016_Service)
                + XmlParserUtils.endElement(service + "Request");
        try {
            task.sendRequest("HealthSummary/" + service, request, MyChartSession.getCurrentPatientIndex());
        } catch (IOException e) {
            callback.onError(new ErrorInfo(e));
        }
    }
}
