/*
 * Builds, without sending, a JSON web request for the details of one push notification. A single
 * shared provider instance hands out a new request on each call.
 */
package epic.mychart.android.library.pushnotifications

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor

/**
 * Asks the organization's server what a push notification points at (its deep link and the
 * person it is for).
 */
class PushDetailsServiceProvider {

    /**
     * The request for the notification's details, for the signed-in user; run it to send it.
     */
    fun getPushNotificationDetails(userContext: UserContext?, notificationId: String?): IWebService<GetPushNotificationDetailsResponse> {
        val service = WebService<GetPushNotificationDetailsResponse>(true)
        // The endpoint is the Interconnect base URL from the URL provider, with the fixed service
        // path appended.
        service.url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2019/pushnotifications/GetPushNotificationDetails"
        // With no user context or no user, the request goes out without an authorization header;
        // otherwise it carries the user's token of the legacy ticket type.
        userContext?.user?.let { service.setAuthorization("MyChart " + it.getToken(TokenType.MyChartLegacyTicket)) }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        // The JSON response is read into a GetPushNotificationDetailsResponse.
        service.setResponseProcessor(MyChartJsonResponseProcessor(GetPushNotificationDetailsResponse::class.java, null))
        service.addParameter("NotificationId", notificationId)
        return service
    }

    companion object {
        /**
         * The provider holds no fields, so this one instance can be shared by every caller, and
         * each call still builds an independent request.
         */
        private val provider = PushDetailsServiceProvider()

        @JvmStatic
        fun getProvider(): PushDetailsServiceProvider = provider
    }
}
