/*
 * Getters for the login host application and the deep link and MyChartRef component APIs. Each is
 * looked up again on every read, so a component registered later is found, and each may be null.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/** The application hosting the login, when it has registered itself. */
internal val authHostingApi: IAuthenticationComponentHostingApplication?
    get() = IAuthenticationComponentHostingApplication.getInstance()

/**
 * Looked up by key and interface type through ComponentAPIProvider.
 */
internal val deepLinkManager: IDeepLinkComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)

/**
 * Also backs getMyChartRefApi in AuthHostingApi.kt, under the MyChartRef key.
 */
internal val myChartRefApi: IMyChartRefComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
