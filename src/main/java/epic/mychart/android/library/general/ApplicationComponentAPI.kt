/*
 * Answers the core's app-wide questions by handing each one to a library singleton. The Android
 * application comes from WPAPIApplication, the login state from MyChartSession, and build kinds
 * from MyChartManager. The idle timer goes through WPAPIIdleTimer, and locales through LocaleUtil
 * and LocalePreferences. No state is kept here: each call reads the current value, so answers
 * follow session and server changes as they happen.
 */
package epic.mychart.android.library.general

import android.app.Application
import android.content.Context
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.PELocale
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIApplication
import epic.mychart.android.library.api.classes.WPAPIIdleTimer
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.utilities.LocalePreferences
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * The library's app-wide functions for the core and its components (registered as
 * ComponentAPIKey.Application): the app, the signed-in session and the idle timer.
 */
class ApplicationComponentAPI : IApplicationComponentAPI {
    /**
     * Read again on every access rather than cached, so it gives whatever application
     * WPAPIApplication holds at the time of the call.
     */
    private val androidApplication: Application
        get() = WPAPIApplication.getApplication().androidApplication

    override fun getAppContext(): Context = androidApplication

    override fun getApplication(): Application = androidApplication

    /**
     * The installed package name serves as the application key.
     */
    override fun getApplicationKey(): String = androidApplication.packageName

    override fun getApplicationType(): ApplicationType = ApplicationType.MyChart

    /**
     * The app's testing settings (custom servers, demo mode) are offered in debuggable builds.
     */
    override fun isInternalBuild(): Boolean =
        (androidApplication.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

    override fun isSelfSubmittedApp(): Boolean = MyChartManager.isSelfSubmittedApp()

    override fun isEpicSubmittedApp(): Boolean = MyChartManager.isEpicSubmittedApp()

    override fun isBrandedApp(): Boolean = MyChartManager.isBrandedApp()

    override fun isAppReviewModeEnabled(): Boolean = MyChartManager.isAppReviewModeEnabled()

    /**
     * Each check compares against a single status. Any status other than these two makes both
     * isNotAuthenticated and isFullyAuthenticated return false.
     */
    override fun isNotAuthenticated(): Boolean = MyChartSession.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED

    override fun isFullyAuthenticated(): Boolean = MyChartSession.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED

    /** Portal pages opened in the app offer printing (their print menu item). */
    override fun isPrintingSupported(): Boolean = true

    /**
     * Custom servers are offered exactly when the build is debuggable.
     */
    override fun isCustomServerEnabled(): Boolean = isInternalBuild()

    /**
     * Only the phonebook kind of custom server counts; every other server type returns false.
     */
    override fun isUsingCustomServer(): Boolean = WebServer.getServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK

    override fun getCurrentPatientContext(): PatientContext? = MyChartSession.currentPatientContext

    override fun getCurrentUserContext(): UserContext? = MyChartSession.userContext

    /**
     * context is not used; the switch goes through the session alone, and a null person is passed
     * on as is.
     */
    override fun switchCurrentPerson(context: Context, person: IPEPerson?) {
        MyChartSession.switchPerson(person)
    }

    override fun clearLoginSession(context: Context) {
        // Ends the session directly, without going through LogoutManager as logout does.
        MyChartSession.end()
    }

    override fun startIdleTimer() = WPAPIIdleTimer.startTimer()

    override fun stopIdleTimer() = WPAPIIdleTimer.stopTimer()

    override fun resetIdleTimer() = WPAPIIdleTimer.resetTimer()

    override fun getBrandedAppOrgId(context: Context): String = context.getString(R.string.Branding_OrganizationID)

    override fun getAppDisplayName(context: Context): String = MyChartManager.getApplicationName(context)

    override fun getDefaultTheme(): IPETheme = MyChartTheme.getInstance()

    override fun getPrivacyPolicyURL(): String = MyChartManager.getPrivacyPolicyURL()

    /**
     * With no session there is nothing to log out of, so timeoutAction runs at once. Otherwise
     * LogoutManager takes the action and runs the logout.
     */
    override fun logout(context: Context, timeoutAction: Runnable?) {
        if (MyChartSession.instance == null) {
            timeoutAction?.run()
            return
        }
        LogoutManager().logout(context, true, timeoutAction)
    }

    /**
     * Switches the app to the language the user picked for the organization, if they picked one.
     */
    override fun applyStoredPreferredLocale(context: Context, entry: IPEPhonebookEntry) {
        // Nothing changes when the organization has no saved locale. Otherwise the saved language
        // tags become the app-wide locales through AppCompat, which may recreate the visible
        // activities.
        LocalePreferences.instance.getOrgSavedPhonebookLocale(entry.getOrgId())?.let {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it))
        }
    }

    /**
     * The device's languages changed: the locale settings the app reads (see [LocaleUtil]) match
     * them anew.
     */
    override fun recomputeLocales(context: Context) {
        // Prefers the current server when it carries locale settings, then the default server,
        // then the current server even without settings. If none of these exists, or the chosen
        // server has no settings, the refresh is skipped.
        val server = WebServer.currentServer?.takeIf { it.hasLocaleSettings() } ?: WebServer.getDefaultServer() ?: WebServer.currentServer
        server?.getLocaleSettings()?.refresh(context)
    }

    /**
     * These locale getters read LocaleUtil at call time; nothing is cached in this class.
     */
    override fun getCurrentLocale(): PELocale = LocaleUtil.currentPELocale

    override fun getDefaultLocale(): PELocale = LocaleUtil.defaultLocale

    override fun getServerLocale(): PELocale = LocaleUtil.serverLocale

    override fun getCommandLocale(): PELocale = LocaleUtil.commandLocale

    override fun getFormatterLocale(): PELocale = LocaleUtil.formatterLocale

    override fun getCurrencyFormatterLocale(): PELocale = LocaleUtil.currencyFormatterLocale
}
