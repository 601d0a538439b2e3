package com.brivitra.patientengagement.authentication.login.models.menuitems

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile

/**
 * A way to log in that an organization offers besides its username and password, such as single
 * sign-on through its identity provider. Its link starts that login.
 */
class LoginMethod() : LoginFeature() {
    constructor(feature: LoginConfigurationFile.Feature, language: String) : this() {
        name = feature.name?.getString(language)
        uri = feature.uri ?: ""
    }
}
