package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The patient's own notes (such as goals) on the 2023 web services.
 */
public interface PersonalNotesService {
    IWebService getPersonalNotes(PatientContext patientContext, PersonalNoteType personalNoteType);

    IWebService savePersonalNotes(PatientContext patientContext, PersonalNotesInfo notesInfo);
}
