/*
 * Shows the list of feature buttons for one encounter. newInstance stores the patient, encounter,
 * feature list and header label in the fragment arguments, and every getter reads them back from
 * there. populateActivities rebuilds the buttons, keeping only features that are allowed for the
 * encounter and available, and hides the whole view when none qualify. A local broadcast receiver
 * lives between onCreateView and onDestroyView; for its own encounter it has refreshBadge fetch a
 * new badge count, update the feature, write the list back into the arguments and redraw. Tapping
 * a button either launches a custom feature directly or asks the parent fragment or the hosting
 * context to show the feature's fragment.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.MyChartNowServices;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.utilities.CustomFeatureLauncher;

import java.util.ArrayList;
import java.util.Optional;

public class MyChartNowActivityFragment extends Fragment {

    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES";
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    /**
     * buttonLabel becomes the header label shown above the list. The feature list is stored under
     * KEY_ACTIVITIES, and refreshBadge later writes an updated list back under the same key.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activities, CharSequence buttonLabel) {
        Fragment result = new MyChartNowActivityFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        arguments.putParcelableArrayList(KEY_ACTIVITIES, activities);
        arguments.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, buttonLabel);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Assigned in onCreateView; while it is null, populateActivities builds no buttons.
     */
    private LinearLayout activityListContainer;

    private EncounterContext getEncounterContext() {
        if (null != getArguments() && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * Returns a raw ArrayList, so populateActivities casts each element to Feature.
     */
    private ArrayList getActivities() {
        if (null != getArguments() && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (null != getArguments() && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Redraws only while a view exists, so badge callbacks that arrive after onDestroyView change
     * nothing.
     */
    private void refreshView() {
        View root = getView();
        if (root != null) {
            populateActivities(root);
        }
    }

    private void showServerError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_mychart_now_activity_fragment, container, false);

        CharSequence headerLabel = getHeaderLabel();
        MyChartTextView headerLabelTextView = root.findViewById(R.id.wp_mychart_now_activities_header);
        // A null or whitespace-only label hides the header instead of showing an empty row.
        if (null != headerLabel && !StringUtils.isNullOrWhiteSpace(headerLabel)) {
            // Left-to-right layouts show the label as plain text
            if (getContext() != null && getContext().getResources() != null &&
                    !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
                headerLabelTextView.setText(headerLabel.toString());
            } else {
                // In right-to-left layouts, or when the context or resources are unavailable, the
                // original CharSequence is kept, so any styling spans it carries survive; toString
                // on the other path drops them.
                headerLabelTextView.setText(headerLabel);
            }
            headerLabelTextView.setVisibility(View.VISIBLE);
        } else {
            headerLabelTextView.setVisibility(View.GONE);
        }

        activityListContainer = root.findViewById(R.id.wp_mychart_now_activity_list);

        // Registration is tied to the view's lifetime and paired with the unregister in
        // onDestroyView. The action string must match the one the sender broadcasts.
        Optional.ofNullable(getContext()).ifPresent(context ->
                BroadcastManager.registerLocalReceiver(context, activityReceiver,
                        "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED")
        );
        return root;
    }

    @Override
    public void onDestroyView() {
        Optional.ofNullable(getContext()).ifPresent(context ->
                BroadcastManager.unregisterReceiver(context, activityReceiver)
        );
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has assigned activityListContainer, so the first build has a
        // container to fill.
        populateActivities(view);
    }

    private CharSequence getHeaderLabel() {
        if (null != getArguments() && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    private void populateActivities(final View parentView) {
        boolean viewHasActivities = false;

        ArrayList activities = getActivities();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();

        // Without both contexts the method returns before touching the list or the parent view's
        // visibility.
        if (null == patientContext || null == encounterContext) {
            return;
        }

        if (null != activities && null != activityListContainer) {
            // Existing buttons are cleared first so that each rebuild replaces the list instead of
            // appending to it.
            activityListContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < activities.size(); i++) {
                final Feature feature = (Feature) activities.get(i);
                if (feature.getType().hasSecurityForEncounter(encounterContext) && feature.isAvailable()) {
                    // isLastItem is measured against the full list, so the spacer is hidden only
                    // on the button for the list's final feature. For example, if the third of
                    // three features is filtered out, the second button keeps its spacer.
                    View activityButton = createActivityButton(inflater, feature, i == activities.size() - 1);
                    activityButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onFeatureClicked(feature);
                        }
                    });
                    activityListContainer.addView(activityButton);
                    viewHasActivities = true;
                }
            }
        }

        // The fragment's whole root view is hidden, header included, when no feature qualified or
        // the list or container was missing.
        if (false == viewHasActivities) {
            parentView.setVisibility(View.GONE);
        } else {
            parentView.setVisibility(View.VISIBLE);
        }
    }

    private View createActivityButton(LayoutInflater inflater, Feature feature, boolean isLastItem) {
        View activityButtonView = inflater.inflate(R.layout.wp_mychart_now_activity_button, activityListContainer, false);

        MyChartTextView activityButtonTitle = activityButtonView.findViewById(R.id.wp_now_activity_button_title);
        final ImageView iconView = activityButtonView.findViewById(R.id.wp_now_activity_button_image);
        ImageView badgeView = activityButtonView.findViewById(R.id.wp_now_activity_button_badge);
        View spacer = activityButtonView.findViewById(R.id.wp_now_activity_button_spacer);

        Context context = getContext();
        String displayName = feature.getDisplayName(context, getPatientContext());
        activityButtonTitle.setText(displayName);
        if (null != context) {
            // A blank image URL uses the feature's built-in icon. Otherwise ImageLoader fetches
            // the image, and a failed load falls back to the built-in icon while the fragment
            // still has a context.
            if (StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                loadFeatureImage(feature, iconView, context);
            } else {
                ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource requestedSource) {
                        iconView.setImageDrawable(image);
                        // The loaded image is tinted with the patient colour, the same as the
                        // built-in icon path.
                        applyPatientColor(iconView);
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource requestedSource) {
                        if (null != getContext()) {
                            loadFeatureImage(feature, iconView, getContext());
                        }
                    }
                });
            }
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (null != theme) {
            // The unread dot takes the organisation's branded indicator colour when a theme is
            // available.
            int dotColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR);
            UiUtil.colorifyDrawable(badgeView.getDrawable(), dotColor);
        }

        // A count above zero shows the dot, makes the title bold and sets an unread accessibility
        // label; zero or a negative count hides the dot.
        int badgeCount = feature.getBadgeCount(getEncounterContext());

        if (badgeCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // If the context is gone while the count is positive, the dot still shows but the title
        // stays normal and the plain name is used for accessibility.
        if (null != getContext() && badgeCount > 0) {
            activityButtonTitle.setTypeface(activityButtonTitle.getTypeface(), Typeface.BOLD);
            activityButtonView.setContentDescription(getContext().getString(R.string.wp_now_activity_button_unread_acc_label, displayName));
        } else {
            activityButtonTitle.setTypeface(activityButtonTitle.getTypeface(), Typeface.NORMAL);
            activityButtonView.setContentDescription(displayName);
        }

        // Spacers separate consecutive buttons, so the final one has none.
        spacer.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

        return activityButtonView;
    }

    private final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present; the encounter check below keeps invalidations meant for
            // other encounters from touching this list.
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") &&
                    intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                EncounterContext encounterContext = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
                String filter = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");

                if (encounterContext.isSameEncounter(getEncounterContext())) {
                    refreshBadge(filter);
                }
            }
        }
    };

    /**
     * Scans the features for the first one whose activity descriptor equals the filter, ignoring
     * case (for example, "abc" matches "ABC"). It handles only that feature and then returns.
     */
    private void refreshBadge(String filter) {
        ArrayList<Feature> features = getActivities();

        if (features == null) {
            return;
        }

        for (Feature feature : features) {
            String connectionIdentifier = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getType());
            if (filter.equalsIgnoreCase(connectionIdentifier)) {
                // A feature that is not yet loaded causes an immediate redraw before its badge
                // request is sent.
                if (!feature.isLoaded()) {
                    refreshView();
                }

                EncounterContext encounterContext = getEncounterContext();
                if (encounterContext == null) {
                    return;
                }

                IPEEncounter encounter = getEncounterContext().getEncounter();
                if (encounter == null) {
                    return;
                }

                // The matched descriptor also serves as the web-service identifier, sent together
                // with the encounter's identifier and universal identifier.
                IWebService badgeRequest = MyChartNowServices.getInstance().createWebService(
                        connectionIdentifier,
                        encounterContext,
                        encounter.getIdentifier(),
                        encounter.getUniversalIdentifier()
                );
                badgeRequest.setCompleteListener(new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object response) {
                        // The response is cast to BadgeCountResponse, and its activity name is
                        // passed to the feature's updateBadge.
                        BadgeCountResponse badgeResponse = (BadgeCountResponse) response;
                        feature.updateBadge(badgeResponse.getActivityName());

                        if (getArguments() != null) {
                            // The list with the updated Feature is stored back into the arguments,
                            // so the next getActivities call and the redraw below see the new
                            // badge.
                            getArguments().putParcelableArrayList(KEY_ACTIVITIES, features);
                        }

                        refreshView();
                    }
                });
                badgeRequest.run();

                // Returning here means that only the first matching feature gets a request.
                return;
            }
        }
    }

    /**
     * Clicks are ignored when the patient, the encounter or the context is unavailable.
     */
    private void onFeatureClicked(Feature f) {
        final Fragment fragment;
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        if (null == patientContext || null == encounterContext || null == context) {
            return;
        }

        // Custom features launch through CustomFeatureLauncher with their launch data and need a
        // patient; without one, a generic server-error toast is shown.
        if (f.getType() == MyChartNowFeatureType.Custom) {
            if (patientContext.getPatient() != null) {
                CustomFeatureLauncher.launch(context, patientContext.getPatient(), f.getLaunchData());
            } else {
                showServerError();
            }
        } else {
            String displayName = f.getDisplayName(context, patientContext);
            // Other feature types supply their own fragment; when it is null, the click has no
            // effect.
            fragment = f.getType().getLaunchFragment(patientContext, encounterContext, context, displayName);

            if (null != fragment) {
                // A parent fragment acting as IComponentHost is preferred over the hosting
                // context; if neither implements it, the fragment is never shown.
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(fragment, f.getType().getNavigationType());
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).launchComponentFragment(fragment, f.getType().getNavigationType());
                }
            }
        }
    }

    /**
     * Sets the feature's built-in icon and tints it with the patient colour.
     */
    private void loadFeatureImage(Feature feature, ImageView iconView, Context context) {
        iconView.setImageDrawable(feature.getIconDrawable(context));
        applyPatientColor(iconView);
    }

    /**
     * The tint is skipped when there is no patient, leaving the drawable's own colours.
     */
    private void applyPatientColor(final ImageView iconView) {
        PatientContext patientContext = getPatientContext();
        if (null != patientContext && null != patientContext.getPatient()) {
            @ColorInt int transitionFromColor = patientContext.getPatient().getColor(getContext());
            UiUtil.colorifyDrawable(iconView.getDrawable(), transitionFromColor);
        }
    }
}
