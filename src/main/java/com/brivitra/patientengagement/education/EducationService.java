/*
 * Serves as the entry point for the education screens, forwarding each request to one shared
 * EducationWebService and returning the service that it builds. None of these methods calls run,
 * so the caller attaches the listeners and starts the call.
 */
package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetBookResponse;

/**
 * The requests of the education screens: a patient's books, or an encounter's, and one book.
 */
public class EducationService {
    private static final EducationService instance = new EducationService();
    private static final EducationWebService webService = new EducationWebService();

    public static EducationService getInstance() {
        return instance;
    }

    public static EducationWebService getWebService() {
        return webService;
    }

    public IWebService<EducationTitlesList> requestTitles(PatientContext context) {
        // Patient-level requests pass a null CSN and UCI, so no encounter parameters are added.
        return webService.getTitles(context, null, null);
    }

    public IWebService<EducationTitlesList> requestTitles(EncounterContext context, String csn, String uci) {
        // When csn is null, uci is dropped as well, because the encounter parameters are added
        // only when csn is present.
        return webService.getTitles(context, csn, uci);
    }

    public IWebService<GetBookResponse> requestBook(String bookId, PatientContext context) {
        return webService.getBook(bookId, context, null, null);
    }

    public IWebService<GetBookResponse> requestBook(String bookId, EncounterContext context, String csn, String uci) {
        return webService.getBook(bookId, context, csn, uci);
    }
}
