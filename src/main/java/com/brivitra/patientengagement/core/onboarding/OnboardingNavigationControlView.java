/*
 * Builds the bottom navigation bar for onboarding screens, with back, next, action and play
 * buttons taken from an inflated layout. Each tap is forwarded to the navigation listener stored
 * by setUpContent, and taps made before that call are ignored. setUpContent also resets the back
 * and play styles and the back, next and play labels. Title, style and primary-button changes
 * should therefore come after it, or they will be overwritten. Callers decide which optional
 * buttons appear through hideBack, showAction and showPlay, and every other visibility comes from
 * the layout.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public class OnboardingNavigationControlView extends LinearLayout {
    public enum OnboardingNavButtonType {
        BACK, NEXT, ACTION
    }

    private CoreButton _backButton;
    private CoreButton _nextButton;
    private CoreButton _actionButton;
    private CoreButton _playButton;
    private UserContext _userContext;
    private IOnboardingNavigationListener _navigationListener;

    public OnboardingNavigationControlView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * The layout is inflated with no parent, so match-parent params are given when it is added,
     * and the four click listeners are attached once here.
     */
    private void shareInit() {
        // Inflate view and add
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.wp_core_onboarding_navigation_control, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mainView, layoutParams);

        // Wire up elements
        _actionButton = (CoreButton) mainView.findViewById(R.id.wp_action_button);
        _backButton = (CoreButton) mainView.findViewById(R.id.wp_back_button);
        _nextButton = (CoreButton) mainView.findViewById(R.id.wp_next_button);
        _playButton = (CoreButton) mainView.findViewById(R.id.wp_play_button);

        _actionButton.setOnClickListener(v -> onActionTapped());
        _backButton.setOnClickListener(v -> onBackTapped());
        _nextButton.setOnClickListener(v -> onNextTapped());
        _playButton.setOnClickListener(v -> onPlayTapped());
    }

    /**
     * The order matters: if setPrimaryButton(BACK) runs before this, applyTheme puts the back
     * button back to SECONDARY, and a setNextTitle made earlier is replaced by the default next
     * label.
     */
    public void setUpContent(UserContext userContext, IOnboardingNavigationListener navigationListener) {
        _userContext = userContext;
        _navigationListener = navigationListener;

        applyTheme();
        setViewStrings();
    }

    /**
     * The button is disabled as well as hidden, so it cannot be triggered while GONE. No method in
     * this class shows it again.
     */
    public void hideBack() {
        _backButton.setEnabled(false);
        _backButton.setVisibility(View.GONE);
    }

    public void showAction() {
        _actionButton.setEnabled(true);
        _actionButton.setVisibility(View.VISIBLE);
    }

    public void showPlay() {
        _playButton.setEnabled(true);
        _playButton.setVisibility(View.VISIBLE);
    }

    public void setActionTitle(String title) { _actionButton.setText(title); }
    public void setNextTitle(String title) {
        _nextButton.setText(title);
    }
    /**
     * Only the next button's tone can be changed from outside. setPrimaryButton changes priority
     * alone.
     */
    public void setNextButtonStyle(ButtonPriority priority, ButtonTone tone) {
        _nextButton.setPriority(priority);
        _nextButton.setTone(tone);
    }
    /**
     * Only the chosen button is raised to PRIMARY, and the others keep their current priority.
     * Calling it for two types leaves both buttons primary.
     */
    public void setPrimaryButton(OnboardingNavButtonType buttonType) {
        switch (buttonType) {
            case BACK:
                _backButton.setPriority(ButtonPriority.PRIMARY);
                break;
            case NEXT:
                _nextButton.setPriority(ButtonPriority.PRIMARY);
                break;
            case ACTION:
                _actionButton.setPriority(ButtonPriority.PRIMARY);
                break;
        }
    }

    /**
     * Back and play are always reset to secondary neutral here. Next and action keep the styles
     * set by the layout or earlier calls.
     */
    private void applyTheme() {
        _backButton.setPriority(ButtonPriority.SECONDARY);
        _backButton.setTone(ButtonTone.NEUTRAL);

        _playButton.setPriority(ButtonPriority.SECONDARY);
        _playButton.setTone(ButtonTone.NEUTRAL);
    }

    /**
     * The action button gets no default label here, so it has only the text from the layout or
     * from setActionTitle.
     */
    private void setViewStrings() {
        _backButton.setText(R.string.wp_core_onboarding_back);
        _nextButton.setText(R.string.wp_core_onboarding_next);
        _playButton.setText(R.string.wp_core_onboarding_how_to_video);
    }

    /**
     * Each tap handler drops the tap when setUpContent has not yet stored a listener.
     */
    private void onActionTapped() {
        if (_navigationListener == null) {
            return;
        }

        _navigationListener.actionTapped();
    }

    private void onBackTapped() {
        if (_navigationListener == null) {
            return;
        }

        _navigationListener.backTapped();
    }

    private void onNextTapped() {
        if (_navigationListener == null) {
            return;
        }

        _navigationListener.nextTapped();
    }

    private void onPlayTapped() {
        if (_navigationListener == null) {
            return;
        }

        _navigationListener.playTapped();
    }
}
