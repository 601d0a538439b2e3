/*
 * Answers the core's component calls for the portal library by forwarding most of them to
 * PhonebookManager, DeviceAuthManager, MyChartManager, LocaleUtil and PreferenceStore. Onboarding,
 * warning and card flags are booleans in PreferenceStore whose keys are FLAG_PREFIX plus a short
 * name, so they are separate from keys written elsewhere. The preferred organizations are one
 * comma-joined list of org ids, and every change to that list writes it and then hands the
 * matching phonebook entries to the authentication component as its favorites. The two terms calls
 * share one authenticated request helper. File downloads read bytes on a worker thread and then
 * save them on the UI thread.
 */
package epic.mychart.android.library.utilities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.View
import android.webkit.CookieManager
import android.widget.LinearLayout
import android.widget.TextView
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.PackageManagerCompat
import androidx.core.content.UnusedAppRestrictionsConstants
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.SecondaryLoginMethod
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.brivitra.patientengagement.core.session.theme.styles.hexToColor
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.BiometricRegistration
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowFragment
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.alerts.AlertCache
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.AuditEntry
import epic.mychart.android.library.general.AuditLogger
import epic.mychart.android.library.general.AuthenticationHost
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.general.MyChartTheme
import epic.mychart.android.library.general.ProfileSource
import epic.mychart.android.library.general.theme.BrandedColorProvider
import epic.mychart.android.library.general.theme.BrandedColorsMap
import epic.mychart.android.library.locales.LanguagePickerActivity
import epic.mychart.android.library.preferences.MyChartPreferencesActivity
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.pushnotifications.PushNotificationSettings
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZonedDateTime
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * What the core and its components ask of the portal library (registered as
 * ComponentAPIKey.MyChartRef): the phonebook, the device's stored secrets and flags, the app's
 * branding, and the library screens they open.
 */
class MyChartRefComponentAPI : IMyChartRefComponentAPI {

    /**
     * Reads the flag stored under FLAG_PREFIX + name; a flag that was never written reads as
     * whatever PreferenceStore returns for a missing boolean.
     */
    private fun flag(name: String): Boolean = PreferenceStore.getBoolean(FLAG_PREFIX + name)

    /**
     * Writes the flag under the same prefixed key that flag() reads; a call without a value sets
     * it to true.
     */
    private fun setFlag(name: String, value: Boolean = true) = PreferenceStore.putBoolean(FLAG_PREFIX + name, value)

    // region Phonebook

    override fun loadAllPhonebookEntries(context: Context, callback: OnWebServiceCompleteListener<List<IPEPhonebookEntry>>) {
        // The callback's other arguments (isCacheValid, isRefreshed) are not passed on; the caller
        // only ever gets a list.
        PhonebookManager.fetchPhonebook(context, object : PhonebookManager.PhonebookCallback {
            override fun onPhonebookLoaded(result: epic.mychart.android.library.customobjects.ObjectListResult<WebServer>, isCacheValid: Boolean, isRefreshed: Boolean) {
                // WebServer implements IPEPhonebookEntry, so the loaded servers are handed over as
                // phonebook entries without mapping.
                callback.onWebServiceComplete(result.items)
            }

            // A failed load is reported as an empty list, so the caller cannot tell an error from
            // an empty phonebook.
            override fun onPhonebookError(info: ErrorInfo) {
                callback.onWebServiceComplete(emptyList())
            }
        })
    }

    /**
     * Empty, not null, when the phonebook has never been cached.
     */
    override fun getCachedPhonebookEntries(): List<IPEPhonebookEntry> = PhonebookManager.getCachedPhonebook()?.items.orEmpty()

    override fun getCachedMyChartCentralPhonebookEntries(): List<IPEPhonebookEntry> = AuthenticationHost.myChartCentralPhonebook

    /**
     * Refreshes the cache rather than dropping it, the same call made when the preferred
     * organizations change.
     */
    override fun clearPhonebookCache() {
        PhonebookManager.refreshCache()
    }

    override fun getOrgSelectionIntent(context: Context): Intent = OrgSelectionActivity.createIntent(context)

    override fun scanOrgSelectQRCode(context: Context) = OrgSelectionActivity.openCamera(context)

    /**
     * One key per app: the package name of the application context, or an empty list while
     * MyChartManager has no context.
     */
    override fun getApplicationKeys(): List<String> = listOfNotNull(MyChartManager.applicationContext?.packageName)

    override fun handlePreferredOrganizationsChanged() {
        PhonebookManager.refreshCache()
    }

    /** Takes the organization off the preferred ones (its card leaves the login screen) and forgets its sign-in on this device. */
    override fun removeWebServerFromPreferred(context: Context, webServer: String) {
        // Stored sign-in data is cleared first, keyed by the webServer string as given, then the
        // id is removed from the preferred list ignoring case; savePreferred also re-hands the
        // favorites, so the card disappears right away.
        DeviceAuthManager.clearStoredData(context, webServer)
        savePreferred(preferredOrgIds().filterNot { it.equals(webServer, ignoreCase = true) })
    }

    /**
     * Only WebServer entries can sign up, and only when their signup URL is non-null and
     * non-empty; every other entry type gives false.
     */
    override fun canLaunchSignUpWorkflow(ipePhonebookEntry: IPEPhonebookEntry): Boolean =
        (ipePhonebookEntry as? WebServer)?.getSignupUrl()?.isNotEmpty() == true

    // endregion

    // region App and branding

    override fun shouldHideToolBar(): Boolean = MyChartManager.shouldHideToolBar()

    /**
     * The name comes from MyChartManager for the given context.
     */
    override fun getAppDisplayName(context: Context): String = MyChartManager.getApplicationName(context)

    override fun getAppPreferencesIntent(context: Context): Intent {
        // Callers must check hasAppPreferencesIntent first: when the branding resource turns
        // preferences off, check throws IllegalStateException with this message.
        check(hasAppPreferencesIntent(context)) { "The app has no preferences screen" }
        return Intent(context, MyChartPreferencesActivity::class.java)
    }

    /**
     * Read from a boolean resource, so each branded build sets it at build time.
     */
    override fun hasAppPreferencesIntent(context: Context): Boolean = context.resources.getBoolean(R.bool.Branding_Enable_App_Preferences)

    /**
     * The organization's theme of the given name (else its first): its colours are the theme's
     * "Colors" style, named by the colours' web CSS keys, and its images its asset provider's. The
     * organization's other themes are offered by name, with their colours.
     */
    override fun getMyChartTheme(orgId: String, themeSettings: List<ThemeSettings>, themeId: String, isInDarkMode: Boolean, org: IPEPhonebookEntry): IPETheme {
        // The theme is picked by exact name, else the first in the list; with no themes at all the
        // shared default MyChartTheme is returned and none of the colour work below runs.
        val settings = themeSettings.firstOrNull { it.name == themeId } ?: themeSettings.firstOrNull() ?: return MyChartTheme.getInstance()
        // Maps every theme name (a null name becomes "") to its colours. If two themes share a
        // name, associate keeps the later one.
        val themes = themeSettings.associate { theme ->
            val colors = theme.getStyle("Colors")
            // For each branded colour its web CSS keys are tried in order, and the first key whose
            // value parses as a hex colour wins. For example, if the first key is missing and the
            // second holds a valid hex, the second is used; a colour with no parsable key is left
            // out of the map.
            theme.name.orEmpty() to IPETheme.BrandedColor.entries.mapNotNull { color ->
                getWebCSSColorKeys(color).firstNotNullOfOrNull { colors?.getAttributeValue(it)?.hexToColor() }?.let { color to it }
            }.toMap()
        }
        // The organization's current asset provider, if its theme is already a
        // BrandedColorProvider, is passed into the new ThemeAssetProvider together with the chosen
        // settings.
        val oldAssets = ((org as? IPEOrganization)?.theme as? BrandedColorProvider)?.assetsProvider
        // getValue cannot miss here, because the chosen settings come from the same list the map
        // was built from, under the same orEmpty name.
        return BrandedColorProvider(themes.getValue(settings.name.orEmpty()), ThemeAssetProvider(settings, oldAssets, isInDarkMode), themes, settings.name)
    }

    /**
     * An unmapped branded colour gives no keys, so getMyChartTheme skips it.
     */
    override fun getWebCSSColorKeys(brandedColor: IPETheme.BrandedColor): List<String> =
        BrandedColorsMap.getMapping(brandedColor)?.getWebCSSColorKeys().orEmpty()

    /**
     * Needs MyChartManager to hold a context; requireContext is used, not the nullable
     * applicationContext.
     */
    override fun getBrandingSplashImage(): Drawable? = ContextCompat.getDrawable(MyChartManager.requireContext(), R.drawable.wp_brand_logo)

    /**
     * The login and welcome logos return the same drawable resource id as the splash image.
     */
    override fun getBrandingLoginLogo(): Int = R.drawable.wp_brand_logo

    override fun getBrandingWelcomeLogo(): Int = R.drawable.wp_brand_logo

    /**
     * Width and height are clamped to what lies right of left and below top, so the crop stays
     * inside the bitmap. For example, a 100×80 bitmap cropped at left 30, top 10 with width 90,
     * height 90 gives 70×70.
     */
    override fun convertToPortraitBitMap(context: Context, bitmap: Bitmap, left: Int, top: Int, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(bitmap, left, top, minOf(width, bitmap.width - left), minOf(height, bitmap.height - top))

    override fun getProviderDetailedView(
        context: Context, contextProviderId: String, displayName: String, userSpecialty: String?, location: String?,
        phoneNumber: String?, showLocationPill: Boolean, showPhonePill: Boolean, showRequestVisitPill: Boolean,
        showVirtualVisitPill: Boolean, contextProviderDisplayName: String?, showVirtualVisitPillForNewPatient: Boolean,
        imageUrl: String?, additionalRoleInformation: String?
    ): View {
        // Builds a plain vertical stack of text rows instead of a pill layout.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // Rows appear in this order: name, specialty, role information, then the location and
        // phone only when their pill flag is set. Null and blank values are dropped. No other
        // parameter changes the view.
        listOfNotNull(displayName, userSpecialty, additionalRoleInformation, location.takeIf { showLocationPill },
            phoneNumber.takeIf { showPhonePill })
            .filter { it.isNotBlank() }
            .forEach { layout.addView(TextView(context).apply { text = it }) }
        // Each kept value is one TextView. For example, a name, a null specialty and a location
        // with showLocationPill set give two rows.
        return layout
    }

    /**
     * Without a launch intent an empty Intent is used; either way the deep link's URL becomes the
     * intent's data.
     */
    override fun getMainActivityIntent(context: Context, deepLink: IDeepLink): Intent =
        (MyChartManager.getLaunchIntent(context) ?: Intent()).setData(android.net.Uri.parse(deepLink.url))

    /**
     * The three app-type answers come straight from MyChartManager.
     */
    override fun isSelfSubmittedCustomerUsingHomepage(): Boolean = MyChartManager.isSelfSubmittedApp()

    override fun isEpicSubmittedApp(): Boolean = MyChartManager.isEpicSubmittedApp()

    override fun supportsBrandedAppPushNotifications(): Boolean = MyChartManager.isBrandedApp()

    /**
     * The UserContext argument is not passed on; the picker is opened only with the Android
     * context.
     */
    override fun getLanguagePickerIntent(ctx: Context, context: UserContext?): Intent = LanguagePickerActivity.createIntent(ctx)

    /**
     * The picker is offered only when more than one locale is allowed; with one or none there is
     * nothing to choose.
     */
    override fun isLanguagePickerAvailable(context: Context): Boolean = LocaleUtil.getAllowedLocales(context).size > 1

    /**
     * Delegates to LocaleUtil.
     */
    override fun isOrderMonthWeekday(): Boolean = LocaleUtil.isOrderMonthWeekday()

    /**
     * Uses the strict, US-locale SERVER pattern, without an offset; text that does not match gives
     * null rather than throwing.
     */
    override fun getDateFromServerDateFormat(dateString: String): Date? = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER)

    /**
     * Blocks the calling thread for up to one second on the status future; a timeout or failure
     * comes out of get as an exception. Only the DISABLED status counts as exempt.
     */
    override fun isAppExemptedFromHibernation(context: Context): Boolean =
        PackageManagerCompat.getUnusedAppRestrictionsStatus(context).get(1, TimeUnit.SECONDS) ==
            UnusedAppRestrictionsConstants.DISABLED

    // endregion

    // region Secondary login (passcode, biometrics)

    override fun shouldInvalidateBiometricTokenOnError(errorMessage: String?): Boolean =
        errorMessage?.contains("InvalidAuthToken", ignoreCase = true) == true

    /**
     * A successful biometric login clears the failure count kept for that user id.
     */
    override fun didSucceedBiometricLogin(userId: String) = DeviceAuthManager.clearFailures(userId)

    /**
     * Passes the user id to disableFingerprint, the call that also serves
     * removeBiometricLoginForFavoriteOrgs with org ids.
     */
    override fun removeBiometricLogin(context: Context, userId: String) = DeviceAuthManager.disableFingerprint(context, userId)

    /**
     * Runs over every cached phonebook entry, not only the preferred ones, and passes each one's
     * org id. Nothing happens when no phonebook is cached.
     */
    override fun removeBiometricLoginForFavoriteOrgs(context: Context) {
        PhonebookManager.getCachedPhonebook()?.items?.forEach { DeviceAuthManager.disableFingerprint(context, it.getOrgId()) }
    }

    /**
     * Turns biometrics off before the stored data for the same user id is cleared.
     */
    override fun removeSecondaryLogin(context: Context, userId: String) {
        DeviceAuthManager.disableFingerprint(context, userId)
        DeviceAuthManager.clearStoredData(context, userId)
    }

    /**
     * Offers only what the current organization has not set up, passcode before biometric. With no
     * current server, nothing is offered.
     */
    override fun getAvailableSecondaryLoginMethodsToSetUp(context: Context): List<SecondaryLoginMethod> {
        val orgId = WebServer.currentServer?.getOrgId() ?: return emptyList()
        val methods = ArrayList<SecondaryLoginMethod>()
        if (!DeviceAuthManager.hasPasscode(orgId)) {
            methods.add(SecondaryLoginMethod.PASSCODE)
        }
        if (!DeviceAuthManager.isFingerprintEnabled(orgId)) {
            methods.add(SecondaryLoginMethod.BIOMETRIC)
        }
        return methods
    }

    /**
     * Once set, this flag is only ever written here; no method in this class clears it.
     */
    override fun setPreventSecondaryLoginAlert() = setFlag("preventSecondaryLoginAlert")

    /**
     * True only when the current organization has a stored username that is not empty and differs
     * (case-sensitive) from the signed-in user's. When no user is signed in, any stored username
     * counts as another user's.
     */
    override fun isSecondaryLoginEnabledForOtherUser(): Boolean {
        val orgId = WebServer.currentServer?.getOrgId() ?: return false
        val storedUser = DeviceAuthManager.getUsernameFor(orgId)
        return !storedUser.isNullOrEmpty() && storedUser != MyChartSession.currentUser?.getUsername()
    }

    /**
     * Without an application context, registration cannot start and the listener fails at once.
     */
    override fun setBiometrics(listener: IOnboardingComponentAPI.IOnEnableBiometricsListener) {
        val context = MyChartManager.applicationContext
        if (context == null) {
            listener.onFailed()
        } else {
            // Both failure callbacks of register end in listener.onFailed; only the last one
            // reports success.
            BiometricRegistration.register(context, listener::onFailed, { listener.onFailed() }, listener::onSucceeded)
        }
    }

    /**
     * The passcode screen opens in its New setting mode.
     */
    override fun getSetPasscodeIntent(context: Context): Intent =
        PasscodeCapturedWorkflowFragment.createIntent(context, PasscodeCapturedWorkflowFragment.PasscodeSettingType.New)

    /**
     * Creates the device's key only if needed; call it before storing encrypted strings with
     * setDeviceStoredString.
     */
    override fun setupDeviceForEncryption(context: Context) {
        CryptoUtil.createKeyIfNeeded(context)
    }

    /**
     * The three stored-string calls go through DeviceAuthManager. Note that saveValue takes the
     * value before the key.
     */
    override fun removeDeviceStoredString(key: String) = DeviceAuthManager.removePreference(key)

    override fun setDeviceStoredString(key: String, value: String, isEncrypted: Boolean) = DeviceAuthManager.saveValue(value, key, isEncrypted)

    override fun getDeviceStoredString(key: String, isDecrypted: Boolean): String? = DeviceAuthManager.readValue(key, isDecrypted)

    /**
     * The stored default person wins. Only when none is stored and fallback is exactly true does
     * the signed-in user's identifier stand in; a null fallback counts as false.
     */
    override fun getDefaultPersonWprId(orgId: String, fallback: Boolean?): String? =
        DeviceAuthManager.getDefaultPersonFor(orgId) ?: if (fallback == true) MyChartSession.currentUser?.getIdentifier() else null

    /**
     * Passes a null id through to DeviceAuthManager as given.
     */
    override fun setDefaultPersonWprId(orgId: String, personUserWprId: String?) = DeviceAuthManager.setDefaultPersonFor(orgId, personUserWprId)

    /**
     * The login counter is kept by DeviceAuthManager.
     */
    override fun incrementLoginCounter() = DeviceAuthManager.incrementLoginCount()

    // endregion

    // region Onboarding, terms and app review flags

    /** The organization's terms, as the portal serves them to the signed-in user. */
    override fun getOrgTermsConditions(ignoreCachedTermsConditions: Boolean, listener: IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener) {
        // The ignoreCachedTermsConditions argument is not used: every call asks the portal again.
        sendTermsRequest("GetTermsConditions", { xml ->
            val parser = XmlParserUtils.newParser(xml)
            // Moves forward until the first start tag that XmlParserUtils.getTagName reports as
            // TermsConditions, or until the document ends.
            while (parser.eventType != XmlPullParser.END_DOCUMENT && !(parser.eventType == XmlPullParser.START_TAG && XmlParserUtils.getTagName(parser) == "TermsConditions")) {
                parser.next()
            }
            // Reaching the end of the document without the tag gives "", and so a failure;
            // nextText reads the tag's text content.
            val terms = if (parser.eventType == XmlPullParser.START_TAG) parser.nextText() else ""
            // Blank terms count as a failure, so an empty answer never reaches onSucceeded.
            if (terms.isBlank()) listener.onFailed() else listener.onSucceeded(terms)
        }, listener::onFailed)
    }

    /** Tells the portal that the signed-in user accepted the organization's terms. */
    override fun setUserAcceptedOrgTermsConditions(onAcceptOrgTermsConditionListener: IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener) {
        // The answer's body is not read; any answer that is not null counts as acceptance.
        sendTermsRequest("AcceptTermsConditions", {
            // The local flag is set before the listener hears of success, so the listener already
            // sees the flag as true.
            setFlag("orgTermsAccepted")
            onAcceptOrgTermsConditionListener.onSucceeded()
        }, onAcceptOrgTermsConditionListener::onFailed)
    }

    /**
     * Shared by both terms calls. onAnswer gets the raw XML answer, and onFailed covers every way
     * the call can fail.
     */
    private fun sendTermsRequest(service: String, onAnswer: (String) -> Unit, onFailed: () -> Unit) {
        val task = CustomAsyncTask(object : AsyncTaskCallback<String?> {
            override fun onResult(result: String?) {
                try {
                    // A null answer fails checkNotNull. That exception, and any other thrown
                    // inside onAnswer (a parser error, for example), lands in the catch and ends
                    // in onFailed.
                    onAnswer(checkNotNull(result))
                } catch (e: Exception) {
                    onFailed()
                }
            }

            // Errors from the request itself take the same failure path.
            override fun onError(info: ErrorInfo) = onFailed()
        })
        // The request is sent under the MyChart_2014_Service namespace, with no progress shown,
        // and only with an authenticated session.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service)
        task.setShowProgress(false)
        task.setAuthenticationRequired(true)
        // The body is an empty root element named after the service. For example,
        // "GetTermsConditions" sends an empty GetTermsConditionsRequest element.
        task.sendRequest(service, XmlParserUtils.startRootElement(service + "Request", CustomAsyncTask.Namespace.MyChart_2014_Service)
                + XmlParserUtils.endElement(service + "Request"))
    }

    /**
     * Declining only clears the local flag that acceptance sets; nothing is sent to the portal.
     */
    override fun setUserDeclinedOrgTermsConditions() = setFlag("orgTermsAccepted", false)

    /**
     * Nothing is sent to the portal here either; the listener hears of success right after the
     * flag is cleared.
     */
    override fun denyTermsConditions(listener: IOnboardingComponentAPI.IOnDeactivateAccountListener) {
        setUserDeclinedOrgTermsConditions()
        listener.onSucceeded()
    }

    /**
     * Read straight from PreferenceStore under EULA_ACCEPTED_KEY, while the write goes through
     * DeviceAuthManager.
     */
    override fun getEulaAccepted(context: Context): Boolean = PreferenceStore.getBoolean(EULA_ACCEPTED_KEY)

    override fun setEulaAccepted() = DeviceAuthManager.setEulaAccepted()

    /**
     * Branded apps hide the EULA checkbox.
     */
    override fun getShouldHideEulaCheckbox(): Boolean = MyChartManager.isBrandedApp()

    /**
     * Always null: no update time is given.
     */
    override fun getLastPrivacyPolicyUpdateInstantEpicSubmitted(): ZonedDateTime? = null

    /** The prelogin onboarding ends with the EULA accepted. */
    override fun hasUserViewedPreLoginOnboarding(context: Context): Boolean = getEulaAccepted(context)

    /**
     * The notifications onboarding counts as suppressed once it has been viewed.
     */
    override fun hasUserViewedNotificationsOnboarding(): Boolean = flag("notificationsOnboarding")

    override fun setNotificationsOnboardingViewed() = setFlag("notificationsOnboarding")

    override fun shouldSuppressNotificationsOnboarding(context: Context): Boolean = hasUserViewedNotificationsOnboarding()

    /**
     * This flag is only read here; no method in this class sets it.
     */
    override fun shouldSuppressPrintingOnboarding(context: Context): Boolean = flag("printingOnboarding")

    /**
     * The location and hibernation onboardings each have a flag of their own, set by the matching
     * setter.
     */
    override fun hasUserViewedLocationOnboarding(): Boolean = flag("locationOnboarding")

    override fun setLocationOnboardingViewed() = setFlag("locationOnboarding")

    override fun hasUserViewedAppHibernationOnboarding(): Boolean = flag("appHibernationOnboarding")

    override fun setAppHibernationOnboardingViewed() = setFlag("appHibernationOnboarding")

    /**
     * The secondary login onboarding is tracked by DeviceAuthManager, not by these flags.
     */
    override fun hasUserViewedSecondaryLogin(): Boolean = DeviceAuthManager.hasViewedSecondaryOnboarding()

    override fun setSecondaryLoginViewed() = DeviceAuthManager.markSecondaryOnboardingViewed()

    /**
     * The warning shows until disableShareWarning stores its flag; no method here turns it back
     * on.
     */
    override fun shouldShowShareWarning(): Boolean = !flag("shareWarningDisabled")

    override fun disableShareWarning() = setFlag("shareWarningDisabled")

    /**
     * Both app review calls go through DeviceAuthManager.
     */
    override fun shouldDisplayAppReviewCard(): Boolean = DeviceAuthManager.shouldShowAppReview()

    override fun setAppReviewCardDismiss(isDismissed: Boolean) = DeviceAuthManager.setAppReviewDismissed(isDismissed)

    /** The library shows no disclosure of its own: the core's popup is used. */
    override fun handleProminentDisclosure(context: Context, healthPermissions: Array<String>, onCompleted: IOnProminentDisclosuresCompleted): Boolean = false

    // endregion

    // region Health Connect

    override fun updateHealthConnectBackgroundAccessStatus(activity: ComponentActivity, shouldWarnIfShowingProminentDisclosure: Boolean) {
        // Checks the background health data permission by its raw name.
        val granted = ContextCompat.checkSelfPermission(activity, HEALTH_CONNECT_BACKGROUND_PERMISSION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        // Stores the status's int value, which getHealthConnectBackgroundAccessStatus maps back
        // with getEnum. Only GRANTED and PERMISSION_DECLINED are ever written.
        PreferenceStore.putInt(HEALTH_CONNECT_STATUS_KEY,
            (if (granted) HealthConnectBackgroundAccessStatus.GRANTED else HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED).value)
    }

    /**
     * Dismissal is a plain flag, so a dismissed card stays dismissed until it is set to false.
     */
    override fun setHealthConnectBackgroundAccessCardDismissed(isDismissed: Boolean) = setFlag("healthConnectCardDismissed", isDismissed)

    override fun getHealthConnectBackgroundAccessCardDismissed(): Boolean = flag("healthConnectCardDismissed")

    /**
     * Reads the int stored by updateHealthConnectBackgroundAccessStatus.
     */
    override fun getHealthConnectBackgroundAccessStatus(): HealthConnectBackgroundAccessStatus =
        HealthConnectBackgroundAccessStatus.getEnum(PreferenceStore.getInt(HEALTH_CONNECT_STATUS_KEY))

    // endregion

    // region Session features

    override fun auditToWpr(logType: AuditUtil.LogType, commandActionType: AuditUtil.CommandActionType, displayText: String, isAuth: Boolean) {
        // The log type and action are passed as their enum names.
        AuditLogger().logEntry(AuditEntry(logType.name, commandActionType.name, displayText, isAuth))
    }

    /**
     * Only when a profile exists for the current patient index are that patient's alerts
     * invalidated.
     */
    override fun invalidateAlertsForPatient(context: Context) {
        ProfileSource.get(MyChartSession.currentPatientIndex)?.let { AlertCache.getInstance().invalidatePatient(context, it) }
    }

    /**
     * Always false in this library.
     */
    override fun isDeepLinkComingFromPushNotification(): Boolean = false

    /**
     * This flag is only read here; no method in this class sets it.
     */
    override fun hasPreloginCovidStatusToken(): Boolean = flag("preloginCovidStatusToken")

    /**
     * Returns null: the activity is opened through the advisory's deep link instead.
     */
    @Deprecated("Opens through the deep link of the health advisory instead")
    override fun getHealthAdvisoryActivityIntent(currentPatientContext: PatientContext?, context: Context, wpId: String?, encounterCsn: String?,
                                                 questionnaireId: String?, profileName: String?): Intent? = null

    /**
     * With no patient context the answer is NOT_AUTHENTICATED; with any context it is
     * MISSING_SERVER_UPDATE, so access is never granted.
     */
    override fun hasAccessForHealthAdvisoryActivity(patientContext: PatientContext?): ComponentAccessResult =
        if (patientContext == null) ComponentAccessResult.NOT_AUTHENTICATED else ComponentAccessResult.MISSING_SERVER_UPDATE

    /**
     * Always false: there is no dynamic patient access list.
     */
    override fun hasDynamicPatientAccessList(context: Context): Boolean = false

    /**
     * Always null: no appointment is monitored.
     */
    override fun getMonitoredAppointmentCSN(context: Context): String? = null

    /**
     * The JSON is only stored on the device under orgId + "#notificationPreferences", and no task
     * is returned.
     */
    override fun saveNotificationPreferences(orgId: String, preferencesJson: String): AsyncTask<*, *, *>? {
        PreferenceStore.putString(orgId + NOTIFICATION_PREFERENCES_KEY, preferencesJson)
        return null
    }

    /**
     * Delegates to PushNotificationSettings.
     */
    override fun saveDetailedPushNotifications(context: Context, userContext: UserContext?, isEnabled: Boolean, iEnableDetailedPushCallback: IEnableDetailedPushCallback?) {
        PushNotificationSettings.setDetailedNotificationsEnabled(context, userContext, isEnabled, iEnableDetailedPushCallback)
    }

    /**
     * A null domain or otherDomains clears every cookie on the device.
     */
    override fun clearCookiesInDomain(domain: String?, otherDomains: Boolean) {
        val manager = CookieManager.getInstance()
        if (domain == null || otherDomains) {
            manager.removeAllCookies(null)
        } else {
            // Each cookie of the domain is expired by writing it back with an empty value and
            // Max-Age=0. For example, "a=1; b=2" gives "a=; Max-Age=0" and "b=; Max-Age=0".
            manager.getCookie(domain)?.split(";")?.forEach { cookie ->
                val name = cookie.substringBefore("=").trim()
                manager.setCookie(domain, "$name=; Max-Age=0")
            }
        }
        // Flushed in both cases, so the removals are written to storage now and not at some later
        // point.
        manager.flush()
    }

    override fun tryDownloadFileWithPermissionCheck(activity: FragmentActivity, launcher: ActivityResultLauncher<Intent>, fileUrl: String, accessToken: String?,
                                                    fileData: ByteArray?, showErrorDialog: Boolean, onDownloadFileListener: IOnDownloadFileListener?) {
        // The name is the URL's last path segment, or "" when there is none; the extension is what
        // follows its last dot. For example, "/docs/report.pdf" gives "report.pdf" and "pdf", and
        // a name without a dot gives "".
        val fileName = Uri.parse(fileUrl).lastPathSegment.orEmpty()
        val extension = fileName.substringAfterLast('.', "")
        // Failures toast only when showErrorDialog is set, and always tell the listener.
        val fail = {
            if (showErrorDialog) {
                Toast.makeText(activity, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show()
            }
            onDownloadFileListener?.onFailure()
        }
        // Bridges the save result to the listener. The user answering no counts as a failure but
        // shows no toast.
        val callback = object : DeviceUtil.FileSaveCallback {
            override fun onSuccess() {
                onDownloadFileListener?.onSuccess()
            }

            override fun onFailure() {
                fail()
            }

            override fun onNoClicked() {
                onDownloadFileListener?.onFailure()
            }
        }
        // MyChartActivity hosts go through the storage permission flow; other activities open the
        // system's create-document screen. Both are given the same name, bytes and callback.
        val save = { bytes: ByteArray ->
            if (activity is MyChartActivity) {
                DeviceUtil.requestStorageAndSave(activity, launcher, fileName, extension, bytes, false, callback)
            } else {
                DeviceUtil.launchCreateDocument(activity, launcher, fileName, extension, bytes, callback)
            }
        }
        // Bytes the caller already has are saved right away, on the calling thread, without a
        // download.
        if (fileData != null) {
            save(fileData)
            return
        }
        // The download runs on a new thread, because network work cannot run on the main thread.
        Thread {
            val bytes = try {
                val connection = URL(fileUrl).openConnection() as HttpURLConnection
                // A bearer token is sent only when an access token was given.
                accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                try {
                    // Only 2xx answers are read; any other status gives null. The connection is
                    // closed whether or not reading succeeds.
                    if (connection.responseCode in 200..299) connection.inputStream.use { it.readBytes() } else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                null
            }
            // Back on the UI thread, the bytes are saved, or the null result reports a failure.
            activity.runOnUiThread { if (bytes != null) save(bytes) else fail() }
        }.start()
    }

    // endregion

    companion object {
        /**
         * Prefix for this class's flags, the Health Connect status and the preferred list.
         */
        private const val FLAG_PREFIX = "epic.mychart.android.library.utilities.MyChartRefComponentAPI#"
        /**
         * This key has no prefix, so it is read exactly as written.
         */
        private const val EULA_ACCEPTED_KEY = "Preference_EULAAccepted_01"
        private const val HEALTH_CONNECT_STATUS_KEY = FLAG_PREFIX + "healthConnectStatus"
        /**
         * A suffix: the full key is the org id followed by this text.
         */
        private const val NOTIFICATION_PREFERENCES_KEY = "#notificationPreferences"
        /**
         * The runtime permission checked for background health data access.
         */
        private const val HEALTH_CONNECT_BACKGROUND_PERMISSION = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"
        /**
         * Holds the preferred org ids joined with commas, in card order.
         */
        private const val PREFERRED_ORGS_KEY = FLAG_PREFIX + "preferredOrgs"

        /** Adds the organization chosen in organization selection to the preferred ones (the login screen's cards), as the last. */
        @JvmStatic
        fun addWebServerToPreferred(context: Context, webServer: String) {
            // Any entry equal to the id (ignoring case) is removed before the id is added at the
            // end, so adding an id again moves it last. For example, "a,B" plus "b" gives "a,b".
            savePreferred(preferredOrgIds().filterNot { it.equals(webServer, ignoreCase = true) } + webServer)
            // Tells the login screen over a local broadcast that its cards changed.
            BroadcastManager.sendLocalBroadcast(context, LoginFragment.ACTION_CHANGE_FAVORITE_ORGS)
        }

        /** Hands the authentication component the phonebook's preferred organizations as its favorites, in their order. */
        @JvmStatic
        fun loadPreferred(phonebook: List<IPEPhonebookEntry>) {
            // Ids keep their stored order. An id with no entry in the given phonebook is skipped,
            // and when two entries match, the first one is used.
            authenticationApi?.setFavoritedOrgs(preferredOrgIds().mapNotNull { id -> phonebook.firstOrNull { it.orgId.equals(id, ignoreCase = true) } })
        }

        /**
         * Splitting "" gives one empty piece, which the filter drops, so an unset key gives an
         * empty list; "a,b" gives a and b.
         */
        private fun preferredOrgIds(): List<String> = PreferenceStore.getString(PREFERRED_ORGS_KEY).orEmpty().split(',').filter { it.isNotEmpty() }

        private fun savePreferred(orgIds: List<String>) {
            // Written before the reload, which reads the same key back.
            PreferenceStore.putString(PREFERRED_ORGS_KEY, orgIds.joinToString(","))
            // The cached phonebook is joined with the current favorites, so an organization known
            // only to the authentication component still keeps its card; a cached entry comes
            // first and wins.
            loadPreferred(PhonebookManager.getCachedPhonebook()?.items.orEmpty() + authenticationApi?.getFavoritedOrgs().orEmpty())
        }
    }
}
