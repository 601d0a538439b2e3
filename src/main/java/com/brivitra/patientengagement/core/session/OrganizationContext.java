/*
 * Base of the context chain (user, patient, encounter, bedside) and the one place that writes
 * contexts to a parcel. writeToParcel always writes four strings, the organization, user, patient
 * and encounter IDs, with null for levels a class lacks. Each CREATOR reads all four back and asks
 * ContextProvider for the registered context, so after sign-out a context comes back empty.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * An organization and the users signed in to it. Contexts travel in bundles as the IDs of their
 * organization, user, patient and encounter, and are found again in {@link ContextProvider}.
 */
public class OrganizationContext implements Parcelable {
    private final IPEOrganization _organization;
    private final List<IPEUser> _users;

    public OrganizationContext() {
        this(null, null);
    }

    public OrganizationContext(IPEOrganization organization, List<IPEUser> users) {
        _organization = organization;
        // The list is wrapped read-only, not copied, so later changes to the caller's list still
        // show through.
        _users = users != null ? Collections.unmodifiableList(users) : null;
    }

    public IPEOrganization getOrganization() {
        return _organization;
    }

    public List<IPEUser> getUsers() {
        return _users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId(this));
        // The instanceof checks let this one method serve every subclass; a plain
        // OrganizationContext writes three nulls after its organization ID.
        IPEUser user = this instanceof UserContext ? ((UserContext) this).getUser() : null;
        dest.writeString(user != null ? user.getIdentifier() : null);
        IPEPatient patient = this instanceof PatientContext ? ((PatientContext) this).getPatient() : null;
        dest.writeString(patient != null ? patient.getIdentifier() : null);
        IPEEncounter encounter = this instanceof EncounterContext ? ((EncounterContext) this).getEncounter() : null;
        dest.writeString(encounter != null ? encounter.getIdentifier() : null);
    }

    public static final Creator<OrganizationContext> CREATOR = new Creator<OrganizationContext>() {
        @Override
        public OrganizationContext createFromParcel(Parcel in) {
            OrganizationContext current = ContextProvider.get().getContext();
            String organizationId = in.readString();
            // The other three IDs are read and dropped to consume the same four-string layout that
            // writeToParcel writes.
            in.readString();
            in.readString();
            in.readString();
            // Returns the provider's current context only when the organization IDs match,
            // including both being null; otherwise it returns an empty context.
            return current != null && isSame(organizationId(current), organizationId) ? current : new OrganizationContext();
        }

        @Override
        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };

    static boolean isSame(String first, String second) {
        // Null-safe equality: isSame(null, null) is true, and isSame("a", null) is false.
        return first == null ? second == null : first.equals(second);
    }

    static String organizationId(OrganizationContext context) {
        return context.getOrganization() != null ? context.getOrganization().getIdentifier() : null;
    }
}
