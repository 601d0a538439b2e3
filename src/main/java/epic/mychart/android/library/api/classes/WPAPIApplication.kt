package epic.mychart.android.library.api.classes

import android.app.Activity
import android.app.Application
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.DeepLinkComponentApi
import epic.mychart.android.library.general.ApplicationComponentAPI
import epic.mychart.android.library.general.AuthenticationHost
import epic.mychart.android.library.general.PersistentStorageComponentAPI
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.MyChartRefComponentAPI

/**
 * The library's entry for the host app: sets the library up when the app starts and keeps the
 * app-wide settings the host gives it.
 */
class WPAPIApplication private constructor(val androidApplication: Application) {

    /**
     * The activity that the idle timer opens when the idle time has passed.
     */
    var idleTimeoutActivityClass: Class<out Activity>? = null
        private set

    fun setIdleTimeoutActivityClass(activityClass: Class<out Activity>) {
        idleTimeoutActivityClass = activityClass
    }

    companion object {
        private var instance: WPAPIApplication? = null

        /**
         * Sets the library up for the given application. Called once, from Application.onCreate.
         */
        @JvmStatic
        fun initializeApplication(application: Application) {
            instance = WPAPIApplication(application)
            MyChartManager.initialize(application)
            PhonebookManager.init(application)
            registerComponentAPIs()
            IAuthenticationComponentHostingApplication.setInstance(AuthenticationHost())
        }

        /**
         * Registers the library's app-wide component APIs; a key already registered keeps its API.
         */
        private fun registerComponentAPIs() {
            val provider = ComponentAPIProvider.getComponentAPIProvider()
            val apis = listOf(
                ComponentAPIKey.Application to ApplicationComponentAPI(),
                ComponentAPIKey.MyChartRef to MyChartRefComponentAPI(),
                ComponentAPIKey.DeepLinkManager to DeepLinkComponentApi(),
                ComponentAPIKey.PersistentStorage to PersistentStorageComponentAPI()
            )
            for ((key, api) in apis) {
                if (provider.get(key, IComponentAPI::class.java) == null) {
                    provider.register(key, api)
                }
            }
        }

        @JvmStatic
        fun getApplication(): WPAPIApplication =
            instance ?: throw IllegalStateException("WPAPIApplication.initializeApplication has not been called")
    }
}
