package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication

/** The application hosting the login, when it has registered itself. */
internal fun getAuthHostingApi(): IAuthenticationComponentHostingApplication? = IAuthenticationComponentHostingApplication.getInstance()

/** The MyChartRef component, when the host has registered it. */
internal fun getMyChartRefApi(): com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI? = myChartRefApi
