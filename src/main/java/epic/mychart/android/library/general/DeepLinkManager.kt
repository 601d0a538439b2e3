/*
 * Builds, routes and runs the app's deep links. The build helpers turn a feature and a parameter
 * map into a query URL. The many run entry points all end in execute, which checks in a fixed
 * order: main thread, valid URL, extra-data loading, external links, session, organization, person
 * and feature availability. Only then does DeepLinkRouter supply the screen to start. A link that
 * arrives before sign-in waits in deepLinkPendedForLogin for executePendingDeepLink, and a link
 * waiting on server data publishes its later result through activeDataDeferred. createIntent maps
 * each feature type to its screen, with portal web pages as the fallback.
 */
package epic.mychart.android.library.general

import epic.mychart.android.library.appointments.AppointmentListFragment
import epic.mychart.android.library.appointments.FutureAppointmentFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.fragments.BluetoothDeviceConnectionFragment
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectOnboardingActivity
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.activities.FlowsheetDetailActivity
import epic.mychart.android.library.trackmyhealth.activities.TrackMyHealthActivity
import epic.mychart.android.library.trackmyhealth.fragments.TrackMyHealthWebViewFragment
import epic.mychart.android.library.trackmyhealth.models.Flowsheet
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthFragmentManager
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.core.component.IEducationComponentAPI
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.component.IToDoComponentAPI
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.education.book.BookFragment
import com.brivitra.patientengagement.education.models.EducationTitle
import com.brivitra.patientengagement.messaging.MessagingMode
import com.brivitra.patientengagement.messaging.OutpatientConversationDetailsWebFragmentManager
import com.brivitra.patientengagement.messaging.OutpatientConversationWebViewFragmentManager
import com.brivitra.patientengagement.testresults.TestResultsWebViewFragmentManager
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragment
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.theme.override.DebugThemeSelectorFragment
import com.brivitra.patientengagement.core.ui.buttons.ButtonSandboxFragment
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.appointments.FutureAppointmentWebViewManager
import epic.mychart.android.library.location.AppointmentLocationHelper
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.attachments.BlobScanLauncherActivity
import epic.mychart.android.library.attachments.DocumentLauncherActivity
import epic.mychart.android.library.attachments.TiffLauncherActivity
import epic.mychart.android.library.billing.BillingDocumentLauncherActivity
import epic.mychart.android.library.billing.PaperlessSignupActivity
import epic.mychart.android.library.insurance.InsuranceActivity
import epic.mychart.android.library.letters.WebLettersActivity
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.healthsummary.HealthSummaryActivity
import epic.mychart.android.library.customactivities.MyChartTestErrorsActivity
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.evisit.EVisitWebViewManager
import epic.mychart.android.library.locales.LanguagePickerActivity
import epic.mychart.android.library.messages.InboxMessageFragment
import epic.mychart.android.library.messages.MessageDetailActivity
import epic.mychart.android.library.personalize.PersonalizeFragment
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.symptomchecker.SymptomCheckerWebViewManager
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.welcomewizard.WelcomeWizardWebViewFragmentManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Runs deep links (epichttp://feature?query): it checks that the link is valid, belongs to the
 * signed-in user's organization and person, and that the person may open the feature, then starts
 * the feature's screen. A link that needs a signed-in user waits in [deepLinkPendedForLogin].
 */
object DeepLinkManager {
    /**
     * The link to run once the user has signed in.
     */
    @JvmStatic
    var deepLinkPendedForLogin: MyChartDeepLink? = null

    /**
     * While a link's extra data is loading (see [DeepLinkOption.RetrieveExtraDataFromServer]), the
     * result of running it afterwards.
     */
    @JvmStatic
    var activeDataDeferred: Deferred<WPAPIDeepLinkExecuteResult?>? = null
        /**
         * Only this object sets it. loadThenExecute stores the deferred and clears it once the
         * loader answers, so it is non-null only while a load is under way, and it holds the
         * latest load if several overlap.
         */
        private set

    // region Building links

    /**
     * The link to the feature, with the parameters as its query. Parameter keys are strings or
     * [DeepLinkParam]s (which give their usual query names); with strip, parameters without a value
     * are left out.
     */
    @JvmStatic
    @JvmOverloads
    fun buildUrl(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?, strip: Boolean = true): String {
        val builder = Uri.parse(scheme + feature.featureString).buildUpon()
        params?.forEach { (key, value) ->
            val name = (key as? DeepLinkParam)?.let { queryName(it) } ?: key?.toString()
            val text = value?.toString()
            // With strip, null, empty and blank values are dropped; without it they are written as
            // empty values. For example, {OrgId: "ABC", "x": ""} gives ?orgid=ABC with strip and
            // ?orgid=ABC&x= without.
            if (name != null && !(strip && text.isNullOrBlank())) {
                builder.appendQueryParameter(name, text.orEmpty())
            }
        }
        return builder.build().toString()
    }

    /** The link [buildUrl] gives, as the screens' own callers name it. */
    @JvmStatic
    fun buildDeepLinkUrl(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): String =
        buildUrl(scheme, feature, params)

    /** The link [buildUrl] gives, as the settings rows name it. */
    @JvmStatic
    fun buildFeatureUrl(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): String =
        buildUrl(scheme, feature, params)

    /** The link [buildUrl] gives, as the web screens' callers name it. */
    @JvmStatic
    fun createDeepLinkUri(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): String =
        buildUrl(scheme, feature, params)

    /** The link [buildUrl] gives, as the appointment screens name it. */
    @JvmStatic
    fun buildUri(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): String =
        buildUrl(scheme, feature, params)

    /** The link [buildUrl] gives, ready to run ([buildDeepLink]). */
    @JvmStatic
    fun createDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): MyChartDeepLink =
        buildDeepLink(scheme, feature, params)

    /** [createDeepLink] as the flowsheet screens name it. */
    @JvmStatic
    fun createDeepLinkWithParameters(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): MyChartDeepLink =
        buildDeepLink(scheme, feature, params)

    /** The link [buildUrl] gives, ready to run. */
    @JvmStatic
    fun buildDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<*, *>?): MyChartDeepLink =
        MyChartDeepLink(buildUrl(scheme, feature, params))

    /**
     * Only these six parameters have query names of their own; every other DeepLinkParam gets
     * null.
     */
    private fun queryName(param: DeepLinkParam): String? = when (param) {
        DeepLinkParam.OrgId -> "orgid"
        DeepLinkParam.WprId -> "wprid"
        DeepLinkParam.EncryptedAccountId -> "eAccountId"
        DeepLinkParam.RemoteOrgId -> "h2g_org_id"
        DeepLinkParam.RemoteOrgName -> "remoteOrgName"
        DeepLinkParam.RemoteOrgImageUrl -> "remoteOrgLogoUrl"
        else -> null
    }

    // endregion

    // region Running links

    @JvmStatic
    fun executeDeepLink(context: Context, url: String): WPAPIDeepLinkExecuteResult =
        executeDeepLink(context, MyChartDeepLink(url))

    /**
     * The link's url, params and options go to execute unchanged. requestCode and fragment only
     * decide how the screen is started.
     */
    @JvmStatic
    @JvmOverloads
    fun executeDeepLink(context: Context, deepLink: IDeepLink, requestCode: Int? = null, fragment: Fragment? = null): WPAPIDeepLinkExecuteResult =
        execute(context, deepLink.url, deepLink.params, deepLink.options, requestCode, fragment)

    /** Runs the link ([executeDeepLink]), as the screens' own callers name it. */
    @JvmStatic
    @JvmOverloads
    fun launchDeepLink(context: Context, deepLink: MyChartDeepLink, requestCode: Int? = null, fragment: Fragment? = null): WPAPIDeepLinkExecuteResult =
        executeDeepLink(context, deepLink, requestCode, fragment)

    /** [launchDeepLink] for a screen that waits for the result under requestCode. */
    @JvmStatic
    fun launchDeepLinkForResult(context: Context, deepLink: MyChartDeepLink, requestCode: Int, fragment: Fragment?): WPAPIDeepLinkExecuteResult =
        executeDeepLink(context, deepLink, requestCode, fragment)

    /** [launchDeepLinkForResult] as the web screens name it. */
    @JvmStatic
    fun handleDeepLink(context: Context, deepLink: MyChartDeepLink, requestCode: Int, fragment: Fragment?): WPAPIDeepLinkExecuteResult =
        executeDeepLink(context, deepLink, requestCode, fragment)

    /** The screen the link leads to, or null when there is none the person may open. */
    @JvmStatic
    fun getDeepLinkIntent(deepLink: MyChartDeepLink, context: Context?): Intent? =
        context?.let { DeepLinkRouter.buildIntent(deepLink, it) }

    /** Runs the link at the address ([executeDeepLink]). */
    @JvmStatic
    fun openDeepLink(context: Context, url: String): WPAPIDeepLinkExecuteResult = executeDeepLink(context, url)

    /** Runs the link ([executeDeepLink]). */
    @JvmStatic
    fun openDeepLink(context: Context, deepLink: IDeepLink): WPAPIDeepLinkExecuteResult = executeDeepLink(context, deepLink)

    /** Runs the link at the address ([executeDeepLink]), as the settings rows name it. */
    @JvmStatic
    fun openUrl(context: Context, url: String): WPAPIDeepLinkExecuteResult = executeDeepLink(context, url)

    /** Runs the link at the address with the parameters and options added. */
    @JvmStatic
    fun openUrlWithParams(context: Context, url: String, params: Map<out DeepLinkParam?, Any?>, options: Set<DeepLinkOption>): WPAPIDeepLinkExecuteResult =
        openDeepLink(context, MyChartDeepLink(url), params, options)

    /** Runs the link at the address with the parameters and options added. */
    @JvmStatic
    fun openDeepLink(context: Context, url: String, deepLinkParams: Map<out DeepLinkParam?, Any?>, requiredOptions: Set<DeepLinkOption>): WPAPIDeepLinkExecuteResult =
        openDeepLink(context, MyChartDeepLink(url), deepLinkParams, requiredOptions)

    /** Runs the link with the parameters and options added to its own. */
    @JvmStatic
    fun openDeepLink(context: Context, deepLink: IDeepLink, deepLinkParams: Map<out DeepLinkParam?, Any?>, requiredOptions: Set<DeepLinkOption>): WPAPIDeepLinkExecuteResult {
        // Added parameters override the link's own under the same key, and null keys or values are
        // skipped. The options used are the union of both sets.
        val params = deepLink.params.toMutableMap()
        deepLinkParams.forEach { (key, value) -> if (key != null && value != null) params[key] = value }
        return execute(context, deepLink.url, params, deepLink.options + requiredOptions, null, null)
    }
    /** Runs the link at the address ([executeDeepLink]), as the message screen names it. */
    @JvmStatic
    fun execute(context: Context, url: String): WPAPIDeepLinkExecuteResult = executeDeepLink(context, url)

    /** Runs the link ([executeDeepLink]). */
    @JvmStatic
    fun execute(context: Context, deepLink: MyChartDeepLink): WPAPIDeepLinkExecuteResult = executeDeepLink(context, deepLink)

    /** Runs the link at the address ([executeDeepLink]), as the appointment screens name it. */
    @JvmStatic
    fun launch(context: Context, url: String): WPAPIDeepLinkExecuteResult = executeDeepLink(context, url)

    /** The screen the link at the address leads to ([getDeepLinkIntent]). */
    @JvmStatic
    fun buildIntent(url: String, context: Context?): Intent? = getDeepLinkIntent(MyChartDeepLink(url), context)

    /** Runs the link at the address ([executeDeepLink]). */
    @JvmStatic
    fun launchUrl(context: Context, url: String): WPAPIDeepLinkExecuteResult = executeDeepLink(context, url)

    /**
     * Runs the link; see the class comment for the checks. Must run on the main thread.
     */
    @JvmStatic
    fun execute(
        context: Context,
        url: String?,
        params: Map<DeepLinkParam, Any>,
        options: Set<DeepLinkOption>,
        requestCode: Int?,
        fragment: Fragment?
    ): WPAPIDeepLinkExecuteResult {
        // This check comes first, before any session state is read or written. Off the main
        // thread, nothing else happens.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedNotOnUIThread
        }
        // The caller's map and set are copied before the link is built, so later edits to the link
        // do not reach them.
        val deepLink = MyChartDeepLink.create(url, params.toMutableMap(), options.toHashSet())
        if (!deepLink.isValidDeepLink()) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
        }
        // Both a loader and RetrieveExtraDataFromServer are needed to defer the link; either one
        // alone does not. This step comes before the session check, so a load can start while no
        // one is signed in.
        val loader = deepLink.params[DeepLinkParam.DataLoader] as? IDeepLinkLoader
        if (loader != null && DeepLinkOption.RetrieveExtraDataFromServer in deepLink.options) {
            return loadThenExecute(context, deepLink, loader, requestCode, fragment)
        }
        // External links and feature-and-code-module links open without any session, organization
        // or person check.
        if (deepLink.isExternalDeepLink() || deepLink.isFeatureAndCodeModuleLink()) {
            return launchExternal(context, deepLink)
        }
        val session = MyChartSession.instance
        // Without a session, this link replaces any link pended earlier, and it runs later through
        // executePendingDeepLink.
        if (session == null) {
            deepLinkPendedForLogin = deepLink
            return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
        }
        // The alert appears only when ShowAlertForMismatchedOrg is set and an AlertProvider
        // parameter is present. The result is a failure either way.
        if (isMismatchedOrganization(deepLink)) {
            if (DeepLinkOption.ShowAlertForMismatchedOrg in deepLink.options) {
                (deepLink.params[DeepLinkParam.AlertProvider] as? IDeepLinkAlertProvider)?.showMismatchedOrgAlertDialog(context, deepLink)
            }
            return WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization
        }
        // A link that names a person needs that person in the session. When the person is not the
        // current one, the switch happens only if SwitchPersonContext is set and switchPerson
        // succeeds. Links without a wprid skip this step.
        deepLink.getWprId()?.let { wprId ->
            val person = MyChartSession.findPerson(wprId) ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
            // People are compared by identifier, not as objects.
            if (MyChartSession.currentPerson?.getIdentifier() != person.getIdentifier()) {
                if (DeepLinkOption.SwitchPersonContext !in deepLink.options || !MyChartSession.switchPerson(person)) {
                    return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotCurrent
                }
            }
        }
        // The disconnect link opens no screen: it unlinks the device whose encrypted id it names.
        if (deepLink.getFeatureString().equals(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_DISCONNECTION.featureString, true)) {
            // A disconnect link without a deviceId counts as a bad URL.
            val deviceId = deepLink.buildParamMap()["deviceId"] ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
            ExternalAccountManager.unlinkDeviceById(context, deviceId, true, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
            // ExecuteSuccess is returned without waiting for the unlink's outcome.
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess
        }
        // getResult maps feature types that cannot run to a failure result; null means the link
        // may go on. The logout failure also logs the user out before it is returned.
        val featureType = DeepLinkRouter.featureTypeFor(deepLink)
        WPAPIDeepLinkExecuteResult.getResult(featureType)?.let { failure ->
            if (failure == WPAPIDeepLinkExecuteResult.ExecuteFailedLogout) {
                ActivityUtils.logout(context)
            }
            return failure
        }
        // Even after every check has passed, a feature with no screen for this link fails here.
        val intent = DeepLinkRouter.buildIntent(deepLink, context) ?: return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute
        start(context, intent, requestCode, fragment)
        // Success means only that the screen was started.
        return WPAPIDeepLinkExecuteResult.ExecuteSuccess
    }

    /**
     * Runs the link that waited for the user to sign in, if any.
     */
    @JvmStatic
    fun executePendingDeepLink(context: Context): WPAPIDeepLinkExecuteResult? {
        // With nothing pending, null is returned, and while no one is signed in the link stays
        // pending. The link is cleared before it runs, so it runs once.
        val pending = deepLinkPendedForLogin ?: return null
        if (MyChartSession.instance == null) {
            return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
        }
        deepLinkPendedForLogin = null
        return executeDeepLink(context, pending)
    }

    private fun loadThenExecute(context: Context, deepLink: MyChartDeepLink, loader: IDeepLinkLoader, requestCode: Int?, fragment: Fragment?):
            WPAPIDeepLinkExecuteResult {
        // The caller gets ExecutePendingRetrievingData at once. The real result arrives later
        // through the deferred, or null if the loader stops.
        val deferred = CompletableDeferred<WPAPIDeepLinkExecuteResult?>()
        activeDataDeferred = deferred
        // If the loader answers synchronously, activeDataDeferred is already cleared by the time
        // this method returns.
        loader.getData(deepLink) { keepGoing ->
            activeDataDeferred = null
            if (keepGoing) {
                // The loader's modified link runs again without RetrieveExtraDataFromServer and
                // without the loader, so execute does not start another load. It still goes
                // through every other check.
                val loaded = MyChartDeepLink(loader.modify(deepLink)).apply {
                    options -= DeepLinkOption.RetrieveExtraDataFromServer
                    params.remove(DeepLinkParam.DataLoader)
                }
                deferred.complete(executeDeepLink(context, loaded, requestCode, fragment))
            } else {
                // null tells the waiter the loader chose not to go on.
                deferred.complete(null)
            }
        }
        return WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData
    }

    private fun isMismatchedOrganization(deepLink: MyChartDeepLink): Boolean {
        // A link without an org id, or no current server, counts as a match. Ids compare without
        // regard to case, so abc matches ABC.
        val orgId = deepLink.getOrgId() ?: return false
        val current = WebServer.currentServer ?: return false
        return !orgId.equals(current.getOrgId(), ignoreCase = true)
    }

    /**
     * Opens the link's address (its url parameter) outside the app.
     */
    private fun launchExternal(context: Context, deepLink: MyChartDeepLink): WPAPIDeepLinkExecuteResult {
        // The address comes from the url query parameter. A missing or blank one gives
        // ExecuteFailedExternalLinkUnsupported, as does a device with no app that can view it.
        val address = deepLink.buildParamMap()["url"]
        if (address.isNullOrBlank()) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedExternalLinkUnsupported
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            WPAPIDeepLinkExecuteResult.ExecuteSuccess
        } catch (e: android.content.ActivityNotFoundException) {
            WPAPIDeepLinkExecuteResult.ExecuteFailedExternalLinkUnsupported
        }
    }

    private fun start(context: Context, intent: Intent, requestCode: Int?, fragment: Fragment?) {
        // A request code goes to the fragment first, then to an activity context. A request code
        // with neither falls through to a plain start, and no result comes back.
        when {
            requestCode != null && fragment != null -> fragment.startActivityForResult(intent, requestCode)
            requestCode != null && context is Activity -> context.startActivityForResult(intent, requestCode)
            else -> {
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    // endregion

    // region Access and screens

    /**
     * Whether the person may open the link's feature.
     */
    @JvmStatic
    fun checkAccess(deepLink: MyChartDeepLink, person: MyChartPerson): AccessResult {
        // The checks run in order, so a feature the server does not support and that is also
        // disabled reports MISSING_SERVER_UPDATE.
        if (MyChartSession.instance == null) {
            return AccessResult.NOT_AUTHENTICATED
        }
        val featureType = DeepLinkRouter.featureTypeFor(deepLink)
        return when {
            !featureType.isServerSupported -> AccessResult.MISSING_SERVER_UPDATE
            !featureType.isFeatureEnabled -> AccessResult.FEATURE_SETTING_DISABLED
            // Holding any one of the feature's security points is enough, and a feature that lists
            // none needs none.
            featureType.getSecurityPointStrings().isNotEmpty() &&
                    featureType.getSecurityPointStrings().none { person.hasSecurityPoint(it) } -> AccessResult.MISSING_SECURITY
            else -> AccessResult.ACCESS_ALLOWED
        }
    }

    /**
     * Parses the string as a link and checks it the same way.
     */
    @JvmStatic
    fun checkAccess(deepLink: String, person: MyChartPerson): AccessResult = checkAccess(MyChartDeepLink(deepLink), person)

    /**
     * The screen of the feature the link leads to; features without a screen of their own open
     * as portal web pages.
     */
    @JvmStatic
    fun createIntent(context: Context, featureType: BaseFeatureType, deepLink: MyChartDeepLink): Intent? = when (featureType) {
        // UNSUPPORTED yields no screen, so this method returns null.
        BaseFeatureType.UNSUPPORTED -> null
        // The launcher screens get the link's query parameters as a parcelable list under
        // queryparameters.
        BaseFeatureType.HEALTH_SUMMARY -> Intent(context, HealthSummaryActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.FDI -> Intent(context, FDILauncherActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.LOGOUT -> LogoutActivity.createIntent(context)
        BaseFeatureType.ACCOUNT_SETTINGS -> AccountSettingsFragment.createIntent(context)
        // requireNotNull throws IllegalArgumentException when no user context exists; the same
        // holds in the other web cases below.
        BaseFeatureType.PERSONALIZE -> ComponentActivity.makeIntent(context,
            PersonalizeFragment.newInstance(requireNotNull(MyChartSession.userContext) { "No one is signed in" }))
        BaseFeatureType.LANGUAGE_PICKER -> LanguagePickerActivity.createIntent(context)
        BaseFeatureType.TEST_ERROR_PAGE -> Intent(context, MyChartTestErrorsActivity::class.java)
        BaseFeatureType.SVG_THEME_LIBRARY -> Intent(context, SVGLibraryViewerActivity::class.java)
        BaseFeatureType.EVISIT -> EVisitWebViewManager.createIntent(context)
        BaseFeatureType.APPOINTMENTS_LIST -> AppointmentListFragment.createDefaultIntent(context)
        // This intent may be null. Its parameters come from DeepLinkRouter.buildParameters rather
        // than from the raw list.
        BaseFeatureType.FUTURE_APPOINTMENT -> FutureAppointmentFragment.createIntent(context)
            ?.putParcelableArrayListExtra("queryparameters", DeepLinkRouter.buildParameters(deepLink))
        BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP -> AppointmentLocationHelper.createLocationIntent(context, MyChartSession.userContext)
        // The check-in of the visit watched for arrival whose csn the link names (none: the link fails).
        BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN -> AppointmentArrivalMonitoringManager.getMonitoredAppointments(context)
            .firstOrNull { visit -> deepLink.getParameterList().any { it.name.equals("csn", true) && it.value == visit.csn } }
            ?.let { AppointmentArrivalCheckInActivity.createIntent(context, MyChartSession.currentPatientContext, CheckInData(it)) }
        BaseFeatureType.APPOINTMENT_MONITORING_DEBUG -> Intent(context, AppointmentMonitoringDebugActivity::class.java)
        // The same launcher skips the preview only for the document download feature, compared
        // without regard to case.
        BaseFeatureType.ATTACHMENT -> Intent(context, DocumentLauncherActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
            .putExtra("DocumentLauncherActivity.SKIP_PREVIEW", deepLink.getFeatureString().equals(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD.featureString, true))
        BaseFeatureType.TIFF_ATTACHMENT -> Intent(context, TiffLauncherActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.BLOB_SCAN_PDF -> Intent(context, BlobScanLauncherActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.BILLING_DOCUMENT -> Intent(context, BillingDocumentLauncherActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.PAPERLESS_STATEMENTS -> Intent(context, PaperlessSignupActivity::class.java)
        BaseFeatureType.INSURANCE_LEGACY -> Intent(context, InsuranceActivity::class.java)
        BaseFeatureType.LETTERS -> Intent(context, WebLettersActivity::class.java)
        BaseFeatureType.COMMUNITY_MANAGE -> WebCommunityManageMyAccountsActivity.createIntent(context)
        BaseFeatureType.COMMUNITY_UPDATE -> WebCommunityUpdateMyAccountsActivity.createIntent(context, CommunityUpdateContext.MANAGEMYACCOUNT)
        // The isEVisit and isInpatient flags are true only when the parameter equals "1".
        // Parameter names match without regard to case.
        BaseFeatureType.ECHECKIN -> deepLink.getParameterList().let { params ->
            FutureAppointmentWebViewManager.createEcheckinIntent(context, params.map { com.brivitra.patientengagement.core.mychartweb.Parameter(it.name, it.value) },
                params.any { it.name.equals("isEVisit", true) && it.value == "1" }, params.any { it.name.equals("isInpatient", true) && it.value == "1" }, null)
        }
        // A missing sourceWorkflow puts a null extra.
        BaseFeatureType.HEALTH_LINKS -> Intent(context, HealthLinksActivity::class.java).putExtra("extras_health_links_source_workflow",
            deepLink.getParameterList().firstOrNull { it.name.equals("sourceWorkflow", true) }?.value)
        BaseFeatureType.HEALTH_CONNECT_ONBOARDING -> Intent(context, HealthConnectOnboardingActivity::class.java)
        BaseFeatureType.BLUETOOTH_DEVICE_CONNECTION -> ComponentActivity.makeIntent(context, BluetoothDeviceConnectionFragment())
        // No component, or no fragment from it, gives no screen. The patient context passed in may
        // be null.
        BaseFeatureType.MYCHART_NOW -> ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
            ?.getMyChartNowFullscreenFragment(MyChartSession.currentPatientContext, "", false)?.let { ComponentActivity.makeIntent(context, it) }
        BaseFeatureType.TRACK_MY_HEALTH -> Intent(context, TrackMyHealthActivity::class.java)
        // The portal page gets the link's parameters first, followed by the non-null ones from
        // TrackMyHealthFragmentManager.
        BaseFeatureType.HEALTH_CONNECTIONS -> ComponentActivity.makeIntent(context, TrackMyHealthWebViewFragment.newInstance(
            MyChartWebArgs(requireNotNull(MyChartSession.userContext) { "No one is signed in" }, MyChartSession.currentPatientContext,
                deepLink.getFeatureString(), ArrayList(deepLink.getParameterList().map { com.brivitra.patientengagement.core.mychartweb.Parameter(it.name, it.value) }
                    + TrackMyHealthFragmentManager.buildParameters(context).filterNotNull())),
            featureType.getName(context)))
        // A missing episodeId passes null to Flowsheet.forEpisode.
        BaseFeatureType.FLOWSHEET_DETAILS -> FlowsheetDetailActivity.createIntent(context,
            Flowsheet.forEpisode(deepLink.getParameterList().firstOrNull { it.name.equals("episodeId", true) }?.value))
        BaseFeatureType.ADD_FLOWSHEET_READINGS -> Intent(context, AddFlowsheetReadingsActivity::class.java)
            .putParcelableArrayListExtra("queryparameters", deepLink.getParameterList())
        BaseFeatureType.SYMPTOM_CHECKER ->
            createWebIntent(context, featureType, MyChartSession.currentPatientContext, deepLink, SymptomCheckerWebViewManager())
        // Parameters are passed as plain name=value strings.
        BaseFeatureType.WELCOME_WIZARD ->
            WelcomeWizardWebViewFragmentManager.createIntent(context, false, deepLink.getParameterList().map { it.name + "=" + it.value })
        BaseFeatureType.MESSAGE_DETAILS -> deepLink.getParameterList().let { params ->
            fun value(name: String) = params.firstOrNull { it.name.equals(name, true) }?.value
            // mid is preferred; without it, emid is used and the second argument is true. For
            // example, ?emid=7 gives ("7", true, orgid).
            MessageDetailActivity.createIntent(context, InboxMessageFragment.newInstance(value("mid") ?: value("emid"), value("mid") == null, value("orgid")))
        }
        BaseFeatureType.BUTTON_SANDBOX -> ComponentActivity.makeIntent(context, ButtonSandboxFragment())
        BaseFeatureType.DEBUG_THEME_SELECTOR -> ComponentActivity.makeIntent(context, DebugThemeSelectorFragment.makeInstance())
        BaseFeatureType.MYCHART_CENTRAL_JUMP -> ComponentActivity.makeIntent(context, MyChartCentralHomepageWebViewFragment.newInstance(
            MyChartWebArgs(requireNotNull(MyChartSession.userContext) { "No one is signed in" }, MyChartSession.currentPatientContext,
                deepLink.getFeatureString(), ArrayList(deepLink.getParameterList().map { com.brivitra.patientengagement.core.mychartweb.Parameter(it.name, it.value) })),
            MyChartCentralHomepageWebViewFragmentManager(), null,
            object : MyChartCentralHomepageWebViewFragment.IOnMyChartCentralHomepageErrorListener {
                override fun onHomepageLoadingError() {
                    // A failed homepage load shows the generic server error as a long toast.
                    Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show()
                }
            }))
        // These component cases go through componentIntent, so a missing patient, component,
        // access or fragment gives no screen.
        BaseFeatureType.COVID_STATUS -> componentIntent(context, ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java,
            { hasAccessForCovidStatus(it) }) { makeCovidStatusFragment(it, null) }
        BaseFeatureType.TO_DO -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java, { hasAccessForToDo(it) }) {
            // Only the exact string "true" opens the overdue list.
            if (deepLink.buildParamMap()["overdue"] == "true") getToDoOverdueFragment(it, context)
            else getToDoFragment(it, context, "", null, false, false, IToDoComponentAPI.ToDoSourceActivity.OTHER)
        }
        BaseFeatureType.TO_DO_PROGRESS -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java,
            { hasAccessForToDoProgress(it) }) { getToDoProgressFragment(it, context) }
        BaseFeatureType.TO_DO_MANAGE_REMINDERS -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java,
            { hasAccessForToDoManageReminders(it) }) { getToDoManageRemindersFragment(it, context) }
        BaseFeatureType.TO_DO_CHANGES -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java,
            { hasAccessForToDo(it) }) { getToDoChangesFragment(it, context) }
        BaseFeatureType.TO_DO_CHANGE_DETAILS -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java,
            { hasAccessForToDoChangesDetail(it) }) {
            // A missing changeId becomes an empty string, while changeDAT may stay null.
            getToDoChangeDetailsWebViewFragment(it, context, deepLink.buildParamMap()["changeId"].orEmpty(), deepLink.buildParamMap()["changeDAT"])
        }
        BaseFeatureType.TO_DO_LINK_TASK -> componentIntent(context, ComponentAPIKey.ToDo, IToDoComponentAPI::class.java,
            { hasAccessForToDoLinkTask(it) }) {
            getLinkTaskDetailWebViewFragment(it, context, deepLink.buildParamMap()["ltkID"], deepLink.buildParamMap()["ltkInstant"], 0)
        }
        BaseFeatureType.CARE_TEAM -> componentIntent(context, ComponentAPIKey.CareTeam, ICareTeamComponentAPI::class.java,
            { hasAccessForCareTeam(it) }) { getCareTeamFragment(it, featureType.getName(context)) }
        // The visits component checks no access of its own for a summary's PDF.
        BaseFeatureType.AVS_PDF -> componentIntent(context, ComponentAPIKey.Visits, IVisitsComponentAPI::class.java,
            { ComponentAccessResult.ACCESS_ALLOWED }) { patient ->
            deepLink.buildParamMap()["dcsid"]?.let { getAvsPdfFragment(patient, it, deepLink.buildParamMap()["h2g_org_id"]) }
        }
        // The visits component's past visit details where the patient may see them; else the portal's page.
        BaseFeatureType.PAST_APPOINTMENT -> componentIntent(context, ComponentAPIKey.Visits, IVisitsComponentAPI::class.java,
            { if (shouldUseMOPastVisitDetails(it, deepLink.url)) ComponentAccessResult.ACCESS_ALLOWED else ComponentAccessResult.MISSING_SECURITY }) {
            // When componentIntent gives null, because there is no patient, no component or no
            // access for this visit, the portal's page opens instead.
            MyChartWebViewFragment().apply {
                arguments = getMOPastVisitDetailsBundle(it, context, featureType.getName(context),
                    DeepLinkRouter.buildParameters(deepLink).map { p -> com.brivitra.patientengagement.core.mychartweb.Parameter(p.name, p.value) }.toMutableList())
            }
        } ?: createWebIntent(context, featureType, MyChartSession.currentPatientContext, deepLink)
        // The test results list and the message screens are web fragments gated by their
        // component; without access the link has no screen.
        BaseFeatureType.TEST_RESULTS_LIST -> componentIntent(context, ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java,
            { hasAccessForOutpatientTestResults(it) }) { createWebFragment(context, featureType, it, deepLink, TestResultsWebViewFragmentManager()) }
        BaseFeatureType.MESSAGES_LIST -> componentIntent(context, ComponentAPIKey.Messages, IMessagingComponentAPI::class.java,
            { hasAccessForMOMessages(it) }) {
            createWebFragment(context, featureType, it, deepLink, OutpatientConversationWebViewFragmentManager(MessagingMode.LIST), MessagingMode.LIST.path)
        }
        BaseFeatureType.CONVERSATION_DETAILS -> componentIntent(context, ComponentAPIKey.Messages, IMessagingComponentAPI::class.java,
            { hasAccessForMOMessages(it) }) {
            createWebFragment(context, featureType, it, deepLink,
                OutpatientConversationDetailsWebFragmentManager(OutpatientConversationDetailsWebFragmentManager.MessageType.CONVERSATION), MessagingMode.DETAILS.path)
        }
        // A book opens to its pages; the list of the patient's books is the portal's page.
        BaseFeatureType.EDUCATION -> deepLink.buildParamMap()["titleId"]?.let { titleId ->
            componentIntent(context, ComponentAPIKey.Education, IEducationComponentAPI::class.java, { hasAccessForOutpatientEducation(it) }) {
                // If componentIntent gives null (no patient, component or access), the portal page
                // opens, just as it does for a link without a titleId.
                BookFragment.newInstance(EducationTitle(titleId), it, featureType.getName(context))
            }
        } ?: createWebIntent(context, featureType, MyChartSession.currentPatientContext, deepLink)
        else -> createWebIntent(context, featureType, MyChartSession.currentPatientContext, deepLink)
    }

    /**
     * The screen of the fragment the feature's component makes for the open patient, where its
     * access check lets the patient in (none otherwise).
     */
    private fun <T : IComponentAPI> componentIntent(context: Context, key: ComponentAPIKey, type: Class<T>,
                                                    access: T.(PatientContext) -> ComponentAccessResult, make: T.(PatientContext) -> Fragment?): Intent? {
        // Returns null at the first missing piece: no open patient, no registered component of
        // that type, an access result other than ACCESS_ALLOWED, or no fragment.
        val patient = MyChartSession.currentPatientContext ?: return null
        val api = ComponentAPIProvider.get(key, type)?.takeIf { it.access(patient) == ComponentAccessResult.ACCESS_ALLOWED } ?: return null
        return api.make(patient)?.let { ComponentActivity.makeIntent(context, it) }
    }

    /**
     * The feature's portal web page for the patient, in a screen of its own.
     */
    @JvmStatic
    @JvmOverloads
    fun createWebIntent(context: Context, featureType: BaseFeatureType, patientContext: PatientContext?, deepLink: MyChartDeepLink?,
                        manager: MyChartWebViewFragmentManager = DeepLinkWebFragmentManager(deepLink)): Intent =
        ComponentActivity.makeIntent(context, createWebFragment(context, featureType, patientContext, deepLink, manager))

    /**
     * The feature's portal web page for the patient (the page of the mode given, or else of the
     * link's feature).
     */
    private fun createWebFragment(context: Context, featureType: BaseFeatureType, patientContext: PatientContext?, deepLink: MyChartDeepLink?,
                                  manager: MyChartWebViewFragmentManager, mode: String = deepLink?.getFeatureString() ?: featureType.name.lowercase()):
            MyChartWebViewFragment {
        // Throws when no user is signed in. The patient context may be null.
        val userContext = requireNotNull(MyChartSession.userContext) { "No one is signed in" }
        // The parameters are null rather than empty when there is no link.
        val args = MyChartWebArgs(userContext, patientContext, mode, deepLink?.getParameterList()?.map {
            com.brivitra.patientengagement.core.mychartweb.Parameter(it.name, it.value)
        }?.let { ArrayList(it) })
        // The page shows the feature's name as its title and has no buttons.
        return MyChartWebViewFragment.newInstance(args, manager, featureType.getName(context), MyChartWebViewFragment.ButtonStyle.NONE)
    }

    /**
     * The screen the link leads to.
     */
    @JvmStatic
    fun makeIntent(deepLink: String, context: Context): Intent {
        val link = MyChartDeepLink(deepLink)
        // Where the router has no screen, the link opens as a generic portal jump page without a
        // patient context, so this method never returns null.
        return DeepLinkRouter.buildIntent(link, context) ?: createWebIntent(context, BaseFeatureType.GENERIC_MO_JUMP, null, link)
    }

    /**
     * Tells the user the feature is not available here; the listener learns when the message goes away.
     */
    @JvmStatic
    fun handleUnsupportedFeatureDialog(context: Context, deepLink: MyChartDeepLink, listener: AlertDialogHelper.DialogDismissListener?) {
        // With SuppressH2GUnsupportedAlert the alert is skipped, and the listener is then never
        // called.
        if (DeepLinkOption.SuppressH2GUnsupportedAlert in deepLink.options) {
            return
        }
        // No title is shown, and the listener, which may be null, is passed along.
        AlertDialogHelper.showAlertDialog(context, null, context.getString(R.string.wp_deeplink_notsupported), null, listener)
    }

    // endregion
}
