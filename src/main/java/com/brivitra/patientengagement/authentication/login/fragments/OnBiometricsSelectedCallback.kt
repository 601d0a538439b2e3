package com.brivitra.patientengagement.authentication.login.fragments

import android.widget.Toast
import androidx.biometric.BiometricPrompt
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.core.utilities.ToastUtil

/**
 * What an organization card does with the biometric prompt's answer: log in with the device token
 * the prompt unlocked, or, when biometrics can no longer be used, turn biometric login off and show
 * the card's other login.
 */
internal class OnBiometricsSelectedCallback(
    private val organization: OrganizationLogin,
    private val fragment: OrganizationCardFragment
) : BiometricUtils.IOnBiometricLogin {

    override fun onSuccess(resultCrypto: BiometricPrompt.AuthenticationResult) {
        val credentials = getAuthHostingApi()?.getBiometricLoginCredentials(organization.orgId, resultCrypto.cryptoObject?.cipher)
        if (credentials == null || credentials.token.isNullOrBlank()) {
            turnOffBiometricLogin()
            return
        }
        LoginHelper.performDeviceTokenLogin(organization, credentials.username, credentials.token, true)
    }

    override fun onMaxAttempts() = turnOffBiometricLogin()

    override fun onPermanentLockout() = turnOffBiometricLogin()

    override fun onBiometricsChanged() = turnOffBiometricLogin()

    private fun turnOffBiometricLogin() {
        val context = fragment.context ?: return
        organization.phonebookEntry.removeBiometricLogin(context)
        ToastUtil.makeText(context, R.string.wp_login_failed_biometric_error, Toast.LENGTH_LONG).show()
        fragment.onLoginMethodsChanged(true)
    }
}
