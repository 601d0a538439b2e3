package com.brivitra.patientengagement.core.session;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * The signed-in user: the person whose session tokens the web services send.
 */
public interface IPEUser extends IPEPerson {
    String getUsername();

    String getToken(TokenType tokenType);

    void setToken(String token, TokenType tokenType);

    String getSessionAffinityCookie();

    void setSessionAffinityCookie(String sessionAffinityCookie);

    void setIsLoginWithCentral(@Nullable Boolean isLoginWithCentral);

    /**
     * @return the user's own patient record, or null when the user is not a patient
     */
    IPEPatient getPatient();

    String getCommandLocaleString();

    String getDeviceID();

    boolean isTimeout();

    boolean isRestrictedToProxySubjectAccess();
}
