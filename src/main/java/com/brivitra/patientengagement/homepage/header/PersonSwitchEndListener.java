/*
 * Finishes a person switch after the fade. It binds the person to the header, removes the
 * temporary views the fade used from their parents, and moves focus to search or menu.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

class PersonSwitchEndListener extends AnimatorListenerAdapter {
    final PersonSwitchAnimationListener owner;
    final CollapsiblePersonImageView personView;
    final CoreButton personButton;
    final CoreButton secondaryButton;

    PersonSwitchEndListener(
            PersonSwitchAnimationListener owner,
            CollapsiblePersonImageView personView,
            CoreButton personButton,
            CoreButton secondaryButton)
    {
        super();
        this.owner = owner;
        this.personView = personView;
        this.personButton = personButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // setPerson updates the real views before the temporary views over them are removed.
        owner.headerView.setPerson(owner.person);
        ((ViewGroup)personView.getParent()).removeView(personView);
        ((ViewGroup)personButton.getParent()).removeView(personButton);
        // secondaryButton is null when there was no search bar.
        if (secondaryButton != null) {
            ((ViewGroup)secondaryButton.getParent()).removeView(secondaryButton);
        }
        owner.headerView.focusSearchOrMenu();
    }
}
