/*
 * Shows the encounter's providers in a RecyclerView whose adapter reads the fragment's own
 * providers list by position. That list is filled by observing CareTeamViewModel, obtained from
 * the activity's ViewModelProvider, so the same model object is shared by every fragment of that
 * activity. Each emitted result clears the list, refills it and sorts it before the adapter is
 * told to redraw. A tap on a row goes through the component host, which opens ProviderBioFragment
 * as an information popover.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.ProviderListResult;
import com.brivitra.patientengagement.careteam.models.Sorting;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole treatment team of an encounter ("See All" of the widget), in the providers' default
 * order (featured first, then those caring for the patient now, the most recent first). A tap opens
 * the provider's bio.
 */
public class ProviderListFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";

    /**
     * Changed only by the observer in onCreateView; the adapter indexes into it, so every change
     * must be followed by a notify call before the next layout.
     */
    private final List<EncounterSpecificListableProvider2018> providers = new ArrayList<>();

    /**
     * @param encounterSpecific whether the list is the encounter's treatment team (the one list
     *                          this build offers)
     */
    public static ProviderListFragment newInstance(@NonNull EncounterContext encounterContext, boolean encounterSpecific, String activityTitle) {
        // Only the encounter context and the title are put into the arguments, which onCreateView
        // reads back, including after the fragment is recreated.
        ProviderListFragment fragment = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EncounterContext encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Without a host, the title stays unchanged and tapping a row does nothing.
        IComponentHost host = getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
        if (host != null) {
            host.setComponentTitle(requireArguments().getString(KEY_ACTIVITY_TITLE));
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row;
                // the row's child views are looked up again on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_careteam_widget_encounter_provider_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EncounterSpecificListableProvider2018 provider = providers.get(position);
                View row = holder.itemView;
                ProviderImageView image = row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
                image.setProviderImage(provider, provider.getName(), encounterContext, provider.getIconColorIndex(row.getContext()), 2);
                // The icon marks featured providers; INVISIBLE keeps its space for the others, so
                // every name starts at the same position.
                row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).setVisibility(provider.isFeatured() ? View.VISIBLE : View.INVISIBLE);
                ((TextView) row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name)).setText(provider.getName());
                ((TextView) row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role)).setText(provider.getRoleLabel(row.getContext()));
                row.setOnClickListener(v -> {
                    if (host != null) {
                        // The bio is built from the listed provider's own data, with its featured
                        // flag passed alongside, rather than being requested here by provider ID.
                        host.launchComponentFragment(ProviderBioFragment.newInstance(encounterContext,
                                new EncounterSpecificProviderBioDetails(provider), provider.isFeatured()), NavigationType.INFORMATION_POPOVER);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return providers.size();
            }
        });
        // Scoped to the activity, so this fragment gets the same model instance as any other
        // fragment of that activity that asks for it.
        CareTeamViewModel model = new ViewModelProvider(requireActivity()).get(CareTeamViewModel.class);
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed and
        // a recreated view registers a fresh observer.
        model.getProviders(requireContext(), encounterContext, null).observe(getViewLifecycleOwner(), (ProviderListResult result) -> {
            providers.clear();
            // A null result leaves the list empty, and the adapter is still notified so that any
            // old rows disappear.
            if (result != null) {
                providers.addAll(result.getProviders());
            }
            // The sort options come from the first provider, so sorting needs at least one
            // provider; with three providers, for example, all three are reordered by that first
            // option's comparator before the adapter redraws them.
            if (!providers.isEmpty()) {
                Sorting.SortOption defaultOrder = (Sorting.SortOption) providers.get(0).getSortOptions(requireContext()).get(0);
                providers.sort(defaultOrder.getComparator());
            }
            // notifyDataSetChanged rebinds every visible row, because the clear, refill and sort
            // can move any provider to any position.
            list.getAdapter().notifyDataSetChanged();
        });
        return list;
    }
}
