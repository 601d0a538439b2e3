/*
 * Decides whether a patient may see COVID status and builds its screens. Both access checks derive
 * a ComponentAccessResult from the patient, the organization's feature flags and the patient's
 * security points. The prelogin check adds its own conditions on top of the base check. The
 * fragment factory returns a fragment only when the base check allows access. The widget factory
 * builds the prelogin view on a view model taken from the given store owner.
 */
package com.brivitra.patientengagement.infectioncontrol;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.views.PreloginCovidStatusView;

import java.util.Objects;

public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {

    @NonNull
    @Override
    public ComponentAccessResult hasAccessForCovidStatus(@NonNull PatientContext patientContext) {
        // A missing patient or organization is treated as not logged in before any feature flag is
        // read.
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // ALWAYS_ON takes precedence and is opt-in: the patient needs the COVIDSTATUS point. Plain
        // COVID_STATUS is opt-out: access is allowed unless the deny point is present. With
        // neither flag the server is considered too old.
        if (organization.isFeatureAvailable(SupportedFeature.COVID_STATUS_ALWAYS_ON)) {
            if (patient.hasSecurityPoint("COVIDSTATUS")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            } else {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (organization.isFeatureAvailable(SupportedFeature.COVID_STATUS)) {
            if (!patient.hasSecurityPoint("DENYINFECTIOUSDISEASESTATUS")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            } else {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
    }

    @NonNull
    @Override
    public ComponentAccessResult hasAccessForPreloginCovidStatus(@NonNull PatientContext patientContext) {
        // Any result other than allowed is passed through unchanged, so the organization has
        // already been seen non-null by the time requireNonNull runs.
        ComponentAccessResult permissionsCheck = hasAccessForCovidStatus(patientContext);
        if (permissionsCheck != ComponentAccessResult.ACCESS_ALLOWED) {
            return permissionsCheck;
        } else if (patientContext.isPatientProxy()) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!Objects.requireNonNull(patientContext.getOrganization()).isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Nullable
    @Override
    public Fragment makeCovidStatusFragment(@NonNull PatientContext patientContext, @Nullable String appointmentCsn) {
        // Returns null for a null context or for any result other than allowed, whatever the
        // reason.
        if (patientContext == null || hasAccessForCovidStatus(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        } else {
            return CovidStatusFragment.newInstance(patientContext, appointmentCsn);
        }
    }

    @NonNull
    @Override
    public View makePreloginCovidStatusWidget(@NonNull Context context,
                                              @NonNull ViewModelStoreOwner viewModelStoreOwner,
                                              @NonNull LifecycleOwner lifecycleOwner,
                                              @NonNull IPEPhonebookEntry org,
                                              @NonNull IPETheme theme,
                                              @Nullable LiveModel sharedModel) {

        PreloginCovidStatusView view = new PreloginCovidStatusView(context);

        // The view model is scoped to the given store owner, so widgets built with the same owner
        // share one CovidStatusViewModel.
        CovidStatusViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(CovidStatusViewModel.class);
        // A shared model of any other type, or null, is passed as null.
        view.initialize(lifecycleOwner, viewModel, org, theme, sharedModel instanceof PreloginCovidStatusModel ? (PreloginCovidStatusModel) sharedModel : null);

        return view;
    }
}
