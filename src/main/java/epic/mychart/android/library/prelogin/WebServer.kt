/*
 * Holds one phonebook organization as two maps filled by parseXml or rebuilt from a Parcel. Simple
 * text elements go into fields, and elements that have child elements go into lists, both keyed by
 * lowercased tag name. Getters look names up lowercased, so a missing element reads as "" for
 * text, false for flags, a resource colour for colours and null for the optional strings. The
 * companion keeps the chosen organization in several static slots that selectServer sets together,
 * and it also points the web-service URL provider at the organization's Url. Theme, central
 * config, custom feature map and locale settings live in memory only and are not written to the
 * Parcel.
 */
package epic.mychart.android.library.prelogin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings
import com.brivitra.patientengagement.core.locales.LocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig
import com.brivitra.patientengagement.core.search.ISearchable
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import epic.mychart.android.library.R
import epic.mychart.android.library.custominterfaces.IXmlParsable
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.MyChartTheme
import epic.mychart.android.library.general.theme.BrandedColorProvider
import epic.mychart.android.library.locales.PhonebookLocaleSourceReader
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.XmlParserUtils
import org.xmlpull.v1.XmlPullParser

/**
 * One organization of the phonebook: its portal's address, names, branding and the settings of
 * its app features. Read from a WebServer element of the phonebook; the element's simple fields
 * are kept by name (without regard to case), its lists of string elements as lists.
 */
class WebServer() : IPEOrganization, IPEPhonebookEntry, IXmlParsable, Parcelable, ISearchable {
    /**
     * Text of each simple element, keyed by lowercased tag name. It is written by parseXml,
     * resetForDemo and createFromParcel, and read through field().
     */
    private val fields = HashMap<String, String>()
    /**
     * Elements that had nested elements, keyed by lowercased tag name, holding each nested
     * element's text in order. They are read directly by lowercase key, such as
     * "supportedfeatures".
     */
    private val lists = HashMap<String, List<String>>()
    /**
     * Built on the first getLocaleSettings call and reused after that. It is not parcelled, so a
     * copy made from a Parcel builds its own.
     */
    private var localeSettings: LocaleSettings? = null
    /**
     * Replaced whole by setCustomFeatureMap. It is not parcelled.
     */
    private var customFeatureMap: Map<String, Any?> = HashMap()
    /**
     * Set through setTheme. When it is null, getTheme falls back to the app-wide MyChartTheme
     * instance. It is not parcelled.
     */
    private var theme: IPETheme? = null
    /**
     * Held in memory only. writeToParcel leaves it out, so a parcelled copy comes back without it.
     */
    private var centralConfig: MyChartCentralPreloginConfig? = null

    /**
     * How the app finds its organizations: the public phonebook, or one that the testing settings
     * point at.
     */
    enum class CustomServerType {
        NONE,
        /**
         * getServerType picks this value when the stored custom server URL preference is
         * non-blank.
         */
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * Lowercases the name so that "OrgId" finds the key "orgid" that parseXml stored. A missing
     * element gives "", never null.
     */
    private fun field(name: String): String = fields[name.lowercase()].orEmpty()

    /**
     * Accepts "true" in any case, or "1". Anything else, including a missing element, is false.
     */
    private fun flag(name: String): Boolean = field(name).equals("true", ignoreCase = true) || field(name) == "1"

    /**
     * defaultColor is a colour resource id, not a colour value. Color.parseColor throws
     * IllegalArgumentException for "" or for text such as "blue-ish", and the catch then resolves
     * the resource. For example, "#336699" parses, while a missing field falls back.
     */
    private fun color(context: Context, name: String, defaultColor: Int): Int =
        try {
            Color.parseColor(field(name))
        } catch (e: RuntimeException) {
            // An organization without the colour (an empty field) or with a bad one.
            context.getColor(defaultColor)
        }

    /**
     * Expects the parser to be on the start tag of the organization element and reads its children
     * until endTagName closes it. For example, <OrgId> 12 </OrgId> gives fields["orgid"] = "12".
     * <AllowedHosts><string>a</string><string>b</string></AllowedHosts> gives
     * lists["allowedhosts"] = ["a", "b"]. A later element with the same name overwrites an earlier
     * one.
     */
    override fun parseXml(parser: XmlPullParser, endTagName: String) {
        var event = parser.next()
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercased so that lookups through field() ignore case.
                val name = XmlParserUtils.getTagName(parser).lowercase()
                val values = ArrayList<String>()
                // Keeps only the last TEXT event seen inside the child. It is used only when the
                // child had no nested elements.
                var text: String? = null
                event = parser.next()
                while (XmlParserUtils.shouldContinueParsing(parser, event, name)) {
                    if (event == XmlPullParser.TEXT) {
                        text = parser.text
                    } else if (event == XmlPullParser.START_TAG) {
                        // nextText consumes the nested element through its end tag. A nested
                        // element that has its own child elements makes nextText throw, so list
                        // items must hold text only.
                        values.add(parser.nextText())
                    }
                    event = parser.next()
                }
                // An element with any nested element becomes a list, and its own text is dropped.
                // An empty element such as <X/> becomes the field "".
                if (values.isEmpty()) {
                    fields[name] = text?.trim().orEmpty()
                } else {
                    lists[name] = values
                }
            }
            // Moves past the child's end tag, or past any event that is not a start tag, before
            // the loop checks again.
            event = parser.next()
        }
    }

    // region IPEPhonebookEntry

    override fun getOrgId(): String = field("OrgId")

    /**
     * The root address of the organization's web services.
     */
    override fun getUrl(): String = field("Url")

    override fun getWebsiteName(): String = field("WebsiteName")

    override fun getOrganizationName(): String = field("Name")

    /**
     * Falls back to the organization name when BrandName is missing or empty.
     */
    override fun getMyChartBrandName(): String = field("BrandName").ifEmpty { getOrganizationName() }

    override fun getWebsiteBrandingUrl(): String = field("WebsiteBrandingUrl")

    override fun getOrgLoginLogoUrl(): String = field("LoginLogoUrl")

    override fun getDxoId(): String = field("DxoId")

    /**
     * A missing or empty element gives null rather than "", here and in the other optional
     * strings.
     */
    override fun getSupportEmailAddress(): String? = field("SupportEmail").ifEmpty { null }

    override fun getSupportPhoneNumber(): String? = field("SupportPhone").ifEmpty { null }

    override fun getDefaultLanguage(): String = field("DefaultLanguage")

    /**
     * The allowed languages, comma separated.
     */
    override fun getAllowedLanguages(): String = lists["allowedlanguages"]?.joinToString(",") ?: field("AllowedLanguages")

    override fun getFormatterLocale(): String = field("FormatterLocale")

    /**
     * Each login colour falls back to a resource: white for backgrounds and for bar buttons and
     * text, and the brand primary for bars and neutral buttons.
     */
    override fun getLoginBackgroundColor(context: Context): Int = color(context, "LoginBackgroundColor", R.color.wp_White)

    override fun getLoginActionBarColor(context: Context): Int = color(context, "LoginActionBarColor", R.color.wp_brand_primary)

    override fun getLoginActionBarButtonColor(context: Context): Int = color(context, "LoginActionBarButtonColor", R.color.wp_White)

    override fun getLoginActionBarTextColor(context: Context): Int = color(context, "LoginActionBarTextColor", R.color.wp_White)

    override fun getLoginStatusBarColor(context: Context): Int = color(context, "LoginStatusBarColor", R.color.wp_brand_primary)

    override fun getNeutralButtonColor(context: Context): Int = color(context, "NeutralButtonColor", R.color.wp_brand_primary)

    override fun getNeutralButtonTextColor(context: Context): Int = color(context, "NeutralButtonTextColor", R.color.wp_White)

    /**
     * The key is the org id followed by SAVED_USERNAME_KEY, so each organization keeps its own
     * saved username. A null username is passed straight to PreferenceStore.
     */
    override fun saveUsername(username: String?) {
        PreferenceStore.putString(getOrgId() + SAVED_USERNAME_KEY, username)
    }

    /**
     * Clears biometric data first, then passcode data, both keyed by this organization's id.
     */
    override fun removeSecondaryLogin(context: Context) {
        removeBiometricLogin(context)
        removePasscodeLogin(context)
    }

    override fun removeBiometricLogin(context: Context) {
        DeviceAuthManager.disableFingerprint(context, getOrgId())
    }

    override fun removePasscodeLogin(context: Context) {
        DeviceAuthManager.clearStoredData(context, getOrgId())
    }

    override fun getUsernameText(): String? = field("UsernameTerm").ifEmpty { null }

    override fun getPasswordText(): String? = field("PasswordTerm").ifEmpty { null }

    override fun getFaqUrl(): String? = field("FaqUrl").ifEmpty { null }

    /**
     * Username and password sign-in is allowed by default. Only a true or 1 in
     * UsernamePasswordLoginDisabled turns it off.
     */
    override fun isUsernamePasswordLoginAllowed(): Boolean = !flag("UsernamePasswordLoginDisabled")

    /**
     * Asks DeviceAuthManager by org id. Nothing about secondary login is stored on this object.
     */
    override fun hasPasscodeSetUp(): Boolean = DeviceAuthManager.hasPasscode(getOrgId())

    override fun hasBiometricsSetUp(context: Context): Boolean = DeviceAuthManager.isFingerprintEnabled(getOrgId())

    override fun isInPreferredList(): Boolean = flag("IsPreferred")

    override fun setTheme(theme: IPETheme?) {
        this.theme = theme
    }

    override fun getCentralConfig(): MyChartCentralPreloginConfig? = centralConfig

    override fun setCentralConfig(centralConfig: MyChartCentralPreloginConfig?) {
        this.centralConfig = centralConfig
    }

    /**
     * The key joins the org id, CENTRAL_USERNAME_KEY and the central DXO id. Kotlin appends a null
     * id as the text "null". A null login info stores a null username.
     */
    override fun saveCentralLoginInfo(myChartCentralDxoId: String?, centralLoginInfo: MyChartCentralLoginInfo?) {
        PreferenceStore.putString(getOrgId() + CENTRAL_USERNAME_KEY + myChartCentralDxoId, centralLoginInfo?.centralUsername)
    }

    // endregion

    // region IPEOrganization

    override fun getIdentifier(): String = getOrgId()

    /**
     * True when the organization's phonebook entry lists the feature among its SupportedFeatures.
     */
    override fun isFeatureAvailable(supportedFeature: SupportedFeature): Boolean =
        lists["supportedfeatures"]?.any { it.equals(supportedFeature.name, ignoreCase = true) } == true

    /**
     * Matches the LicensedFeatures list without regard to case. A missing list gives false.
     * getHasAcordexLicense is built on this.
     */
    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean =
        lists["licensedfeatures"]?.any { it.equals(licensedFeature, ignoreCase = true) } == true

    override fun getTheme(): IPETheme = theme ?: MyChartTheme.getInstance()

    /**
     * With no LogoUrl, it answers at once with the bundled logo and a null second argument.
     * Otherwise it hands the URL, captured now, to ImageLoader, which reports back through the
     * listener.
     */
    override fun getBrandLogo(context: Context, listener: IImageLoaderListener, useDarkLogo: Boolean) {
        val url = getLogoUrl()
        if (url.isEmpty()) {
            listener.onImageLoaded(BitmapDrawable(context.resources, getBrandLogo(context, useDarkLogo)), null)
        } else {
            ImageLoader.loadImage(context, ICacheableImageDataSource { url }, listener)
        }
    }

    /**
     * The header is always the light logo.
     */
    override fun getBrandHeader(context: Context, listener: IImageLoaderListener) {
        getBrandLogo(context, listener, false)
    }

    override fun getBaseImageUrlPath(): String = field("BaseImageUrl")

    override fun getHasAcordexLicense(): Boolean = isLicensedFeatureEnabled("ACORDEX")

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString): String =
        getCustomString(context, customString, emptyMap())

    /**
     * The organization's text for the string, with each @Name@ replaced by its parameter.
     */
    override fun getCustomString(
        context: Context,
        customString: IPEOrganization.OrganizationCustomString,
        parameters: Map<String, String>
    ): String {
        // The enum name loses its underscores, then field() lowercases it, so LOGIN_HEADER looks
        // up "loginheader". Each parameter replaces every @Name@. For example, "You have @Count@
        // items" with Count → "3" gives "You have 3 items". A missing string gives "".
        var text = field(customString.name.replace("_", ""))
        for ((name, value) in parameters) {
            text = text.replace("@$name@", value)
        }
        return text
    }

    /**
     * Returns a new list, so callers that change it do not change this entry. It is empty when
     * AllowedHosts is missing.
     */
    override fun getOrganizationAllowedHosts(): ArrayList<String> = ArrayList(lists["allowedhosts"].orEmpty())

    override fun shouldSuppressHomepageOnboarding(context: Context): Boolean = flag("SuppressHomepageOnboarding")

    // endregion

    /**
     * The organization search matches its names and the phonebook's keywords for it.
     */
    override val searchTerms: List<String>
        get() = listOf(getOrganizationName(), getMyChartBrandName(), getWebsiteName()).filter { it.isNotEmpty() }.distinct() +
            lists["keywords"].orEmpty()

    fun getCountryCode(): String = field("CountryCode")

    /**
     * States the organization is listed under. visibleOrganizations matches the selected state
     * against these.
     */
    fun getStates(): List<String> = lists["states"].orEmpty()

    fun getLogoUrl(): String = field("LogoUrl")

    fun getLoginUrl(): String? = field("LoginUrl").ifEmpty { null }

    /**
     * Signup, password recovery and username recovery pages all go through pageUrl.
     */
    fun getSignupUrl(): String = pageUrl("SignupUrl")

    fun getPasswordRecoveryUrl(): String = pageUrl("PasswordRecoveryUrl")

    fun getUsernameRecoveryUrl(): String = pageUrl("UsernameRecoveryUrl")

    /**
     * A web page's address from the phonebook; one given relative to the organization's address
     * ([getUrl]) is made absolute against it.
     */
    private fun pageUrl(name: String): String {
        val page = field(name)
        // Empty pages, absolute addresses and any page of an organization without a Url come back
        // unchanged.
        if (page.isEmpty() || page.contains("://") || getUrl().isEmpty()) {
            return page
        }
        return runCatching { java.net.URI(getUrl()).resolve(page).toString() }.getOrDefault(page)
    }

    /**
     * The organization's own word for "password", or the app's.
     */
    fun getPasswordTerm(context: Context): String = field("PasswordTerm").ifEmpty { context.getString(R.string.wp_generic_password) }

    fun getUsernameTerm(context: Context): String = field("UsernameTerm").ifEmpty { context.getString(R.string.wp_generic_username) }

    /**
     * This flag and the ones below read false when their element is missing.
     */
    fun isHidden(): Boolean = flag("IsHidden")

    fun isSecondary(): Boolean = flag("IsSecondary")

    fun isDemoServer(): Boolean = flag("IsDemo")

    fun isAppReviewDisabled(): Boolean = flag("AppReviewDisabled")

    fun isBluetoothBeaconsEnabled(): Boolean = flag("BluetoothBeaconsEnabled")

    fun isBluetoothArrivalEnabled(): Boolean = flag("BluetoothArrivalEnabled")

    /**
     * Turns this entry into the demo copy of its organization: listed, and marked as demo.
     */
    fun resetForDemo() {
        // Writes the lowercase keys that parseXml uses, so isHidden turns false and isDemoServer
        // turns true. The change is kept in this object and in any Parcel written from it.
        fields["ishidden"] = "false"
        fields["isdemo"] = "true"
    }

    /**
     * The app's bundled logo (the organization's logo comes from [getLogoUrl]).
     */
    fun getBrandLogo(context: Context, useDarkLogo: Boolean): Bitmap =
        ContextCompat.getDrawable(context, R.drawable.wp_brand_logo)!!.toBitmap()

    /**
     * Uses the theme when it is a BrandedColorProvider, and otherwise makes a new default provider
     * on each call.
     */
    fun getBrandedColorProvider(): BrandedColorProvider = theme as? BrandedColorProvider ?: BrandedColorProvider()

    fun getCustomFeatureMap(): Map<String, Any?> = customFeatureMap

    fun setCustomFeatureMap(map: Map<String, Any?>) {
        customFeatureMap = map
    }

    // region Locales

    fun hasLocaleSettings(): Boolean = getDefaultLanguage().isNotEmpty() || getAllowedLanguages().isNotEmpty()

    /**
     * The first call builds the settings from the app context, a reader over this entry and the
     * device's locale settings, then caches them in localeSettings.
     */
    fun getLocaleSettings(): LocaleSettings {
        return localeSettings ?: LocaleSettings(
            MyChartManager.requireContext(),
            PhonebookLocaleSourceReader(this),
            AndroidDeviceLocaleSettings()
        ).also { localeSettings = it }
    }

    val currentLocale: PELocale
        get() = getLocaleSettings().currentLocale

    fun getDefaultLocale(): PELocale = getLocaleSettings().defaultLocale

    fun getAllowedLocales(context: Context): List<PELocale> = getLocaleSettings().getAllowedLocales(context)

    fun matchDeviceLocales(context: Context, deviceLocales: List<PELocale>): PELocale =
        getLocaleSettings().match(context, deviceLocales)

    /**
     * The locale the server formats in, when the phonebook names one.
     */
    fun getServerLocale(): PELocale? = field("ServerLocale").ifEmpty { null }?.let { PELocale.fromString(it) }

    /**
     * Null when FormatterLocale is missing. Otherwise it parses the text with PELocale.fromString.
     */
    fun getPreferredFormatterLocale(): PELocale? = getFormatterLocale().ifEmpty { null }?.let { PELocale.fromString(it) }

    /**
     * For a branded app, the default locale the app is built for.
     */
    fun getBrandedDefaultLocale(context: Context): String = context.getString(R.string.Branding_DefaultLocale)

    /**
     * Comes from branding resources and does not depend on this entry's fields.
     */
    fun getBrandedAllowedLocales(context: Context): List<String> = context.resources.getStringArray(R.array.Branding_AllowedLocales).toList()

    // endregion

    override fun equals(other: Any?): Boolean = other is WebServer && other.getOrgId() == getOrgId()

    /**
     * Matches equals: only the org id counts. Two entries for the same organization with different
     * fields are therefore equal and hash alike in sets and maps.
     */
    override fun hashCode(): Int = getOrgId().hashCode()

    /**
     * Gives the organization name, or "" when it is missing.
     */
    override fun toString(): String = getOrganizationName()

    // region Parcelable

    override fun describeContents(): Int = 0

    /**
     * Writes the number of fields and then name and value pairs, followed by the number of lists
     * and then name and list pairs. createFromParcel must read them back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fields.size)
        for ((name, value) in fields) {
            dest.writeString(name)
            dest.writeString(value)
        }
        dest.writeInt(lists.size)
        for ((name, values) in lists) {
            dest.writeString(name)
            dest.writeStringList(values)
        }
    }

    // endregion

    companion object {
        /**
         * Appended after the org id to form the per-organization saved-username key.
         */
        private const val SAVED_USERNAME_KEY = "#WebServer#username"
        /**
         * Sits between the org id and the central DXO id in the central username key.
         */
        private const val CENTRAL_USERNAME_KEY = "#WebServer#central_username#"

        /**
         * The organization the user picked (or signed in to); null before one is picked.
         */
        @JvmField
        var currentServer: WebServer? = null

        /**
         * The same organization as [currentServer], under the name some screens read it by.
         */
        @JvmField
        var current: WebServer? = null

        /**
         * The same organization as [currentServer], under the name Java screens read it by.
         */
        @JvmField
        var currentWebServer: WebServer? = null

        /** The same organization as [currentServer], as the account settings read it. */
        @JvmStatic
        val instance: WebServer?
            get() = currentServer

        /**
         * The theme that locally stored images (such as people's photos) are kept under.
         */
        /**
         * The current organization ([currentServer]), under the names some screens read it by.
         */
        @JvmStatic
        fun getActiveServer(): WebServer? = currentServer

        /**
         * checkNotNull throws IllegalStateException when no organization has been selected.
         */
        @JvmStatic
        fun getCurrentServer(): WebServer = checkNotNull(currentServer)

        @JvmStatic
        val selectedServer: WebServer?
            get() = currentServer

        /**
         * The theme of the current organization.
         */
        @JvmStatic
        fun getActiveTheme(): IPETheme? = currentServer?.getTheme()

        /**
         * Gives the same theme as getActiveTheme, or null when no organization is selected.
         */
        @JvmStatic
        fun getLocalImageContext(): IPETheme? = currentServer?.getTheme()

        @JvmField
        val CREATOR: Parcelable.Creator<WebServer> = object : Parcelable.Creator<WebServer> {
            // Reads in writeToParcel's order, and null strings become "". Each list is read into a
            // new ArrayList.
            override fun createFromParcel(source: Parcel): WebServer {
                val server = WebServer()
                // Kotlin evaluates the key before the value, so the name is read first and then
                // its value, matching the order they were written.
                repeat(source.readInt()) { server.fields[source.readString().orEmpty()] = source.readString().orEmpty() }
                repeat(source.readInt()) {
                    val name = source.readString().orEmpty()
                    server.lists[name] = ArrayList<String>().also { source.readStringList(it) }
                }
                return server
            }

            override fun newArray(size: Int): Array<WebServer?> = arrayOfNulls(size)
        }

        /**
         * Makes the server the current one, and points the web services at it.
         */
        @JvmStatic
        fun selectServer(server: WebServer?) {
            // All three static slots and the Interconnect URL change together, so every name gives
            // the same server. Passing null clears the slots and hands a null URL to the provider.
            currentServer = server
            current = server
            currentWebServer = server
            UrlProvider.getInstance().setUrlString(UrlType.Interconnect, server?.getUrl())
        }

        /**
         * For a branded app, the phonebook entry of the organization the app is built for.
         */
        @JvmStatic
        fun getDefaultServer(): WebServer? {
            // Null when there is no application context or the app is not branded.
            val context = MyChartManager.applicationContext ?: return null
            return if (MyChartManager.isBrandedApp()) getBrandedServer(context) else null
        }

        @JvmStatic
        fun getBrandedServer(context: Context): WebServer? {
            // Finds the branding resource's org id in the cached phonebook. The result is null
            // when no phonebook is cached or no entry has that id.
            val orgId = context.getString(R.string.Branding_OrganizationID)
            return PhonebookManager.getCachedPhonebook()?.items?.firstOrNull { it.getOrgId() == orgId }
        }

        /**
         * The current organization, when there is one.
         */
        @JvmStatic
        fun fromContext(context: Context?): WebServer? = currentServer

        /**
         * A custom phonebook when the testing settings name one.
         */
        @JvmStatic
        fun getServerType(): CustomServerType =
            if (PreferenceStore.getString(MyChartManager.sPrefKeyCustomServerUrl).isNullOrBlank()) CustomServerType.NONE
            else CustomServerType.CUSTOM_SERVER_PHONEBOOK
    }
}
