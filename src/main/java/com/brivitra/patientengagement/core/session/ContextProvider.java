package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the session's organization, users, their patients and the patients' encounters, and builds
 * the contexts the features pass around. The sign-in sets the organization and users
 * ({@link #updateUsers}) and the patients ({@link #updatePatients}); features register encounters.
 */
public class ContextProvider {
    private static final ContextProvider _instance = new ContextProvider();

    private OrganizationContext _current;
    private final Map<String, List<IPEPatient>> _patients = new HashMap<>();
    private final Map<String, List<IPEEncounter>> _encounters = new HashMap<>();

    private ContextProvider() {
    }

    public static ContextProvider get() {
        return _instance;
    }

    /**
     * @return the theme of the current organization, or the application's default theme when
     * there is no organization or it has no theme
     */
    public static IPETheme getThemeForCurrentOrganization() {
        OrganizationContext context = get().getContext();
        if (context != null && context.getOrganization() != null && context.getOrganization().getTheme() != null) {
            return context.getOrganization().getTheme();
        }
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        return applicationApi != null ? applicationApi.getDefaultTheme() : null;
    }

    /**
     * @return the current organization and its signed-in users, or null when no one is signed in
     */
    public synchronized OrganizationContext getContext() {
        return _current;
    }

    /**
     * Sets the organization the session is signed in to and its users; null signs everyone out
     * and forgets the patients and encounters.
     */
    public synchronized void updateUsers(IPEOrganization organization, List<IPEUser> users) {
        if (organization == null) {
            _current = null;
            _patients.clear();
            _encounters.clear();
        } else {
            _current = new OrganizationContext(organization, users);
        }
    }

    /**
     * Sets the patients a user can act for.
     */
    public synchronized void updatePatients(IPEOrganization organization, IPEUser user, List<? extends IPEPatient> patients) {
        _patients.put(key(organization, user, null), patients != null ? new ArrayList<>(patients) : null);
    }

    /**
     * Sets the encounters of a patient, which {@link #getContext(IPEOrganization, IPEUser, IPEPatient, IPEEncounter)}
     * finds.
     */
    public synchronized void updateEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<? extends IPEEncounter> encounters) {
        _encounters.put(key(organization, user, patient), encounters != null ? new ArrayList<>(encounters) : null);
    }

    /**
     * @return the user's context, or null when the organization or the user is missing
     */
    public synchronized UserContext getContext(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        return new UserContext(organization, user, _patients.get(key(organization, user, null)));
    }

    /**
     * @return the context of the user acting for the patient, or null when one of them is missing
     */
    public synchronized PatientContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        return new PatientContext(organization, user, _patients.get(key(organization, user, null)), patient);
    }

    /**
     * @return the context of the user acting for the patient at the current organization, for
     * callers that name the organization's class rather than one organization
     */
    public synchronized PatientContext getContext(Object currentOrganization, IPEUser user, IPEPatient patient) {
        return getContext(_current != null ? _current.getOrganization() : null, user, patient);
    }

    /**
     * @return the context of the patient's encounter, or null when the encounter is not one
     * registered for the patient
     */
    public synchronized BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        List<IPEEncounter> encounters = _encounters.get(key(organization, user, patient));
        if (encounters == null) {
            return null;
        }
        for (IPEEncounter registered : encounters) {
            if (OrganizationContext.isSame(registered.getIdentifier(), encounter.getIdentifier())) {
                return new BedsideContext(organization, user, _patients.get(key(organization, user, null)), patient, registered);
            }
        }
        return null;
    }

    /**
     * Finds the context of the given IDs among the registered organization, users, patients and
     * encounters: a BedsideContext with an encounter ID, a PatientContext with a patient ID, else a
     * UserContext.
     *
     * @return the context, or null when one of the IDs is not registered
     */
    public synchronized UserContext findContext(String organizationId, String userId, String patientId, String encounterId) {
        if (_current == null || _current.getUsers() == null
                || !OrganizationContext.isSame(OrganizationContext.organizationId(_current), organizationId)) {
            return null;
        }
        IPEOrganization organization = _current.getOrganization();
        for (IPEUser user : _current.getUsers()) {
            if (!OrganizationContext.isSame(user.getIdentifier(), userId)) {
                continue;
            }
            UserContext userContext = getContext(organization, user);
            if (patientId == null) {
                return userContext;
            }
            for (IPEPatient patient : userContext.getPatients()) {
                if (!OrganizationContext.isSame(patient.getIdentifier(), patientId)) {
                    continue;
                }
                if (encounterId == null) {
                    return getContext(organization, user, patient);
                }
                List<IPEEncounter> encounters = _encounters.get(key(organization, user, patient));
                for (IPEEncounter encounter : encounters != null ? encounters : new ArrayList<IPEEncounter>()) {
                    if (OrganizationContext.isSame(encounter.getIdentifier(), encounterId)) {
                        return getContext(organization, user, patient, encounter);
                    }
                }
            }
        }
        return null;
    }

    private static String key(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        return (organization != null ? organization.getIdentifier() : "") + "|"
                + (user != null ? user.getIdentifier() : "") + "|"
                + (patient != null ? patient.getIdentifier() : "");
    }
}
