/*
 * Wraps a deep-link URL together with a parameter map and a set of launch options, and derives
 * routing data from the URL: the feature string, whether the link is valid, and a case-insensitive
 * map of query parameters. The feature string is parsed once and cached on first use, and the
 * parameter map is cached the same way when read through the getters. Both read the current url,
 * so their results depend on when they are first called. Values stored in params, such as remote
 * organization data or identifiers, take precedence over the same values parsed from the URL.
 * Factory methods convert IDeepLink and IWPDeepLink instances into this type.
 */
package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.model.IOrganizationInfo
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.WPAPIDeepLinkOption
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.StringUtil
import epic.mychart.android.library.webapp.Parameter
import java.io.Serializable
import java.util.EnumMap
import java.util.HashSet
import java.util.Locale
import java.util.TreeMap

/**
 * The url is mutable through addQueryParam, and it takes part in equals and hashCode, so a link's
 * hash changes if its url is changed after it has been placed in a hashed collection.
 */
class MyChartDeepLink(
    override var url: String = "",
    override var params: MutableMap<DeepLinkParam, Any> = EnumMap(DeepLinkParam::class.java),
    // Exposed to Java as getLaunchOptions() so it does not clash with IWPDeepLink.getOptions()
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getLaunchOptions")
    override var options: Set<DeepLinkOption> = HashSet()
) : IWPDeepLink, IDeepLink, Serializable {

    companion object Factory {
        @JvmStatic
        @Suppress("SENSELESS_COMPARISON")
        fun fromDeepLinkOrNull(iDeepLink: IDeepLink?): MyChartDeepLink? {
            // A null input gives a null result; any other input is converted by fromDeepLink.
            if (iDeepLink == null) { return null }
            return fromDeepLink(iDeepLink)
        }

        fun fromDeepLink(deepLink: IDeepLink): MyChartDeepLink {
            return MyChartDeepLink(deepLink)
        }

        @JvmStatic
        @Suppress("SENSELESS_COMPARISON")
        fun fromWPDeepLinkOrNull(wpDeepLink: IWPDeepLink?): MyChartDeepLink? {
            if (wpDeepLink == null) { return null }
            return fromWPDeepLink(wpDeepLink)
        }

        /**
         * A link that is already an IDeepLink keeps its params and options. Any other IWPDeepLink
         * keeps only its url and its options, and starts with an empty params map.
         */
        fun fromWPDeepLink(deepLink: IWPDeepLink): MyChartDeepLink{
            if(deepLink is IDeepLink) {
                return fromDeepLink(deepLink)
            } else {
                var deepLinkOptions: HashSet<DeepLinkOption> = HashSet()

                for(option in deepLink.getOptions()){
                    // Options are matched by enum constant name, and valueOf throws
                    // IllegalArgumentException if a WP option has no DeepLinkOption of the same
                    // name.
                    deepLinkOptions.add(DeepLinkOption.valueOf(option.name))
                }
                
                return MyChartDeepLink(deepLink.url, EnumMap(DeepLinkParam::class.java), deepLinkOptions)
            }
        }

        /**
         * A null url becomes an empty string, and a non-null url is trimmed. Null params and
         * options become new empty collections.
         */
        fun create(url: String?, params: MutableMap<DeepLinkParam, Any>?, options: Set<DeepLinkOption>?) : MyChartDeepLink {
            return MyChartDeepLink(
                url?.trim() ?: "",
                params ?: EnumMap(DeepLinkParam::class.java),
                options ?: HashSet()
            )
        }
    }

    private val lazyParamMap: Lazy<Map<String, String>> = lazy { buildParamMap() }
    private val lazyFeatureString: Lazy<String> = lazy { parseFeatureString() }
    /**
     * The domain list is read once, when the link is constructed, and is then used by
     * isUniversalLink.
     */
    private val universalLinkDomains = MyChartManager.getUniversalLinkDomains()

    constructor(url: String?) : this(url?.trim() ?: "", EnumMap(DeepLinkParam::class.java), HashSet()) {
    }

    /**
     * The new link holds the same params map and options set objects as the source link, not
     * copies of them.
     */
    constructor(deepLink: IDeepLink) : this(deepLink.url.trim(), deepLink.params, deepLink.options) {
    }

    private fun getParamMap(): Map<String, String> = lazyParamMap.value

    fun getFeatureString(): String = lazyFeatureString.value

    /**
     * Only SwitchPersonContext has a WP equivalent, so any other option is left out of the
     * returned set.
     */
    override fun getOptions() : Set<WPAPIDeepLinkOption> {
        val wpOptions = HashSet<WPAPIDeepLinkOption>()
        for (option in options) {
            when (option) {
                DeepLinkOption.SwitchPersonContext -> wpOptions.add(WPAPIDeepLinkOption.SwitchPersonContext)
                else -> {}
            }
        }
        return wpOptions
    }

    /**
     * The lookup has two steps. It first finds the person in the session's person list whose
     * identifier equals the wprid, then returns the profile from ProfileSource with that same
     * identifier. It returns null if either step finds no match.
     */
    override fun getPerson(): IWPPerson? {
        val wprid = getWprId()
        if (wprid == null) {
            return null
        } else {
            var person : IPEPerson? = null
            val userContext = MyChartSession.userContext
            val personList = userContext?.getPersonList()
            if (userContext != null && personList != null) {
                // Returns null when there is no user context, or no person with a matching
                // identifier among the user's patient profiles.
                person = personList.firstOrNull { it.getIdentifier() == wprid }
            }
            val identifier = person?.getIdentifier() ?: return null
            return ProfileSource.getAll().firstOrNull { it.getIdentifier() == identifier }
        }
    }

    override fun getApiActivity() : WPAPIActivityIdentifier {
        return DeepLinkRouter.apiActivityFor(this)
    }

    override fun setExternalOrgInfo(externalOrgInfo: IOrganizationInfo?) {
        // Org data is stored only for a non-null, external organization with a non-blank ID. A
        // missing name or logo URL is stored as an empty string.
        if (externalOrgInfo != null &&
            !StringUtil.isBlank(externalOrgInfo.getOrganizationID()) &&
            externalOrgInfo.isExternal()) {
            params.put(DeepLinkParam.RemoteOrgId, externalOrgInfo.getOrganizationID())
            params.put(DeepLinkParam.RemoteOrgName, externalOrgInfo.getOrganizationName() ?: "")
            params.put(DeepLinkParam.RemoteOrgImageUrl, externalOrgInfo.getLogoUrl() ?: "")
        }
    }

    /**
     * This method calls buildParamMap directly instead of using the cached map, so the result
     * reflects the url as it is now. Entries come out in case-insensitive key order.
     */
    fun getParameterList(): ArrayList<Parameter> {
        val params: ArrayList<Parameter> = ArrayList()

        if (isValidDeepLink()) {
            val paramMap = buildParamMap()
            for (key in paramMap.keys) {
                val value = paramMap[key]
                params.add(Parameter(key, value))
            }
        }
        return params
    }

    fun withoutScheme(): MyChartDeepLink {
        val newDeepLink = MyChartDeepLink(url, params, options)
        val index = url.indexOf("://")

        if (index == -1) {
            return newDeepLink
        }

        newDeepLink.url = url.substring(index + "://".length)
        return newDeepLink
    }

    override fun copyWithNewUrl(url: String): IDeepLink {
        return MyChartDeepLink(url, params, options)
    }

    fun isValidDeepLink(): Boolean {
        // A push-notification link with a blank id is invalid. If the id is set but the url is
        // blank, the link is valid only when extra data is to be fetched from the server and a
        // loader is present.
        val context = params[DeepLinkParam.Context] as? DeepLinkContext
        if (context is DeepLinkContext.PushNotification) {
            if (StringUtil.isBlank(context.id)) {
                return false
            } else if (StringUtil.isBlank(url)) {
                val loader = params[DeepLinkParam.DataLoader]
                return (options.contains(DeepLinkOption.RetrieveExtraDataFromServer) && loader is IDeepLinkLoader)
            }
        }

        val ampersandIndex = url.indexOf("&")
        val qMarkIndex = url.indexOf("?")
        if (ampersandIndex > -1 && (qMarkIndex < 0 || qMarkIndex > ampersandIndex)) {
            return false
        }

        // A valid link needs a scheme, must not be a plain web URL, and must have a non-blank
        // feature string.
        return url.indexOf("://") > -1
                && !url.startsWith("http://")
                && !url.startsWith("https://")
                && !StringUtil.isBlank(getFeatureString())
    }

    fun buildParamMap() : Map<String, String> {
        // The map's key comparison ignores case, so later lookups such as "wprid" also match
        // "WPRID" or "WprId".
        val paramMap: MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
        if (isValidDeepLink()) {
            val parameters = DeepLinkRouter.buildParameters(this)
            for (parameter in parameters) {
                // The two org keys are written with fixed casing. The '+' characters in
                // remoteOrgName are turned into spaces.
                if ("h2g_org_id".equals(parameter.name, true)) {
                    paramMap["h2g_org_id"] = parameter.value
                } else if ("remoteOrgName".equals(parameter.name, true)) {
                    paramMap["remoteOrgName"] = parameter.value.replace("+", " ")
                } else {
                    paramMap[parameter.name] = parameter.value
                }
            }

            // Org values stored in params override any values of the same name that were parsed
            // from the URL.
            val orgInfo = params[DeepLinkParam.RemoteOrgId] as? String
            if (orgInfo != null) {
                paramMap["h2g_org_id"] = orgInfo
            }

            val orgName = params[DeepLinkParam.RemoteOrgName] as? String
            if (orgName != null) {
                paramMap["remoteOrgName"] = orgName
            }

            val orgImage = params[DeepLinkParam.RemoteOrgImageUrl] as? String
            if (orgImage != null) {
                paramMap["remoteOrgLogoUrl"] = orgImage
            }

            val featureType = StringUtil.toLowerCase(getFeatureString())

            if (featureType.startsWith("url")) {
                val lowerCaseUrl = StringUtil.toLowerCase(url)

                if (lowerCaseUrl.contains("url=")) {
                    val endIndex = url.indexOf("url=", ignoreCase = true) + 4
                    val genericUrl = url.substring(endIndex)
                    paramMap["url"] = genericUrl
                }
            }
        }

        return paramMap
    }

    fun isUniversalLink(): Boolean {
        for (domain in universalLinkDomains) {
            if (WebUtil.doesURLStringContainHost(url, domain)) {
                return true
            }
        }
        return false
    }

    fun isFeatureAndCodeModuleLink(): Boolean {
        // This returns false when the guard check on the FromFeatureAndCodeModule option yields a
        // non-null value. Otherwise, only the two external feature types give true.
        if (guard(options.contains(DeepLinkOption.FromFeatureAndCodeModule)) != null) {
            return false
        }

        return when (getFeatureType()) {
            BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, BaseFeatureType.OPEN_URL -> true
            else -> false
        }
    }

    fun isExternalDeepLink(): Boolean {
        // This follows the same pattern as isFeatureAndCodeModuleLink, but is keyed on the
        // ExternalDeepLink option.
        if (guard(options.contains(DeepLinkOption.ExternalDeepLink)) != null) {
            return false
        }

        return when (getFeatureType()) {
            BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, BaseFeatureType.OPEN_URL -> true
            else -> false
        }
    }

    private fun parseFeatureString(): String {
        val lowercaseUrl = withoutScheme().url.lowercase(Locale.US)
        var result = lowercaseUrl.split("\\?".toRegex())[0]
        result = result.split("\\[".toRegex())[0]

        // Special handling for org select
        if (result.startsWith("${DeepLinkFeatureIdentifier.ORG_SELECT.featureString}/")) {
            return DeepLinkFeatureIdentifier.ORG_SELECT.featureString
        }

        val bracketIndex = result.indexOf('[')
        if (bracketIndex != -1) {
            result = result.substring(0, bracketIndex)
        }

        // Leading and trailing slashes and spaces are removed.
        return result.trim( '/', ' ')
    }

    /**
     * A String stored under WprId takes precedence over the query value. Because the parameter map
     * is cached after its first read, later url changes do not affect the fallback.
     */
    fun getWprId(): String? = params[DeepLinkParam.WprId] as? String ?: getParamMap()["wprid"]

    fun getContext(): DeepLinkContext? = params[DeepLinkParam.Context] as? DeepLinkContext

    fun getWebsiteName(): String? {
        return (getContext() as? DeepLinkContext.PushNotification)?.websiteName
    }

    fun getEncryptedAccountId() = params[DeepLinkParam.EncryptedAccountId] as? String ?: getParamMap()["eAccountId"]

    fun getOrgId() = params[DeepLinkParam.OrgId] as? String ?: getParamMap()["orgid"]

    fun getFeatureType() = DeepLinkRouter.featureTypeFor(this)

    fun isSameUrl(rhs: String, ignoreScheme: Boolean) : Boolean {
        return StringUtils.schemeInsensitiveCompare(url, rhs, ignoreScheme)
    }

    /**
     * Existing values for the same key are replaced by default.
     */
    fun addQueryParam(key: String?, value: String?) : MyChartDeepLink {
        return addQueryParam(key, value, true)
    }

    /**
     * This changes this link's url in place and returns the same instance. A blank key or value
     * leaves the url unchanged.
     */
    fun addQueryParam(key: String?, value: String?, replaceExisting: Boolean) : MyChartDeepLink {
        if (!StringUtil.isBlank(key) && !StringUtil.isBlank(value)) {
            url = WebUtil.addQueryParamToUrl(url, key, value, replaceExisting)
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MyChartDeepLink) {
            return false
        }

        if (url != other.url) return false
        if (params != other.params) return false
        if (options != other.options) return false

        return true
    }

    /**
     * The hash is built from the same three fields that equals compares, so equal links give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + params.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeepLink(url=$url, params=$params, options=$options)"
    }
}
