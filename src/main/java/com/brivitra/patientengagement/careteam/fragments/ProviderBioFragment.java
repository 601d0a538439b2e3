/*
 * Shows one provider's biography for an encounter in a RecyclerView. The details either come
 * ready-made from the arguments or saved state, or are fetched from the care-team web service. A
 * factory method packs the encounter context, provider, id, name and featured flag into arguments.
 * onCreate unpacks them and finds the component host, onCreateView builds the adapter and may set
 * an early title, and onViewCreated shows known details, reports an error or starts a request.
 * Each request path ends in showDetails or showError, and showDetails keeps the result so
 * onSaveInstanceState can carry it across re-creation.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.CareTeamApiProvider;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderBioAdapter;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class ProviderBioFragment extends Fragment {

    /**
     * Keys for the arguments bundle; KEY_PROVIDER is also the key used for the saved instance
     * state.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_PROVIDER_NAME = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_NAME";
    private static final String KEY_IS_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     * Bio currently shown, set from saved state, the arguments or a finished request, and written
     * out in onSaveInstanceState so a re-created fragment can skip the network call.
     */
    private EncounterSpecificProviderBioDetails providerDetails;
    private EncounterContext encounterContext;
    private String providerId;
    private String providerName;
    /**
     * Featured flag taken from the arguments and handed to the adapter whenever a bio is
     * displayed.
     */
    private boolean featured;
    private ProviderBioAdapter adapter;
    private View loadingView;
    /**
     * Receives the screen title and gets first chance to handle web service failures; resolved
     * once in onCreate.
     */
    private IComponentHost componentHost;

    public ProviderBioFragment() {
    }

    /**
     * Used when the full bio is already loaded; the id and name are copied out of the details so
     * the key checks in onCreate pass and the title can be set before the bio is bound.
     */
    public static ProviderBioFragment newInstance(EncounterContext encounterContext,
                                                  EncounterSpecificProviderBioDetails providerDetails,
                                                  boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_PROVIDER, providerDetails);
        args.putString(KEY_PROVIDER_ID, providerDetails.getProviderID());
        args.putString(KEY_PROVIDER_NAME, providerDetails.getName());
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProviderBioFragment newInstance(EncounterContext encounterContext,
                                                  String providerId,
                                                  String providerName,
                                                  boolean isFeatured) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        // The explicit null entry keeps KEY_PROVIDER present, which onCreate requires through
        // containsKey; without it no argument would be read and onViewCreated would take the error
        // path.
        args.putParcelable(KEY_PROVIDER, null);
        args.putString(KEY_PROVIDER_ID, providerId);
        args.putString(KEY_PROVIDER_NAME, providerName);
        args.putBoolean(KEY_IS_FEATURED, isFeatured);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved details take priority over the arguments, so a bio fetched earlier is restored
        // instead of the one, possibly null, that the fragment was created with.
        if (savedInstanceState != null) {
            providerDetails = savedInstanceState.getParcelable(KEY_PROVIDER);
        }
        // Arguments are read only when the context, provider and provider id keys all exist;
        // otherwise every field stays null and onViewCreated reports an unknown error.
        if (getArguments() != null &&
                getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) &&
                getArguments().containsKey(KEY_PROVIDER) &&
                getArguments().containsKey(KEY_PROVIDER_ID)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            providerId = getArguments().getString(KEY_PROVIDER_ID);
            providerName = getArguments().getString(KEY_PROVIDER_NAME);
            featured = getArguments().getBoolean(KEY_IS_FEATURED);
            if (providerDetails == null) {
                providerDetails = getArguments().getParcelable(KEY_PROVIDER);
            }
        }
        // With no host, creation fails at once with an IllegalStateException instead of failing
        // later when a title or error is routed.
        if(findComponentHost() == null){
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        } else {
            componentHost = findComponentHost();
        }
    }

    /**
     * Prefers a parent fragment that implements IComponentHost over the hosting context, and
     * returns null when neither does.
     */
    private IComponentHost findComponentHost() {
        if(getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)getParentFragment();
        } else if(getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        loadingView = root.findViewById(R.id.wp_careteam_providerbio_loadingview);
        // Without an encounter context no adapter is created, so a later showDetails only hides
        // the loading view and sets the title.
        if (encounterContext != null) {
            adapter = new ProviderBioAdapter(encounterContext);
            RecyclerView recyclerView = root.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(adapter);
        }
        // A name known from the arguments lets the title appear while the bio is still loading.
        if (!StringUtils.isNullOrWhiteSpace(providerName)) {
            updateTitle();
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Existing details, saved or passed in, are shown without a request; a request is made
        // only when the context, its encounter and a non-blank provider id are all present.
        if (providerDetails != null) {
            showDetails(providerDetails);
        } else if (encounterContext == null || encounterContext.getEncounter() == null || StringUtils.isNullOrWhiteSpace(providerId)) {
            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
        } else {

            // Shown before the request starts and hidden again by whichever of showDetails or
            // showError runs.
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Organizations offering the 2019 treatment team feature use the newer endpoint; others use the older one.
            if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
                //Initialize and get the data for the Visit Provider Bio related to this Provider from the webservice.
                CareTeamApiProvider.getWebServiceAPI().getEncounterSpecificProviderBio(encounterContext,
                    encounterContext.getEncounter().getIdentifier(),
                    encounterContext.getEncounter().getUniversalIdentifier(),
                    providerId)
                .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                    @Override
                    public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse provider) {
                        // A response that is null or carries no bio is reported as an unknown web
                        // error instead of being shown empty.
                        if (provider != null && provider.getProviderBio() != null) {
                            showDetails(provider.getProviderBio());
                        } else {
                            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        showError(ex);
                    }
                })
                .run();
            } else {
                //Initialize and get the data for the Visit Provider Bio related to this Provider from the webservice.
                CareTeamApiProvider.getWebServiceAPI().getEncounterSpecificProviderBioLegacy(encounterContext,
                    encounterContext.getEncounter().getIdentifier(),
                    encounterContext.getEncounter().getUniversalIdentifier(),
                    providerId)
                .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                    @Override
                    public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse provider) {
                        // Same handling as the newer endpoint: a null response or a response
                        // without a bio counts as an unknown web error.
                        if (provider != null && provider.getProviderBio() != null) {
                            showDetails(provider.getProviderBio());
                        } else {
                            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        showError(ex);
                    }
                })
                .run();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the first adapter item after a configuration change; the adapter is null when no
        // encounter context was given.
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the latest bio, which is still null if no request has finished, under the key
        // onCreate reads back.
        outState.putParcelable(KEY_PROVIDER, providerDetails);
    }

    private void showError(WebServiceFailedException ex) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // The host may consume the failure; a generic server error toast appears only when there
        // is no host or it declines, and the fragment is still attached to an activity.
        if((componentHost == null || !componentHost.handleWebServiceTaskFailed(ex)) && getActivity() != null){
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDetails(@NonNull EncounterSpecificProviderBioDetails providerBio) {
        // The bio is kept before any view work so it is saved even if the fragment is detached;
        // the adapter is updated only while a context exists.
        providerDetails = providerBio;
        if (adapter != null && getContext() != null) {
            adapter.setProviderBio(getContext(), providerBio, featured);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        updateTitle();
    }

    private void updateTitle() {
        // The loaded details' name wins over the name from the arguments; the title goes to the
        // host while attached, otherwise to the activity, and nothing changes when both names are
        // missing.
        if(componentHost != null && getContext() != null) {
            if (providerDetails != null) {
                componentHost.setComponentTitle(providerDetails.getName());
            } else if (!StringUtils.isNullOrWhiteSpace(providerName)) {
                componentHost.setComponentTitle(providerName);
            }
        }
        else if(getActivity() != null) {
            if (providerDetails != null) {
                getActivity().setTitle(providerDetails.getName());
            } else if (!StringUtils.isNullOrWhiteSpace(providerName)) {
                getActivity().setTitle(providerName);
            }
        }
    }
}
