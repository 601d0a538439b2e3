/*
 * Enumerates token kinds, each paired with an authorization header prefix string.
 */
package com.brivitra.patientengagement.core.webservice.annotation

enum class TokenType(val authHeaderPrefix: String) {
    Default(""),
    Bedside("Bedside "),
    MyChartLegacyTicket("MyChart "),
    OAuth2("Bearer ")
}
