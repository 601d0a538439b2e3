/*
 * Shows the last screen of a two-factor workflow. The workflow kind stored in the arguments picks
 * the title, subtitle, reminder, image and button text. On first creation the fragment submits the
 * workflow to the web service, and in post-login workflows it also marks the activity result as
 * OK. Arguments are set only through newInstance, and the getters fall back to null or UNKNOWN
 * when an argument is missing. onAttach captures the host and listener, onCreateView fills and
 * wires the views, and onStart announces the subtitle and animates the image. The finish button
 * hands control to the listener during enrollment and otherwise finishes the activity.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;

/**
 * Provides a confirmation of the two-factor workflow the user has completed.
 */
public class TwoFactorOptInConfirmationFragment extends Fragment {

    /**
     * Argument key for the user context.
     */
    private static final String USER_CONTEXT = "userContext";

    /**
     * Argument key for the type of workflow.
     */
    private static final String TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Set only when the attaching context implements IComponentHost; if it stays null,
     * non-enrollment workflows skip setting the component title.
     */
    private IComponentHost host;
    /**
     * Read only by the finish click in ENROLLMENT; if it is null, enrollment falls through to
     * finishing the activity like the other workflows.
     */
    private TwoFactorFlowListener listener;

    private MyChartTextView titleTextView;
    private ImageView imageView;
    private MyChartTextView subtitleTextView;
    private MyChartTextView reminderTextView;
    private CoreButton finishButton;

    /**
     * Allows creation of a fragment with the provided values
     */
    public static TwoFactorOptInConfirmationFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorOptInConfirmationFragment fragment = new TwoFactorOptInConfirmationFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT, userContext);
        // Stored as a Serializable, which getWorkflow casts back; a null workflow here is read
        // later as UNKNOWN.
        bundle.putSerializable(TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * @return The user context from the bundle
     */
    private UserContext getUserContext() {
        UserContext userContext = null;
        // With no arguments or no key this returns null, which makes runWorkflowRequest return
        // early and applyThemeBackground skip the branded color.
        if (getArguments() != null && getArguments().containsKey(USER_CONTEXT)) {
            userContext = getArguments().getParcelable(USER_CONTEXT);
        }
        return userContext;
    }

    /**
     * Updates the display based on the workflow.
     */
    private void applyWorkflowText() {
        // The title, the subtitle and reminder, and the button are set by three separate checks.
        // For example, OPT_OUT sets the host title, the opt-out subtitle and reminder, and the
        // generic Finish text.
        if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            titleTextView.setText(R.string.wp_two_factor_enrollment_title);
        }
        else {
            // Workflows other than ENROLLMENT show their title through the host rather than the
            // layout's title view.
            if (host != null) {
                host.setComponentTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
            }
        }

        if (getWorkflow() == TwoFactorWorkflow.OPT_IN) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        }
        else if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        }
        else {
            finishButton.setText(getString(R.string.wp_generic_finish));
        }
    }

    private void bindClickListener() {
        // The handler reads the workflow at click time, so it always matches the arguments the
        // screen was built from.
        finishButton.setOnClickListener(v -> {
            if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
                if (listener != null) {
                    // The return keeps the activity open so the listener can take over; without a
                    // listener, enrollment drops through to finish().
                    listener.onWorkflowComplete(true, false);
                    return;
                }
            }

            // Otherwise, finish the activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    /**
     * Runs the workflow request for the current user.
     */
    private void runWorkflowRequest() {
        // Without a user context no request is made, and the screen still shows as usual.
        if (getUserContext() == null) {
            return;
        }

        UserContext userContext = getUserContext();
        // No complete or error listener is attached, so the request's outcome never changes what
        // this screen shows.
        AuthenticationWebServiceFactory.getInstance().submitTwoFactorWorkflow(userContext).run();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Checked separately from the listener because one context may implement either interface,
        // both, or neither.
        if (context instanceof IComponentHost) {
            host = (IComponentHost)context;
        }

        if (context instanceof TwoFactorFlowListener) {
            listener = (TwoFactorFlowListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getWorkflow never returns null, so isPostLoginWorkflow can be called directly. The
        // result is set on every creation, including recreation, because this check comes before
        // the saved-state check.
        if (getActivity() != null && getWorkflow().isPostLoginWorkflow()) {
            // Report success to the hosting activity.
            getActivity().setResult(Activity.RESULT_OK);
        }

        // A non-null saved state means the fragment is being recreated, and returning here keeps
        // the workflow from being submitted a second time.
        if (savedInstanceState != null) {
            // Only run the request on first creation.
            return;
        }

        runWorkflowRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
            R.layout.wp_two_factor_opt_in_confirmation_fragment,
            container,
            false
        );
        // Pads the root view for the system bars so the content is not drawn under them.
        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);

        titleTextView = view.findViewById(R.id.wp_title_text_view);
        imageView = view.findViewById(R.id.wp_image_view);
        subtitleTextView = view.findViewById(R.id.wp_subtitle_text_view);
        reminderTextView = view.findViewById(R.id.wp_reminder_text_view);
        finishButton = view.findViewById(R.id.wp_finish_button);

        // The views must be looked up first, because these calls write to them and attach the
        // click handler.
        applyWorkflowText();
        bindClickListener();
        applyThemeBackground(view);

        // This runs after applyWorkflowText, so the title is hidden even when that method has just
        // given it text.
        if (getWorkflow().isPostLoginWorkflow()) {
            // Hide the title in post-login workflows.
            titleTextView.setVisibility(View.GONE);
        }

        // ENROLLMENT and OPT_OUT show the skipped icon, while OPT_IN and UNKNOWN show the check
        // mark.
        if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            imageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        }
        else {
            imageView.setImageResource(R.drawable.wp_icon_circle_check);
        }

        return view;
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible again, so both the announcement and
        // the animation replay then.
        super.onStart();

        // Announce the subtitle for accessibility
        announceForAccessibility(subtitleTextView);

        // Add a bouncy animation on the image after a brief delay
        imageView.postDelayed(() -> {
            // After a 300 ms delay the image grows to 1.33 times its size over 333 ms, then the
            // end action shrinks it back to 1.0 over another 333 ms, about 966 ms in all.
            ViewPropertyAnimator animator = imageView.animate();
            animator.scaleX(1.33F);
            animator.scaleY(1.33F);
            animator.setDuration(333);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.withEndAction(() -> {
                // A fresh animate() call in the end action starts the return phase only once the
                // grow phase has finished.
                ViewPropertyAnimator endAnimator = imageView.animate();
                endAnimator.scaleX(1.0F);
                endAnimator.scaleY(1.0F);
                endAnimator.setDuration(333);
                endAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            });
        }, 300);
    }

    /**
     * Sends a focus accessibility event for the view after a slight delay
     */
    private void announceForAccessibility(View view) {
        // Before the view exists, or after it is destroyed, nothing is announced.
        if (getView() == null) {
            return;
        }
        // The 500 ms delay lets the view settle before focus is reported to accessibility
        // services.
        getView().postDelayed(() -> {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }, 500);
    }

    /**
     * Applies the branded theme background to the current background
     * @param view The current view
     */
    private void applyThemeBackground(View view) {
        // The branded color is applied only when a user context, an organization, a theme and a
        // post-login workflow are all present; otherwise the layout's own background stays.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            // Apply the branded theme color to the background
            if (theme != null && getWorkflow().isPostLoginWorkflow()) {
                view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    private TwoFactorWorkflow getWorkflow() {
        // Returns UNKNOWN when the arguments, the key or the stored value are missing, so callers
        // never have to check for null.
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }
}
