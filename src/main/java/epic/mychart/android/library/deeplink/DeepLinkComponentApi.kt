package epic.mychart.android.library.deeplink

import java.io.Serializable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.utilities.StringUtil
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet

/**
 * This class is final and cannot be overridden.
 */
class DeepLinkComponentApi: IDeepLinkComponentAPI {

    //region IDeepLinkComponentAPI
    /**
     * Takes in a string and converts it to a IDeepLink object
     *
     * @param deepLinkString String of text which should be interpreted as a deep link
     *
     * @return An object which can be passed into execute(context, deeplink)
     */
    override fun constructDeepLinkFromString(deepLinkString: String): IDeepLink {
        return MyChartDeepLink(deepLinkString)
    }

    /**
     * Takes in a uri and converts it to a IDeepLink object
     *
     * @param uri Uri of text which should be interpreted as a deep link
     *
     * @return An object which can be passed into execute(context, deeplink)
     */
    override fun constructDeepLinkFromUri(uri: Uri): IDeepLink {
        // The URI is turned into its string form, so both construct methods build MyChartDeepLink
        // the same way.
        return MyChartDeepLink(uri.toString())
    }

    /**
     * Constructs an epichttp:// deep link to a feature across all workflows.
     *
     * @param feature Feature identifier for the feature linked to.
     *
     *
     * @return A IDeepLink for use in all workflows
     */
    override fun constructEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: Map<String, String>?): IDeepLink {
        // This overload always strips, passing true for strip.
        return createEpicHttpDeepLink(feature, params, true)
    }

    override fun constructEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: Map<String, String>?, strip: Boolean): IDeepLink {
        return createEpicHttpDeepLink(feature, params, strip)
    }

    fun createEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: Map<String, String>?, strip: Boolean): IDeepLink {
        val deepLinkUrl = DeepLinkManager.buildUrl("epichttp://", feature, params, strip)
        return MyChartDeepLink(deepLinkUrl)
    }

    /**
     * Executes the provided deep link url
     *
     * @param context Context to be used for launching the deep link method
     * @param url URL String for the deep link method
     *
     * @return Returns true if the deep link was handled successfully
     */
    override fun execute(context: Context, url: String?): Boolean {
        // Overloads without params pass an empty EnumMap, and those without options pass an empty
        // HashSet, so executeDeepLink never receives null collections. None of these forms passes
        // a request code or fragment.
        return executeDeepLink(context, url, EnumMap<DeepLinkParam, Any>(DeepLinkParam::class.java), HashSet<DeepLinkOption>(), null, null)
    }

    /**
     * Executes the provided deep link url with the specified context, url, and params
     *
     * @param context Context to be used for launching the deep link method
     * @param url URL String for the deep link method
     * @param params Extra params set that should be processed.
     *
     * @return Returns true if the deep link was handled successfully
     */
    override fun execute(context: Context, url: String?, params: Map<DeepLinkParam, Serializable>): Boolean {
        return executeDeepLink(context, url, params, HashSet<DeepLinkOption>(), null, null)
    }

    /**
     * Executes the provided deep link url with the specified context, url, and options
     *
     * @param context Context to be used for launching the deep link method
     * @param url URL String for the deep link method
     * @param options Set of DeepLinkOptions which modify the behavior of the deep link execution
     *
     * @return Returns true if the deep link was handled successfully
     */
    override fun execute(context: Context, url: String?, options: Set<DeepLinkOption>): Boolean {
        return executeDeepLink(context, url, EnumMap<DeepLinkParam, Any>(DeepLinkParam::class.java), options, null, null)
    }

    /**
     * Executes the provided deep link url with the specified context, url, and options
     *
     * @param context Context to be used for launching the deep link method
     * @param url URL String for the deep link method
     * @param params Extra params set that should be processed.
     * @param options Set of DeepLinkOptions which modify the behavior of the deep link execution
     *
     * @return Returns true if the deep link was handled successfully
     */
    override fun execute(context: Context, url: String?, params: Map<DeepLinkParam, Serializable>, options: Set<DeepLinkOption>): Boolean {
        return executeDeepLink(context, url, params, options,null, null)
    }

    /**
     * Executes a provided deep link object
     *
     * @param context Context to be used for launching the deep link method
     * @param deepLink IDeepLink object describing the deep link workflow
     *
     * @return Returns true if the deep link was handled successfully
     */
    override fun execute(context: Context, deepLink: IDeepLink?): Boolean {
        // A null deep link is still executed, with a null url and empty params and options, so the
        // failure is reported through the same path as any other.
        val url = deepLink?.url
        val params = deepLink?.params ?: EnumMap<DeepLinkParam, Any>(DeepLinkParam::class.java)
        var options = deepLink?.options ?: HashSet<DeepLinkOption>()
        return executeDeepLink(context, url, params, options, null, null)
    }

    /**
     * Executes the deep link using the provided context, request code, and deep link.
     * This can be used to launch an activity for a deep link and catch the result in an activity or fragment.
     *
     * @param  context     The context of the initialization of the deep link (Activity).
     * @param  deepLink    An object representing the content intended by this deep link.
     * @param  requestCode The request code to match the response to.
     * @param  fragment    The fragment to receive ActivityResult callbacks.
     *
     * @return A value indicating whether the execution was successful
     */
    override fun execute(context: Context, deepLink: IDeepLink?, requestCode: Int?, fragment: Fragment?): Boolean {
        // Same null handling as the two-argument form, but the request code and fragment are
        // forwarded so the launched activity's result can come back to the caller.
        val url = deepLink?.url
        val params = deepLink?.params ?: EnumMap<DeepLinkParam, Any>(DeepLinkParam::class.java)
        val options = deepLink?.options ?: HashSet<DeepLinkOption>()
        return executeDeepLink(context, url, params, options, requestCode, fragment)
    }

    /**
     * Returns the deep link that is pending processing for a user login, or null if there is none.
     */
    override fun getDeepLinkPendedForLogin(): IDeepLink? {
        return DeepLinkManager.deepLinkPendedForLogin
    }

    /**
     * Clears the deep link pending for login
     */
    override fun clearDeepLinkPendedForLogin() {
        // Clearing only drops the stored link and launches nothing.
        DeepLinkManager.deepLinkPendedForLogin = null
    }

    /**
     * Generates an intent which can be used to start an instance of the activity to be launched by this
     * DeepLink
     *
     * @param deepLink Url for the deep link method
     * @param context Context to be used for launching the deep link method
     *
     * @return Returns an intent for the activity of the deep link method
     */
    override fun makeIntentForActivity(deepLink: String, context: Context): Intent {
        return DeepLinkManager.makeIntent(deepLink, context)
    }

    /**
     * Check a given person has access to an epichttp:// deep link.
     * @param deepLink The deep link URL to check.
     * @param person The person needing access
     * @return ComponentAccessResult indicating what access the given person has to this deep link.
     */
    override fun accessResultFor(deepLink: String, person: IPEPerson): ComponentAccessResult {
        // When no session matches the person's identifier, the link is not checked at all and
        // NOT_AUTHENTICATED is returned.
        val session = MyChartSession.findPerson(person.getIdentifier())
        session?.let {
            return DeepLinkManager.checkAccess(deepLink, it).componentValue()
        }
        return ComponentAccessResult.NOT_AUTHENTICATED
    }

    //endregion


    // region Private

    private fun executeDeepLink(context: Context, url: String?, params: Map<DeepLinkParam, Any>, options: Set<DeepLinkOption>, requestCode: Int?, fragment: Fragment?): Boolean {
        // All public execute overloads funnel through here, so failure alerts are shown in one
        // place.
        val executionResult = DeepLinkManager.execute(context, url, params, options, requestCode, fragment)
        if (executionResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            val errorMessage = executionResult.getErrorMessage(context)
            // The alert is shown only when there is a message to show and the context is a live
            // Activity. A dialog needs an Activity window, and a destroyed Activity cannot host
            // one. In every other case the failure is reported only through the false return.
            if (!StringUtil.isNullOrEmpty(errorMessage) && context is Activity && !context.isDestroyed) {
                AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.wp_generic_failure_title),
                    errorMessage
                )
            }
        }
        // Any result other than ExecuteSuccess counts as failure, even when no alert was shown.
        return executionResult == WPAPIDeepLinkExecuteResult.ExecuteSuccess
    }
    // endregion
}
