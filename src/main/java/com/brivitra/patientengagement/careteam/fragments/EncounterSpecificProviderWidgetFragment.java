/*
 * Shows a horizontal strip of care-team providers for one encounter, holding as many item views as
 * fit the container width, plus a See All link. The encounter context and title come from the
 * arguments read in onCreate. onCreateView measures one probe item and installs a layout listener
 * that sets visibleItemCount. onViewCreated then starts observing the provider LiveData of the
 * activity-scoped CareTeamViewModel. Results reach onChanged, which fills the strip through
 * populateProviders and switches the loading, empty and See All views; load failures reach
 * onProvidersLoadFailed. Both the layout listener and onChanged call populateProviders, so
 * whichever of width or data arrives last triggers the drawing.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.ProviderListResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * The Fragment responsible for displaying the list of Care Team providers for a given encounter.
 * Click on the list item opens the Provider Bio, and Click on "See All" opens the Provider List.
 *
 * This fragment requires a valid {@link EncounterContext}.
 */
public class EncounterSpecificProviderWidgetFragment extends Fragment implements Observer<ProviderListResult>, CareTeamViewModel.CareTeamLoadListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ACTIVITY_TITLE";

    private EncounterContext encounterContext;
    /**
     * LiveData returned by CareTeamViewModel.getProviders. It is kept so the layout listener can
     * redraw from its latest value when the visible count changes, and it stays null until
     * observeProviders runs.
     */
    private LiveData providerListData;
    private MyChartTextView emptyTextView;
    private View loadingView;
    private View errorView;
    private View seeAllView;
    private LinearLayout providerContainer;
    /**
     * Number of provider items that fit across the container. It stays 0 until the first width
     * change is laid out, and populateProviders draws nothing while it is 0.
     */
    private int visibleItemCount;
    private String activityTitle;

    /**
     * Both values travel in the arguments Bundle, so they are restored with the fragment.
     */
    public static EncounterSpecificProviderWidgetFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull String activityTitle) {
        EncounterSpecificProviderWidgetFragment fragment = new EncounterSpecificProviderWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If either key is missing neither field is set, and a null encounterContext makes
        // observeProviders skip loading entirely.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);
        providerContainer = view.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        seeAllView = view.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        loadingView = view.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_widget_encounter_errortext);
        emptyTextView = view.findViewById(R.id.wp_careteam_widget_encounter_list_empty_text);

        // Calculate the size of each potential view item so that we know how many to show at any given time.
        // This code only needs to run when we can calculate the size of each view.
        if (providerContainer != null) {
            // The probe item is inflated with attachToRoot false, so it is only measured and never
            // added to the container.
            View nextItemView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
            nextItemView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
            // Measured with no constraints in either direction, so itemHeight is the item's
            // natural height; the fit calculation below also uses it as the item's width.
            final int itemHeight = nextItemView.getMeasuredHeight();

            // calculate the size of the margins so that we can account for them in our calculations
            final double margin = getResources().getDimension(R.dimen.wp_general_margin_half) * 2;

            // Size the container to hold one item plus the margins on both sides
            ViewGroup.LayoutParams params = providerContainer.getLayoutParams();
            // margin already holds both half-margins and is doubled again here. With a 200 px item
            // and an 8 px half-margin, margin is 16 and the height becomes 200 + 32 = 232 px.
            params.height = itemHeight + (int) Math.ceil(margin * 2);
            providerContainer.setLayoutParams(params);

            // Recalculate how many providers fit whenever the container width changes
            providerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only width changes matter. On the first layout the old bounds are zero, so
                    // it also counts as a change and sets the initial count.
                    if (right - left != oldRight - oldLeft) {
                        int oldVisible = visibleItemCount;
                        // Each item is treated as itemHeight plus margin wide, one extra margin is
                        // taken off the width, and at least one item always fits. For a 1000 px
                        // width, a 200 px item and a 16 px margin: (1000 - 16) / 216 = 4.55,
                        // truncated to 4.
                        visibleItemCount = Math.max(1, (int) ((right - left - margin) / (itemHeight + margin)));
                        // Redraws only when the count really changed and data may already exist;
                        // otherwise onChanged draws once the data arrives.
                        if (oldVisible != visibleItemCount && providerListData != null) {
                            ProviderListResult providers = (ProviderListResult) providerListData.getValue();
                            if (providers != null) {
                                populateProviders(providers.getProviders());
                            }
                        }
                    }
                }
            });
        }

        if (seeAllView != null) {
            // Tinting needs the organization's theme, so the icon keeps its default colour when
            // the context or organization is missing.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                int seeAllIconTint = encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ((ImageView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon)).setColorFilter(seeAllIconTint);
            }

            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the provider list
                    if (encounterContext != null && getComponentHost() != null) {
                        // Opens the full provider list for the same encounter and carries the
                        // activity title through.
                        ProviderListFragment providerListFragment = ProviderListFragment.newInstance(encounterContext, true, activityTitle);

                        getComponentHost().launchComponentFragment(providerListFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because observeProviders uses
        // getViewLifecycleOwner and sets the visibility of the views inflated in onCreateView.
        observeProviders();
    }

    /**
     * A parent fragment that is a host wins over a host context. It returns null when neither
     * implements IComponentHost; clicks then do nothing and failures fall back to the local error
     * view.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    private void observeProviders() {
        // An activity is required because the ViewModel is scoped to it, so every fragment of that
        // activity gets the same CareTeamViewModel instance.
        if (getActivity() != null && getContext() != null && encounterContext != null) {
            // Resets to the loading state: the See All link, error and empty text stay hidden
            // until a result or failure arrives.
            if (seeAllView != null) {
                seeAllView.setVisibility(View.GONE);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }

            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }

            if (loadingView != null){
                loadingView.setVisibility(View.VISIBLE);
            }

            CareTeamViewModel careTeamModel = new ViewModelProvider(getActivity()).get(CareTeamViewModel.class);
            // Passing this as the load listener lets the model report failures through
            // onProvidersLoadFailed rather than through the LiveData value.
            providerListData = careTeamModel.getProviders(getContext(), encounterContext, this);

            // Deliver any value that is already loaded before observing for further updates.
            ProviderListResult providers = (ProviderListResult) providerListData.getValue();
            if (providers != null) {
                onChanged(providers);
            }
            providerListData.observe(getViewLifecycleOwner(), this); // Registered to lifecycle so it can remove observer onDestroyView
        }
    }

    @Override
    public void onChanged(ProviderListResult providerListResult) {
        if (providerListResult == null) {
            // Treat a null response like a WebServiceException.
            onProvidersLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
            return;
        }

        // Drawn even when the list is empty, so an empty result still clears items from an earlier
        // result once the posted update runs, provided visibleItemCount is non-zero.
        populateProviders(providerListResult.getProviders());

        if (emptyTextView != null && providerListResult.hasProviders()) {
            emptyTextView.setVisibility(View.GONE);
        } else if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            // The empty message depends on the encounter's now-context: "2" selects
            // wp_care_team_encounter_list_empty_emergency, and any other value selects the general
            // string. encounterContext is non-null here because observeProviders only subscribes
            // when it is set.
            if (encounterContext.getEncounter().getNowContext().equals("2")) {
                emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty_emergency));
            } else {
                emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty));
            }
        }

        // See All appears only after a result arrives; the failure path leaves it hidden.
        if (seeAllView != null) {
            seeAllView.setVisibility(View.VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProvidersLoadFailed(WebServiceFailedException exception) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        IComponentHost componentHost = getComponentHost();
        // The host gets the first chance to handle the failure. The inline error view is shown
        // only when there is no host or the host returns false.
        if (componentHost == null || !componentHost.handleWebServiceTaskFailed(exception)) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds item views for at most visibleItemCount providers, then swaps them into the container
     * with a single posted runnable.
     */
    private void populateProviders(final ArrayList<? extends EncounterSpecificListableProvider> providers) {
        // Stop here if we don't know how much space we have.
        if (providerContainer == null || visibleItemCount == 0) {
            return;
        }

        // Build the list of views
        final ArrayList<View> viewsToAdd = new ArrayList<>();
        // Stops at whichever is smaller, the fitting count or the list size; with 4 fitting and 2
        // providers, two items are built.
        for (int i = 0; i < visibleItemCount && i < providers.size(); i++) {
            final EncounterSpecificListableProvider provider = providers.get(i);
            View nextItemView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
            ProviderImageView nextProviderImageView = nextItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
            int iconColorIndex = provider.getIconColorIndex(nextProviderImageView.getContext());
            nextProviderImageView.setProviderImage(provider,
                    provider.getName(),
                    encounterContext,
                    iconColorIndex,
                    2);

            ImageView nextFeaturedStar = nextItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
            // The star slot is INVISIBLE rather than GONE, so non-featured items keep the same
            // layout space as featured ones.
            nextFeaturedStar.setVisibility(View.INVISIBLE);
            if (provider.isFeatured()) {
                Bitmap starImage = BitmapFactory.decodeResource(nextFeaturedStar.getResources(),
                        R.drawable.wp_careteam_featured_provider_pin);
                // The pin bitmap is wrapped in a circular drawable that uses the same colour index
                // as the provider's image, with white passed as a further colour.
                CircularBitmapDrawable starImageBackground = new CircularBitmapDrawable(
                        nextFeaturedStar.getContext(),
                        starImage,
                        ' ',
                        iconColorIndex,
                        nextFeaturedStar.getResources().getColor(R.color.wp_White),
                        2.0F);
                nextFeaturedStar.setImageDrawable(starImageBackground);
                nextFeaturedStar.setVisibility(View.VISIBLE);
            }

            MyChartTextView nextNameView = nextItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name);
            nextNameView.setText(provider.getName());

            MyChartTextView nextRoleView = nextItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
            nextRoleView.setText(provider.getRoleLabel(nextRoleView.getContext()));
            // The role label also serves as the content description read by accessibility
            // services.
            nextRoleView.setContentDescription(provider.getRoleLabel(nextRoleView.getContext()));

            nextItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to Provider Bio
                    if (encounterContext != null && getComponentHost() != null) {
                        ProviderBioFragment providerBioFragment;
                        // The 2018 provider type carries enough data to build full bio details up
                        // front; other providers pass only their ID, name and featured flag.
                        if (provider instanceof EncounterSpecificListableProvider2018) {
                            // We have additional information for this provider for the Bio page.
                            EncounterSpecificProviderBioDetails providerDetails = new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018) provider);
                            providerBioFragment = ProviderBioFragment.newInstance(encounterContext, providerDetails, provider.isFeatured());
                        } else {
                            providerBioFragment = ProviderBioFragment.newInstance(encounterContext, provider.getProviderID(), provider.getName(), provider.isFeatured());
                        }

                        getComponentHost().launchComponentFragment(providerBioFragment, NavigationType.INFORMATION_POPOVER);
                    }
                }
            });

            Animation providerAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            providerAnim.setDuration(400L);
            // Staggers each item's appearance by 50 ms, so the third item (i = 2) starts 100 ms
            // after the first.
            providerAnim.setStartOffset(i * 50);
            nextItemView.setAnimation(providerAnim);
            viewsToAdd.add(nextItemView);
        }

        // Add all the generated views to the container view.  This is executed on the mainthread by enqueueing it in post()
        providerContainer.post(new Runnable() {
            @Override
            public void run() {
                // Old items are cleared in the same runnable that adds the new ones, so each
                // redraw, whether from the layout listener or from onChanged, replaces the strip
                // rather than appending to it.
                if (providerContainer.getChildCount() > 0) {
                    providerContainer.removeAllViews();
                }
                for (View nextItemView : viewsToAdd) {
                    providerContainer.addView(nextItemView);
                }
            }
        });

        // Animate the See All button after the views are added
        if (seeAllView != null) {
            Animation seeAllAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            seeAllAnim.setDuration(400L);
            // See All starts one step after the last item: with three items the items start at 0,
            // 50 and 100 ms, and See All starts at 150 ms.
            seeAllAnim.setStartOffset(viewsToAdd.size() * 50);
            seeAllView.setAnimation(seeAllAnim);
        }
    }
}
