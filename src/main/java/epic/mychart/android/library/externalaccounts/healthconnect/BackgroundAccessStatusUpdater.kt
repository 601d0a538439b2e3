package epic.mychart.android.library.externalaccounts.healthconnect

import androidx.activity.ComponentActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
* Updates the stored background access status if the user has since granted / revoked sync
* permissions. Notifies the home page feed when the status was updated and syncToCds is set.
*/
suspend fun BackgroundAccessStatusUpdater(activity: ComponentActivity, syncToCds: Boolean) {
    var statusChanged = false
    // GRANTED is written and statusChanged set whenever access is present, even if the stored
    // status was already GRANTED.
    if (HealthConnectUtils.checkBackgroundAccess(activity)) {
        HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED, syncToCds)
        statusChanged = true
    } else if (HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
        HealthConnectUtils.setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED, syncToCds)
        statusChanged = true
    }
    if (syncToCds && statusChanged) {
        // If no home page component is registered, the feed is not notified.
        val homePageComponentAPI = ComponentAPIProvider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
        homePageComponentAPI?.notifyFeedInvalidated(activity)
    }
}
