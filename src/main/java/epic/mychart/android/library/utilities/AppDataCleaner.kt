package epic.mychart.android.library.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication

/**
 * Clears what the device keeps for an organization's secondary login (passcode, biometrics).
 */
object AppDataCleaner {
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

    /** Turns the organization's secondary login off: biometric login and the stored credentials. */
    @JvmStatic
    fun clearSettings(context: Context, orgId: String?) {
        orgId ?: return
        DeviceAuthManager.setFingerprintFlag(context, false, orgId)
        DeviceAuthManager.clearStoredData(context, orgId)
    }
}
