/*
 * Declares the COVID-status entry points: two access checks on a patient, one for signed-in use
 * and one for before sign-in. Each check has a matching builder, a fragment for the first and a
 * plain view for the second.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the infection-control (COVID status) features.
 */
public interface IInfectionControlComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext);

    ComponentAccessResult hasAccessForPreloginCovidStatus(PatientContext patientContext);

    Fragment makeCovidStatusFragment(PatientContext patientContext, String appointmentCsn);

    /**
     * Returns a View rather than a fragment. The caller therefore supplies the ViewModel store
     * owner and lifecycle owner it runs under, along with the organization entry, theme and shared
     * LiveModel.
     */
    View makePreloginCovidStatusWidget(Context context, ViewModelStoreOwner viewModelStoreOwner, LifecycleOwner lifecycleOwner,
                                       IPEPhonebookEntry org, IPETheme theme, LiveModel sharedModel);
}
