package com.brivitra.patientengagement.core.component;

/**
 * An {@link IComponentAPI} the host app gives to say how medications are shown.
 */
public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    /**
     * @return true if the host app shows outpatient medications itself
     */
    boolean shouldDisableOutpatientMeds();
}
