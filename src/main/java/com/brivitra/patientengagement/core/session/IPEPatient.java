package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * A patient whose record the user can see.
 */
public interface IPEPatient extends IPEPerson {
    boolean isInED();

    boolean isAdmitted();

    String getNowContextId();

    void setNowContextId(String nowContextId);

    List<IPEAlert> getAlerts();

    /**
     * @return the patient's own session token, or null when the user's token applies
     */
    default String getToken(TokenType tokenType) {
        return null;
    }
}
