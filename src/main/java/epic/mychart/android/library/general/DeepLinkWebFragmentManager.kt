/*
 * Carries an optional deep link into a web view fragment manager, dropping links that fail
 * validation and saving the url in the inherited argument bundle so that setArgs can rebuild the
 * link later. The feature named by the link decides whether the H2G launch context is supported
 * and whether it is launched locally.
 */
package epic.mychart.android.library.general

import android.os.Bundle

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

class DeepLinkWebFragmentManager(deepLink: MyChartDeepLink?) : MyChartWebViewFragmentManager() {

    companion object {
        /**
         * The key under which the deep link url is stored in the fragment arguments
         */
        private const val DEEP_LINK_URL_KEY: String = "KEY_DEEPLINK_URL"
    }

    private var deepLink: MyChartDeepLink?

    private val unsupportedH2GActivities = listOf(
        MyChartActivityIdentifiers.ACCOUNT_DEACTIVATION,
        MyChartActivityIdentifiers.DOCUMENT_HUB
    )

    private val localContextActivities = listOf(
            MyChartActivityIdentifiers.IMPLANTS
    )

    constructor(deepLinkUrl: String) : this(MyChartDeepLink(deepLinkUrl))

    constructor() : this("")

    init {
        this.deepLink = deepLink
        // An invalid link becomes null, so both overrides below fall back to their default
        // answers.
        if (deepLink != null && !deepLink.isValidDeepLink()) {
            this.deepLink = null
        }
        args.putString(DEEP_LINK_URL_KEY, this.deepLink?.url)
    }

    override fun launchesH2GContextLocally(): Boolean {
        deepLink?.let {
            MyChartActivityIdentifiers.fromFeature(it.getFeatureString())?.let { activity ->
                return localContextActivities.contains(activity)
            }
        }

        return super.launchesH2GContextLocally()
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        // Only a bundle holding the url key replaces the current link; otherwise the link from
        // construction stays.
        args?.getString(DEEP_LINK_URL_KEY)?.let {
            deepLink = MyChartDeepLink(it)
        }
    }

    override fun supportsH2GLaunchContext(): Boolean {
        deepLink?.let {
            // A link whose feature maps to no identifier, or no link at all, counts as supported.
            MyChartActivityIdentifiers.fromFeature(it.getFeatureString())?.let { activity ->
                return activity !in unsupportedH2GActivities
            }
        }
        return true
    }
}
