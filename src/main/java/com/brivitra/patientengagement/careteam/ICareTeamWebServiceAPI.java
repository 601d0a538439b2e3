package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.models.ProviderListResult;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

/**
 * The care team services: an encounter's treatment team, a provider's bio, the patient's care
 * team and the patient's choice to hide a provider from it.
 */
public interface ICareTeamWebServiceAPI {
    /**
     * @param csn the encounter's identifier
     * @param uid the encounter's universal identifier
     */
    IWebService<ProviderListResult> getEncounterSpecificProviders(EncounterContext encounterContext, String csn, String uid);

    /** The bio, from servers with the 2019 treatment team. */
    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio(EncounterContext encounterContext, String csn, String uid, String providerId);

    /** The bio, from older servers. */
    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBioLegacy(EncounterContext encounterContext, String csn, String uid, String providerId);

    /** The patient's care team, hidden providers included. */
    IWebService<GetCareTeamResponse> getCareTeam(PatientContext patientContext);

    /** Hides a provider from the patient's care team, or shows it again (NoStatus). */
    IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext patientContext, String providerId, ProviderCareTeamStatus status);

    class UpdateProviderCareTeamStatusResponse {
    }

    class GetCareTeamResponse {
        @SerializedName("Providers")
        private OutpatientProvider[] _providers;

        public OutpatientProvider[] getProviders() {
            return _providers != null ? _providers : new OutpatientProvider[0];
        }
    }

    class GetEncounterSpecificProviderBioResponse {
        @SerializedName("ProviderBio")
        private EncounterSpecificProviderBioDetails _providerBio;

        public EncounterSpecificProviderBioDetails getProviderBio() {
            return _providerBio;
        }
    }
}
