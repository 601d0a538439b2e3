package com.brivitra.patientengagement.education;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetBookResponse;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidPdfWebServiceProvider;

import java.util.List;

/**
 * Builds the education services on the patient's web service root, "_2019/{patient index}/Education/":
 * the assigned books, one book's elements with their statuses, and the saving of statuses. For an
 * encounter, each names the encounter by its CSN and UCI.
 */
public class EducationWebService {

    public IWebService<EducationTitlesList> getTitles(PatientContext context, @Nullable String csn, @Nullable String uci) {
        return create(context, "GetTitles", EducationTitlesList.class, csn, uci);
    }

    public IWebService<GetBookResponse> getBook(String titleId, PatientContext context, @Nullable String csn, @Nullable String uci) {
        return create(context, "GetBook", GetBookResponse.class, csn, uci).addParameter("TitleID", titleId);
    }

    /** Saves the statuses; the server answers with no content. */
    public IWebService<Void> updateStatuses(List<EducationStatusUpdate> updates, PatientContext context, String csn, String uci) {
        return create(context, "UpdateStatuses", Void.class, csn, uci).addParameter("Updates", updates);
    }

    private static <T> IWebService<T> create(PatientContext context, String name, Class<T> responseClass, @Nullable String csn, @Nullable String uci) {
        WebService<T> webService = CovidPdfWebServiceProvider.create(context, TokenType.Default, "_2019", "Education/" + name, responseClass);
        if (csn != null) {
            webService.addParameter("Csn", csn).addParameter("Uci", uci);
        }
        return webService;
    }
}
