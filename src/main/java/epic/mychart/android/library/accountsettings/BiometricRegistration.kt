package epic.mychart.android.library.accountsettings

import android.content.Context
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.XmlParserUtils

/**
 * Turns biometric sign-in on for the signed-in user on this device: the server registers the
 * device and hands out its sign-in token, which is then kept under the biometric key.
 */
object BiometricRegistration {

    /**
     * Registers the device. [onSecurityError] when the token cannot be stored securely, [onError]
     * when the server refuses (null: no reason given), [onComplete] once biometric sign-in is on.
     */
    fun register(context: Context, onSecurityError: () -> Unit, onError: (ErrorInfo?) -> Unit, onComplete: () -> Unit) {
        val username = MyChartSession.getCurrentUser()?.username
        val orgId = WebServer.currentServer?.orgId
        if (username == null || orgId == null) {
            onError(null)
            return
        }
        AccountSettingsApi.addDevice(username, "", DeviceAuthManager.getDevice(), object : AccountSettingsApi.AddDeviceCallback {
            override fun onSuccess(data: String) {
                val response = XmlParserUtils.parse(data, "AddDeviceResponse", AddDeviceResponse::class.java)
                if (response?.status != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                    onError(null)
                    return
                }
                try {
                    DeviceAuthManager.saveUsername(username)
                    DeviceAuthManager.saveAuthToken(response.token)
                    DeviceAuthManager.setFingerprintFlag(context, true, orgId)
                    DeviceAuthManager.refreshBiometricToken(orgId)
                } catch (e: RuntimeException) {
                    onSecurityError()
                    return
                }
                onComplete()
            }

            override fun onError(info: ErrorInfo) = onError(info)
        })
    }
}
