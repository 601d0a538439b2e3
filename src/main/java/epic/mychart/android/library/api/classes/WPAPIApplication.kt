package epic.mychart.android.library.api.classes

import android.app.Activity
import android.app.Application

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
        }

        @JvmStatic
        fun getApplication(): WPAPIApplication =
            instance ?: throw IllegalStateException("WPAPIApplication.initializeApplication has not been called")
    }
}
