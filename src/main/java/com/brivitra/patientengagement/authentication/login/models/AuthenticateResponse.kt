package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.google.gson.annotations.SerializedName

/**
 * The answer of every authenticate service: how the login went, the server's settings, the user
 * that signed in and what the login still asks for (two-factor, terms, password reset...).
 */
class AuthenticateResponse {
    @SerializedName("LoginStatus")
    var loginStatus: LoginStatus = LoginStatus.LoginServerError

    @SerializedName("ServerData")
    var serverData: ServerConfigData = ServerConfigData()

    @SerializedName("UserData")
    var userData: MyChartUser = MyChartUser()

    @SerializedName("LoginData")
    var loginData: LoginConfigData = LoginConfigData()

    /** Kept on the device only: which of the steps after authentication are done. */
    @Transient
    val loginState: LoginState = LoginState()
}
