package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.CareTeamApiProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Holds the treatment team of the encounter an activity shows, loaded once and shared by its
 * screens (the widget and the full list).
 */
public class CareTeamViewModel extends ViewModel {
    private MutableLiveData<ProviderListResult> providers = new MutableLiveData<>();
    private EncounterContext loadedEncounter;

    public interface CareTeamLoadListener {
        void onProvidersLoadFailed(WebServiceFailedException exception);
    }

    /**
     * The encounter's providers; asks the server the first time an encounter is asked for (and
     * again after a failure).
     */
    public LiveData<ProviderListResult> getProviders(Context context, EncounterContext encounterContext, CareTeamLoadListener listener) {
        if (encounterContext != loadedEncounter || providers.getValue() == null) {
            loadedEncounter = encounterContext;
            MutableLiveData<ProviderListResult> result = new MutableLiveData<>();
            providers = result;
            CareTeamApiProvider.getWebServiceAPI().getEncounterSpecificProviders(encounterContext,
                            encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(result::setValue)
                    .setErrorListener(exception -> {
                        loadedEncounter = null;
                        if (listener != null) {
                            listener.onProvidersLoadFailed(exception);
                        }
                    })
                    .run();
        }
        return providers;
    }
}
