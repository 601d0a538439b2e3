package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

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
}
