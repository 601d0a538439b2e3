package com.brivitra.patientengagement.core.component;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

/**
 * An {@link IComponentAPI} for appointments.
 */
public interface IAppointmentComponentAPI extends IComponentAPI {

    /**
     * A provider an appointment can be made with.
     */
    interface IAppointmentProvider {
        /**
         * @return the organization to request the appointment at
         */
        PEOrganizationInfo getPEOrganization();
    }
}
