/*
 * A single shared instance builds each care team request from CovidPdfWebServiceProvider.create,
 * using the default token type, a version root and a "CareTeam/" path, then adds the request's
 * parameters. Callers get back the IWebService, then set its listeners and run it. The three
 * encounter requests share create, which adds Csn and Uid, and ProviderID for bios. The two
 * patient requests build their parameters inline.
 */
package com.brivitra.patientengagement.careteam;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.ProviderListResult;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidPdfWebServiceProvider;

/**
 * Builds the care team services, on the patient's web service root: "_2019/{patient index}/CareTeam/"
 * (the 2019 treatment team, the patient's care team and its status of a provider) and
 * "_2018/{patient index}/CareTeam/" for older servers.
 */
public class CareTeamApiProvider implements ICareTeamWebServiceAPI {
    /**
     * Created eagerly; getInstance and getWebServiceAPI hand out this same object, the second
     * typed only as the interface.
     */
    private static final CareTeamApiProvider instance = new CareTeamApiProvider();

    public static CareTeamApiProvider getInstance() {
        return instance;
    }

    public static ICareTeamWebServiceAPI getWebServiceAPI() {
        return instance;
    }

    @Override
    public IWebService<ProviderListResult> getEncounterSpecificProviders(EncounterContext encounterContext, String csn, String uid) {
        // No provider ID is passed, so this request carries just Csn and Uid.
        return create(encounterContext, "_2019", "GetEncounterSpecificProviders", ProviderListResult.class, csn, uid, null);
    }

    @Override
    public IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio(EncounterContext encounterContext, String csn, String uid, String providerId) {
        return create(encounterContext, "_2019", "GetEncounterSpecificProviderBio", GetEncounterSpecificProviderBioResponse.class, csn, uid, providerId);
    }

    @Override
    public IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBioLegacy(EncounterContext encounterContext, String csn, String uid, String providerId) {
        // Same request name and parameters as the 2019 bio; only the version root "_2018" differs.
        return create(encounterContext, "_2018", "GetEncounterSpecificProviderBio", GetEncounterSpecificProviderBioResponse.class, csn, uid, providerId);
    }

    @Override
    public IWebService<GetCareTeamResponse> getCareTeam(PatientContext patientContext) {
        return CovidPdfWebServiceProvider.create(patientContext, TokenType.Default, "_2019", "CareTeam/GetCareTeam", GetCareTeamResponse.class);
    }

    @Override
    public IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext patientContext, String providerId, ProviderCareTeamStatus status) {
        // The status is sent as its int value, so Hidden goes out as 1 and NoStatus as 0, which
        // shows the provider again.
        return CovidPdfWebServiceProvider.create(patientContext, TokenType.Default, "_2019", "CareTeam/UpdateProviderCareTeamStatus",
                UpdateProviderCareTeamStatusResponse.class).addParameter("ProviderID", providerId).addParameter("Status", status.getValue());
    }

    /**
     * The name is appended to "CareTeam/", so "GetEncounterSpecificProviderBio" becomes the path
     * "CareTeam/GetEncounterSpecificProviderBio" under the given version root.
     */
    private static <T> IWebService<T> create(EncounterContext context, String version, String name, Class<T> responseClass,
                                             String csn, String uid, @Nullable String providerId) {
        IWebService<T> webService = CovidPdfWebServiceProvider.create(context, TokenType.Default, version, "CareTeam/" + name, responseClass)
                .addParameter("Csn", csn).addParameter("Uid", uid);
        // ProviderID is added only when one is given, which is the case for both bio requests but
        // not the provider list.
        return providerId != null ? webService.addParameter("ProviderID", providerId) : webService;
    }
}
