package epic.mychart.android.library.utilities

import android.content.Context
import epic.mychart.android.library.prelogin.WebServer
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication

/**
 * Clears what the device keeps for an organization's secondary login (passcode, biometrics).
 */
object AppDataCleaner {
    /** Whether the settings may offer passcode or biometric sign-in ([isSecondaryLoginEnabled]). */
    @JvmStatic
    fun isAvailable(): Boolean = isSecondaryLoginEnabled()

    @JvmStatic
    fun isSupported(): Boolean = isSecondaryLoginEnabled()

    @JvmStatic
    fun shouldClean(): Boolean = isSecondaryLoginEnabled()

    /** Turns the current organization's secondary login off ([clearSettings]). */
    @JvmStatic
    fun clear(context: Context) = clearSettings(context, WebServer.currentServer?.orgId)

    @JvmStatic
    fun clearAppData(context: Context) = clear(context)

    /** Whether passcode or biometric login is offered at all. */
    @JvmStatic
    fun isSecondaryLoginEnabled(): Boolean =
        IAuthenticationComponentHostingApplication.getInstance()?.isSecondaryLoginFeatureAvailable == true

    /** Forgets the organization's stored login token, passcode and passcode attempts. */
    @JvmStatic
    fun clearCredentials(context: Context, orgId: String?) {
        orgId ?: return
        DeviceAuthManager.clearStoredData(context, orgId)
    }

    /** Turns the organization's secondary login off: biometric login (its token too) and the stored credentials. */
    @JvmStatic
    fun clearSettings(context: Context, orgId: String?) {
        orgId ?: return
        DeviceAuthManager.disableFingerprint(context, orgId)
        DeviceAuthManager.clearStoredData(context, orgId)
    }
}
