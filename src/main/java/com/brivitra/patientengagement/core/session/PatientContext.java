package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;

/**
 * A user acting for one patient, the user's own record or one the user has proxy access to.
 */
public class PatientContext extends UserContext {
    private final IPEPatient _patient;

    public PatientContext(IPEOrganization organization, IPEUser user, List<IPEPatient> patients, IPEPatient patient) {
        super(organization, user, patients);
        _patient = patient;
    }

    public IPEPatient getPatient() {
        return _patient;
    }

    /**
     * @return true if the patient is someone other than the user
     */
    public boolean isPatientProxy() {
        IPEUser user = getUser();
        if (_patient == null || user == null) {
            return false;
        }
        IPEPatient own = user.getPatient();
        return own == null || !isSame(own.getIdentifier(), _patient.getIdentifier());
    }

    /**
     * @return true if the other context is for the same patient of the same user
     */
    public boolean isSamePatient(PatientContext other) {
        return isSameUser(other) && isSame(_patient != null ? _patient.getIdentifier() : null,
                other.getPatient() != null ? other.getPatient().getIdentifier() : null);
    }

    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel in) {
            String organizationId = in.readString();
            String userId = in.readString();
            String patientId = in.readString();
            String encounterId = in.readString();
            UserContext context = ContextProvider.get().findContext(organizationId, userId, patientId, null);
            return context instanceof PatientContext ? (PatientContext) context : new PatientContext(null, null, null, null);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
