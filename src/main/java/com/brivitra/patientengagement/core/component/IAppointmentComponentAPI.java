package com.brivitra.patientengagement.core.component;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.Date;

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

        String getId();

        /** Whether the ID is encrypted, as scheduling sends it. */
        boolean isIdEncrypted();

        boolean canDirectSchedule();

        String getPcpType();

        boolean isPcp();

        String getPhotoUrl();

        /** The end of the provider's time away, or null. */
        Date getOutOfContactEndDate();
    }
}
