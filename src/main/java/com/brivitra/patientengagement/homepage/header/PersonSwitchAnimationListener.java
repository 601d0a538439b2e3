/*
 * Runs when the switcher's closing animation ends. It adds a transparent image of the chosen
 * person, restyles the person button (the search bar's, or the menu button) and, when there is a
 * search bar, the settings button, then fades them in together over 300 ms.
 * PersonSwitchEndListener then binds the person to the header. When notifyOnEnd is set, the feed
 * refresh is requested as the fade starts, not after it.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.PersonButtonFactory;
import com.brivitra.patientengagement.homepage.R;

/**
 * Fades in the newly selected person's image and buttons once the proxy switcher has closed.
 */
class PersonSwitchAnimationListener implements Animation.AnimationListener {
    final HeaderView headerView;
    final IPEPerson person;
    /**
     * True when the selected person differs from the previous one.
     */
    final boolean notifyOnEnd;

    PersonSwitchAnimationListener(HeaderView headerView, IPEPerson nextPerson, boolean notify) {
        super();
        this.headerView = headerView;
        this.person = nextPerson;
        this.notifyOnEnd = notify;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final CollapsiblePersonImageView personView = headerView.createPersonImageView(person);
        final CoreButton personButton;
        final CoreButton settingsButton;
        final int backgroundColor = ContextCompat.getColor(
            headerView.getContext(), R.color.wp_White);
        int foregroundColor = PersonButtonFactory.getPersonColor(
                headerView.getContext(), person);

        SearchBarView searchBar = headerView.searchBar;
        // Both search bar buttons must exist to be styled; otherwise the menu button is styled
        // alone and there is no settings button.
        if (searchBar != null && searchBar.personButton != null &&
            searchBar.settingsButton != null)
        {
            personButton = PersonButtonFactory.styleButton(
                headerView.getContext(), searchBar.personButton, foregroundColor, backgroundColor);
            CoreButton searchSettings = searchBar.settingsButton;
            Integer settingsToneColor = searchSettings.getToneColorOverride();
            // When the settings tone is unset or white, the colour arguments are swapped relative
            // to the person button; otherwise they match it.
            if (settingsToneColor == null || settingsToneColor == backgroundColor) {
                settingsButton = PersonButtonFactory.styleButton(
                    headerView.getContext(), searchSettings,
                        backgroundColor, foregroundColor);
            } else {
                settingsButton = PersonButtonFactory.styleButton(
                    headerView.getContext(), searchSettings,
                        foregroundColor, backgroundColor);
            }
        } else {
            personButton = PersonButtonFactory.styleButton(
                headerView.getContext(), headerView.menuButton,
                foregroundColor, backgroundColor);
            settingsButton = null;
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                personView, "alpha", 0, 1);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(
                personButton, "alpha", 0, 1);
        if (settingsButton != null) {
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(
                settingsButton, "alpha", 0, 1);
            animatorSet.play(animator1).with(animator2).with(animator3);
        } else {
            animatorSet.play(animator1).with(animator2);
        }
        animatorSet.setDuration(300);
        animatorSet.addListener(new PersonSwitchEndListener(
                this, personView, personButton, settingsButton)
        );
        animatorSet.start();

        // Requested right after the fade starts.
        if (notifyOnEnd) {
            HeaderCallbacks headerListener = headerView.headerListener;
            if (headerListener != null) {
                headerListener.refreshFeed();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
