package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.ProviderListResult;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

/**
 * The care team services of an encounter: its treatment team and a provider's bio.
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

    class GetEncounterSpecificProviderBioResponse {
        @SerializedName("ProviderBio")
        private EncounterSpecificProviderBioDetails _providerBio;

        public EncounterSpecificProviderBioDetails getProviderBio() {
            return _providerBio;
        }
    }
}
