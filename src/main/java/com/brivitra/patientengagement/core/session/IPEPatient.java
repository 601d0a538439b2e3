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
     * The patient's own session ticket of the type; null when the patient has none, and the
     * signed-in user's is used.
     */
    default String getToken(TokenType tokenType) {
        return null;
    }
}
