package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * Tells the open screens that the user's linked organizations changed, or that their data is to
 * be refreshed (from the screen named as the refresh source).
 */
public final class CommunityBroadcaster {
    public static final String EXTRA_ORGANIZATION_ID = "CommunityBroadcaster#organizationId";
    public static final String EXTRA_REFRESH_SOURCE = "CommunityBroadcaster#refreshSource";

    private static CommunityBroadcaster instance;

    private final Context context;
    private String refreshSource = "";

    private CommunityBroadcaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CommunityBroadcaster(context);
        }
    }

    public static synchronized CommunityBroadcaster getInstance() {
        return instance;
    }

    public void setRefreshSource(String refreshSource) {
        this.refreshSource = refreshSource;
    }

    /**
     * The organization (its ID, "-1" for any) was linked or unlinked.
     */
    public void notifyOrganizationChanged(String organizationId) {
        Intent intent = new Intent(IMyChartRefComponentAPI.ACTION_COMMUNITY_CONNECTION_UPDATE);
        intent.putExtra(EXTRA_ORGANIZATION_ID, organizationId);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * Asks the screens showing linked organizations' data to refresh it.
     */
    public static void sendRefresh(Context context) {
        init(context);
        Intent intent = new Intent(IMyChartRefComponentAPI.ACTION_REFRESH_H2G_DATA);
        intent.putExtra(EXTRA_REFRESH_SOURCE, instance.refreshSource);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }
}
