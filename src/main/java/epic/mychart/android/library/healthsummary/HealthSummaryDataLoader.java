package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.MyChartSession;

/**
 * Loads the current patient's health issues and personal notes.
 */
public final class HealthSummaryDataLoader {

    private HealthSummaryDataLoader() {
    }

    public interface HealthIssuesCallback extends HealthSummaryService.ListCallback {
    }

    public interface PersonalNotesCallback {
        void onLoaded(PersonalNotesInfo notesInfo);

        void onError(WebServiceFailedException ex);
    }

    public static void loadHealthIssues(HealthIssuesCallback callback) {
        HealthSummaryService.loadList("GetHealthIssues", "HealthIssue", HealthIssue.class, callback);
    }

    @SuppressWarnings("unchecked")
    public static void loadPersonalNotes(final PersonalNotesCallback callback, PersonalNoteType noteType) {
        IWebService<GetPersonalNotesResponse> service = PersonalNotesServiceProvider.getService()
                .getPersonalNotes(MyChartSession.getCurrentPatientContext(), noteType);
        service.setCompleteListener(response -> callback.onLoaded(response.getPersonalNotesInfo()))
                .setErrorListener(callback::onError)
                .run();
    }
}
