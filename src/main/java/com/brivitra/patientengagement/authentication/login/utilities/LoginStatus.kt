/*
 * Maps the numeric login status codes to named values in two ways: Gson uses each constant's
 * SerializedName string when deserializing JSON, and getEnum matches a plain Int against the
 * constructor number. The two numbers are written separately on each constant, so they have to be
 * kept equal by hand.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.google.gson.annotations.SerializedName

/**
 * rawValue is private, so getEnum is the only way to turn an Int into a constant.
 */
enum class LoginStatus(private val rawValue: Int) {
    @SerializedName("1") Success(1),
    @SerializedName("2") Failed(2),
    @SerializedName("3") PasswordExpired(3),
    @SerializedName("4") LoginInactive(4),
    @SerializedName("5") LoginDeleted(5),
    @SerializedName("6") LoginExpired(6),
    @SerializedName("7") UnauthorizedWebsite(7),
    @SerializedName("8") NonHomeAccess(8),
    @SerializedName("9") ReHomeOrMergeInProgress(9),
    @SerializedName("10") RemotelyAuthorized(10),
    @SerializedName("11") RemoteAuthorizationFailed(11),
    @SerializedName("12") RemoteProxyLogin(12),
    @SerializedName("13") RemoteProxySelfLogin(13),
    @SerializedName("14") PointerMisMatch(14),
    @SerializedName("15") ProxyOnly(15),
    @SerializedName("16") MaxAttemptsExceeded(16),
    @SerializedName("18") RequestForEncryptedPassword(18),
    @SerializedName("40") RedirectToHome(40),
    @SerializedName("50") LoginServerError(50),
    @SerializedName("60") AppVersionTooLow(60),
    @SerializedName("4001") SecondaryLoginUnknownError(4001),
    @SerializedName("4002") SecondaryLoginInvalidAuthToken(4002),
    @SerializedName("4003") SecondaryLoginPasswordChanged(4003),
    @SerializedName("4004") SecondaryLoginDeviceInActive(4004),
    @SerializedName("4005") SecondaryLoginDeviceNotFound(4005),
    @SerializedName("4006") SecondaryLoginDisabledByOrganization(4006);

    companion object {
        fun getEnum(value: Int): LoginStatus {
            // Scans every entry in a linear search. Any code with no constant, such as 17 or 0,
            // falls back to LoginServerError rather than returning null or throwing.
            return entries.find { it.rawValue == value } ?: LoginServerError
        }
    }
}
