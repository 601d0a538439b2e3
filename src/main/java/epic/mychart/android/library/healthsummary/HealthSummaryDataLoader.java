/*
 * Connects health summary screens to two back ends. Health issues go through
 * HealthSummaryService's XML list load, and personal notes use the PersonalNotesService web
 * service for the current session patient. Results come back only through the callbacks passed in.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.MyChartSession;

/**
 * Loads the current patient's health issues and personal notes, and saves the personal notes.
 */
public final class HealthSummaryDataLoader {

    private HealthSummaryDataLoader() {
    }

    /**
     * Public, so it can be named outside this package, where ListCallback is package-private and
     * can't be named.
     */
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
        // The answer is unwrapped to its PersonalNotesInfo, which Gson leaves null when the JSON
        // lacks that key.
        service.setCompleteListener(response -> callback.onLoaded(response.getPersonalNotesInfo()))
                .setErrorListener(callback::onError)
                .run();
    }

    /** Saves the patient's note; the callback gets the saved note, or an error when the server did not save it. */
    @SuppressWarnings("unchecked")
    public static void savePersonalNotes(final PersonalNotesInfo notesInfo, final PersonalNotesCallback callback) {
        IWebService<SavePersonalNotesResponse> service = PersonalNotesServiceProvider.getService()
                .savePersonalNotes(MyChartSession.getCurrentPatientContext(), notesInfo);
        service.setCompleteListener(response -> {
                    // On success the callback gets the note that was sent, not one read back from
                    // the server. A false Success calls onError with null, so onError
                    // implementations must accept a null exception.
                    if (response.isSuccess()) {
                        callback.onLoaded(notesInfo);
                    } else {
                        callback.onError(null);
                    }
                })
                .setErrorListener(callback::onError)
                .run();
    }
}
