package com.brivitra.patientengagement.core.component

import java.io.Serializable
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEPerson

/**
 * An [IComponentAPI] that builds deep links and opens the features they lead to.
 */
interface IDeepLinkComponentAPI : IComponentAPI {
    fun constructDeepLinkFromString(deepLinkString: String): IDeepLink

    fun constructDeepLinkFromUri(uri: Uri): IDeepLink

    /**
     * Builds an epichttp:// link to a feature.
     */
    fun constructEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: Map<String, String>?): IDeepLink

    fun constructEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: Map<String, String>?, strip: Boolean): IDeepLink

    /**
     * Opens the feature the link leads to.
     * @return true if the link was handled
     */
    fun execute(context: Context, url: String?): Boolean

    fun execute(context: Context, url: String?, params: Map<DeepLinkParam, Serializable>): Boolean

    fun execute(context: Context, url: String?, options: Set<DeepLinkOption>): Boolean

    fun execute(context: Context, url: String?, params: Map<DeepLinkParam, Serializable>, options: Set<DeepLinkOption>): Boolean

    fun execute(context: Context, deepLink: IDeepLink?): Boolean

    fun execute(context: Context, deepLink: IDeepLink?, requestCode: Int?, fragment: Fragment?): Boolean

    /**
     * @return the link that waits for the sign-in to finish, if any
     */
    fun getDeepLinkPendedForLogin(): IDeepLink?

    fun clearDeepLinkPendedForLogin()

    fun makeIntentForActivity(deepLink: String, context: Context): Intent

    /**
     * @return whether the person may open the feature the link leads to
     */
    fun accessResultFor(deepLink: String, person: IPEPerson): ComponentAccessResult
}
