/*
 * Sends universal login usage metrics to a server as JSON web requests. Each metric is an enum
 * entry whose numeric ID is sent as a decimal string in the UniversalLoginMetric parameter. The
 * tracker class goes through the private guard, which skips logging when the URL or the metric
 * string is blank. When neither is blank, the guard builds a request with the public builder and
 * runs it. A tracker instance records each of its four metrics at most once.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.webservice.EmptyResponse
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor

object UniversalLoginReportingServiceAPI {

    /**
     * metricId is the value sent to the server, converted with toString, so 32770 is sent as
     * "32770".
     */
    enum class UniversalLoginMetric(val metricId: Int) {
        USE_USERNAME_INSTEAD_CLICKED(32770),
        CENTRAL_BACK_BUTTON_CLICKED(32771),
        LOCAL_BACK_BUTTON_CLICKED(32772),
        USE_EPIC_ID_INSTEAD_CLICKED(32774)
    }

    @JvmStatic
    fun logUniversalLoginReportingService(url: String, universalLoginMetric: String): WebService<EmptyResponse> {
        val webService = WebService<EmptyResponse>(true)
        // The address is the given URL, then the namespace suffix, then the method path, joined
        // with no separator added between the URL and the suffix.
        webService.setUrl(url + MyChartNamespace.Namespace_2025.nameSpaceSuffix + "/LogUniversalLoginMetric")
        webService.addParameter("UniversalLoginMetric", universalLoginMetric)

        // The ?. call gives null here when applicationApi is null.
        webService.addHeader("X-Epic-DeviceID", applicationApi?.deviceUId)
        webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        webService.setRequestProcessor(JsonRequestProcessor())
        webService.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(
                ResponseFormat.JSON,
                EmptyResponse::class.java
            )
        )

        return webService
    }

    /**
     * If 'loggingUrl' or 'epicUserInitiatedAction' is blank, then no logging is done.
     */
    private fun logUniversalLoginReportingMetric(loggingUrl: String, epicUserInitiatedAction: String) {
        if (loggingUrl.isNotBlank() && epicUserInitiatedAction.isNotBlank()) {
            logUniversalLoginReportingService(loggingUrl, epicUserInitiatedAction).run()
        }
    }

    class UniversalLoginAuditTracker {
        /**
         * Each flag turns true after its first log attempt, even if a blank URL meant nothing was
         * sent. After that, later calls for that metric on this instance do nothing.
         */
        private var useUsernameInsteadButtonAudited = false
        private var centralBackButtonAudited = false
        private var localBackButtonAudited = false
        private var useEpicIDInsteadButtonAudited = false

        fun logUsernameInsteadButtonClick(url: String) {
            if (!useUsernameInsteadButtonAudited) {
                logUniversalLoginReportingMetric(url, UniversalLoginMetric.USE_USERNAME_INSTEAD_CLICKED.metricId.toString())
                useUsernameInsteadButtonAudited = true
            }
        }

        fun logCentralBackButtonClick(url: String) {
            if (!centralBackButtonAudited) {
                logUniversalLoginReportingMetric(url, UniversalLoginMetric.CENTRAL_BACK_BUTTON_CLICKED.metricId.toString())
                centralBackButtonAudited = true
            }
        }

        fun logLocalBackButtonClick(url: String) {
            if (!localBackButtonAudited) {
                logUniversalLoginReportingMetric(url, UniversalLoginMetric.LOCAL_BACK_BUTTON_CLICKED.metricId.toString())
                localBackButtonAudited = true
            }
        }

        fun logUseEpicIDInsteadButtonClick(url: String) {
            if (!useEpicIDInsteadButtonAudited) {
                logUniversalLoginReportingMetric(url, UniversalLoginMetric.USE_EPIC_ID_INSTEAD_CLICKED.metricId.toString())
                useEpicIDInsteadButtonAudited = true
            }
        }
    }
}
