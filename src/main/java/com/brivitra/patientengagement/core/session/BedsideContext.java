/*
 * Rebuilds a bedside context from a parcel by looking up its four IDs in the ContextProvider
 * singleton, so the objects registered there come back rather than copies. The IDs are read in the
 * order OrganizationContext.writeToParcel writes them.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;

/**
 * The encounter of a patient in the hospital, as the bedside features see it.
 */
public class BedsideContext extends EncounterContext {
    public BedsideContext(IPEOrganization organization, IPEUser user, List<IPEPatient> patients, IPEPatient patient, IPEEncounter encounter) {
        super(organization, user, patients, patient, encounter);
    }

    public static final Creator<BedsideContext> CREATOR = new Creator<BedsideContext>() {
        @Override
        public BedsideContext createFromParcel(Parcel in) {
            String organizationId = in.readString();
            String userId = in.readString();
            String patientId = in.readString();
            String encounterId = in.readString();
            UserContext context = ContextProvider.get().findContext(organizationId, userId, patientId, encounterId);
            // findContext returns a BedsideContext only when the encounter ID is registered for
            // the patient. A null encounter ID gives a PatientContext and an unknown ID gives
            // null, and both cases yield a context with every field null.
            return context instanceof BedsideContext ? (BedsideContext) context : new BedsideContext(null, null, null, null, null);
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };
}
