/*
 * Fetches the book titles once per view model and exposes them as live data. Both getTitles
 * overloads create the live data only on their first call and start one request; later calls
 * return the same object. The request posts its result with postValue, and on failure the cached
 * live data is dropped so the next getTitles call starts a fresh fetch, then the current error
 * listener is told.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationService;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

/**
 * The patient's (or the encounter's) books, fetched once and shared by the screens of an activity.
 */
public class EducationTitlesViewModel extends ViewModel {

    public interface OnErrorListener {
        void onError(WebServiceFailedException e);
    }

    private OnErrorListener listener;
    private MutableLiveData<EducationTitlesList> titles;

    public void setOnErrorListener(OnErrorListener listener) {
        this.listener = listener;
    }

    public MutableLiveData<EducationTitlesList> getTitles(PatientContext patientContext) {
        if (titles == null) {
            titles = new MutableLiveData<>();
            fetch(EducationService.getInstance().requestTitles(patientContext));
        }
        return titles;
    }

    /** With no encounter, nothing is fetched. */
    public MutableLiveData<EducationTitlesList> getTitles(EncounterContext encounterContext) {
        if (titles == null) {
            titles = new MutableLiveData<>();
            IPEEncounter encounter = encounterContext.getEncounter();
            // Without an encounter no request runs, so the returned live data never receives a
            // value.
            if (encounter != null) {
                fetch(EducationService.getInstance().requestTitles(encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier()));
            }
        }
        return titles;
    }

    private void fetch(IWebService<EducationTitlesList> request) {
        request.setCompleteListener(titles::postValue).setErrorListener(e -> {
            // Dropping the cache lets a later getTitles retry; that retry writes to a new live
            // data object, not the one already handed out.
            titles = null;
            if (listener != null) {
                listener.onError(e);
            }
        }).run();
    }
}
