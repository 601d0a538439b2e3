package com.brivitra.patientengagement.core.deeplink

import com.brivitra.patientengagement.core.model.IOrganizationInfo

/**
 * A link into a feature of the app: its URL, its parameters and how to launch it.
 */
interface IDeepLink {
    var url: String

    var params: MutableMap<DeepLinkParam, Any>

    // Java sees getLaunchOptions(), which leaves getOptions() to the library's public deep link
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getLaunchOptions")
    var options: Set<DeepLinkOption>

    /**
     * Records the organization the link comes from, when it is not the signed-in one.
     */
    fun setExternalOrgInfo(externalOrgInfo: IOrganizationInfo?)

    /**
     * @return a link with the same parameters and options that goes to another URL
     */
    fun copyWithNewUrl(url: String): IDeepLink
}
