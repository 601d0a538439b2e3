/*
 * Adds an encounter to a patient context and rebuilds encounter contexts from parcels through
 * ContextProvider. The encounter may be null, and isSameEncounter treats two null encounter IDs as
 * equal, so the match also depends on the user, organization and patient checks in isSamePatient.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;

/**
 * A patient's hospital stay or visit, seen by a user.
 */
public class EncounterContext extends PatientContext {
    private final IPEEncounter _encounter;

    public EncounterContext(IPEOrganization organization, IPEUser user, List<IPEPatient> patients, IPEPatient patient, IPEEncounter encounter) {
        super(organization, user, patients, patient);
        _encounter = encounter;
    }

    public IPEEncounter getEncounter() {
        return _encounter;
    }

    /**
     * @return true if the other context is for the same encounter of the same patient
     */
    public boolean isSameEncounter(EncounterContext other) {
        // A null other makes isSameUser return false before other is touched here, so the result
        // is false rather than an exception.
        return isSamePatient(other) && isSame(_encounter != null ? _encounter.getIdentifier() : null,
                other.getEncounter() != null ? other.getEncounter().getIdentifier() : null);
    }

    public static final Creator<EncounterContext> CREATOR = new Creator<EncounterContext>() {
        @Override
        public EncounterContext createFromParcel(Parcel in) {
            String organizationId = in.readString();
            String userId = in.readString();
            String patientId = in.readString();
            String encounterId = in.readString();
            // findContext gives a BedsideContext, which is a subclass, when the encounter ID is
            // registered, so the instanceof check passes. With a null or unknown encounter ID the
            // result is a PatientContext or null, and an empty EncounterContext is returned
            // instead.
            UserContext context = ContextProvider.get().findContext(organizationId, userId, patientId, encounterId);
            return context instanceof EncounterContext ? (EncounterContext) context : new EncounterContext(null, null, null, null, null);
        }

        @Override
        public EncounterContext[] newArray(int size) {
            return new EncounterContext[size];
        }
    };
}
