package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidPdfWebServiceProvider;

/**
 * Holds the COVID status of the patient shown, loaded from the server once and on request. A
 * failed load posts null.
 */
public class CovidStatusViewModel extends ViewModel {
    private final MutableLiveData<CovidStatus> covidStatus = new MutableLiveData<>();
    private boolean requested;

    /**
     * The status, loaded on the first call.
     */
    @NonNull
    public LiveData<CovidStatus> getCovidStatus(@Nullable PatientContext patientContext, @NonNull TokenType tokenType) {
        if (!requested) {
            refreshCovidStatus(patientContext, tokenType);
        }
        return covidStatus;
    }

    /**
     * Loads the status again; observers get the new one, or null if the load fails.
     */
    public void refreshCovidStatus(@Nullable PatientContext patientContext, @NonNull TokenType tokenType) {
        requested = true;
        IWebService<CovidStatus> service = CovidPdfWebServiceProvider.getInstance().getCovidStatus(patientContext, tokenType);
        service.setCompleteListener(covidStatus::setValue);
        service.setErrorListener(e -> covidStatus.setValue(null));
        service.run();
    }

    /**
     * Shows a status the screen already has (for example one a registry query changed).
     */
    public void setCovidStatus(@Nullable CovidStatus status) {
        covidStatus.setValue(status);
    }

    /** The status for an observer of any value, as the prelogin widget's model observes it. */
    @SuppressWarnings("unchecked")
    @NonNull
    public LiveData<Object> fetchStatus(@Nullable PatientContext patientContext, @NonNull TokenType tokenType) {
        return (LiveData<Object>) (LiveData<?>) getCovidStatus(patientContext, tokenType);
    }

    public void refreshStatus(@Nullable PatientContext patientContext, @NonNull TokenType tokenType) {
        refreshCovidStatus(patientContext, tokenType);
    }
}
