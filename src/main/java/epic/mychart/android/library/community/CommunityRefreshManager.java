/*
 * Asks the server how the refresh of linked organizations stands and broadcasts the answer locally
 * as a banner update. setAppLocation stores a location in the shared singleton. The static
 * fetchRefreshInfo puts that location into a GetRefreshStatusRequest and sends it on an
 * authenticated task with no progress indicator. On success it turns the reply's OrganizationInfo
 * properties into a CommunityDataRefreshInfo for the ACTION_REFRESH_COMMUNITY_BANNER broadcast. On
 * a failure nothing is broadcast.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshInfo;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Asks the server how the refresh of the linked organizations' data stands (for the screen named
 * by the app location) and hands the answer to the refresh banners.
 */
public final class CommunityRefreshManager {
    private static final CommunityRefreshManager INSTANCE = new CommunityRefreshManager();

    /**
     * Stays empty until setAppLocation runs; fetchRefreshInfo reads it while building the request,
     * so it must be set before fetching.
     */
    private String appLocation = "";

    private CommunityRefreshManager() {
    }

    public static CommunityRefreshManager getInstance() {
        return INSTANCE;
    }

    public void setAppLocation(String appLocation) {
        this.appLocation = appLocation;
    }

    public static void fetchRefreshInfo(final Context context) {
        // Keeps the application context for the broadcast in onResult, so the callback does not
        // hold on to the caller's context.
        final Context appContext = context.getApplicationContext();
        CustomAsyncTask task = new CustomAsyncTask(new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // Reads the parsed OrganizationInfo's property map. The counts go through count,
                // and the names pass on as the map returns them. Boolean.parseBoolean yields false
                // for a missing flag or any text other than "true" in any case.
                Map<String, String> status = XmlParserUtils.parseObjectList((String) result, "OrganizationInfo", OrganizationInfo.class).getProperties();
                CommunityDataRefreshInfo info = new CommunityDataRefreshInfo(count(status, "SuccessOrgCount"), status.get("SuccessOrgName"),
                        count(status, "ErrorOrgCount"), status.get("ErrorOrgName"), count(status, "LoadingOrgCount"), status.get("LoadingOrgName"),
                        Boolean.parseBoolean(status.get("CanServerSupportWorkflowUpdate")));
                Intent intent = new Intent(IMyChartRefComponentAPI.ACTION_REFRESH_COMMUNITY_BANNER);
                intent.putExtra(IMyChartRefComponentAPI.EXTRA_COMMUNITY_REFRESH_BANNER_INFO, info);
                BroadcastManager.sendLocalBroadcast(appContext, intent);
            }

            @Override
            public void onError(ErrorInfo info) {
                // Without an answer the banner keeps what it shows.
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setAuthenticationRequired(true);
        task.setShowProgress(false);
        String request = XmlParserUtils.startRootElement("GetRefreshStatusRequest", CustomAsyncTask.Namespace.MyChart_2016_Service)
                + XmlParserUtils.element("AppLocation", INSTANCE.appLocation)
                + XmlParserUtils.endElement("GetRefreshStatusRequest");
        try {
            task.sendRequest("Community/GetRefreshStatus", request, MyChartSession.getCurrentPatientIndex());
        } catch (IOException e) {
            // The request was not sent; the banner keeps what it shows.
        }
    }

    /**
     * Parses one count, turning a missing or non-numeric value into 0. For example, "3" gives 3,
     * while "abc" or null gives 0, because Integer.parseInt throws NumberFormatException for both.
     */
    private static int count(Map<String, String> status, String name) {
        try {
            return Integer.parseInt(status.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
