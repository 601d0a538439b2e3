package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A signed-in user of an organization, with the patients the user can act for.
 */
public class UserContext extends OrganizationContext {
    private final IPEUser _user;
    private final List<IPEPatient> _patients;

    /**
     * An empty context: no organization, user or patients.
     */
    public UserContext() {
        this(null, null, null);
    }

    public UserContext(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {
        super(organization, user != null ? Collections.singletonList(user) : null);
        _user = user;
        _patients = patients;
    }

    public IPEUser getUser() {
        return _user;
    }

    /**
     * @return the patients registered for the user, or else the user's own patient record; null
     * when there is no user
     */
    public List<IPEPatient> getPatients() {
        if (_patients != null && !_patients.isEmpty()) {
            return _patients;
        }
        if (_user == null) {
            return null;
        }
        IPEPatient own = _user.getPatient();
        return own != null ? Collections.singletonList(own) : Collections.emptyList();
    }

    /**
     * @return the people whose records the user can see, or null when there is no user
     */
    public List<IPEPerson> getPersonList() {
        List<IPEPatient> patients = getPatients();
        return patients != null ? new ArrayList<>(patients) : null;
    }

    /**
     * @return true if the other context is for the same user of the same organization
     */
    /**
     * Whether the user may see the record of anyone besides themselves (proxy access).
     */
    public boolean hasProxySubjects() {
        List<IPEPatient> patients = getPatients();
        if (patients == null) {
            return false;
        }
        IPEPatient own = _user != null ? _user.getPatient() : null;
        for (IPEPatient patient : patients) {
            if (own == null || !own.getIdentifier().equals(patient.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public boolean isSameUser(UserContext other) {
        return other != null && isSame(organizationId(this), organizationId(other))
                && isSame(_user != null ? _user.getIdentifier() : null,
                          other.getUser() != null ? other.getUser().getIdentifier() : null);
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            String organizationId = in.readString();
            String userId = in.readString();
            String patientId = in.readString();
            String encounterId = in.readString();
            UserContext context = ContextProvider.get().findContext(organizationId, userId, null, null);
            return context != null ? context : new UserContext();
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
