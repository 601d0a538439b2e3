/*
 * Lays out a feed card's action buttons in a horizontal row. bind reads up to three actions from
 * an ActionProvider and builds one CoreButton for each action that is present. Each button gets
 * the priority of its slot, the action's label and, when a person is given, that person's tone
 * color. A tap on an action that dismisses its card goes to the DismissListener; a tap on any
 * other action opens it through the FeatureSelectionListener for that person. The control hides
 * itself when the card has no actions. RefreshAction and OnboardingAction are fixed menu actions
 * for refreshing the feed and for the onboarding address.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * The buttons of a feed card: its primary, secondary and tertiary actions, in that order. A
 * button opens its action for the card's person, or dismisses the card when the action does.
 */
public class FeedActionButtonsControl extends LinearLayout {

    /**
     * A card with actions.
     */
    public interface ActionProvider {
        @Nullable
        Action getPrimaryAction();

        @Nullable
        Action getSecondaryAction();

        @Nullable
        Action getTertiaryAction();
    }

    /**
     * Told when an action dismisses its card.
     */
    public interface DismissListener {
        void onDismiss(Action action);
    }

    /**
     * Loads the feed again (the error card's button).
     */
    public static class RefreshAction implements HomeMenuAction {
        private final CharSequence displayText;

        /**
         * With no label given, the display text is the empty string.
         */
        public RefreshAction() {
            this("");
        }

        public RefreshAction(CharSequence displayText) {
            this.displayText = displayText;
        }

        @Override
        public String getId() {
            // The id and the launch address below are constant, so every RefreshAction instance
            // opens the same address.
            return "refresh";
        }

        @Override
        public CharSequence getDisplayText() {
            return displayText;
        }

        @Override
        public String getLaunchUri() {
            return "epichttp://refresh";
        }

        @Nullable
        @Override
        public IImageDataSource getIcon(@Nullable Context context) {
            return null;
        }
    }

    /**
     * Returns to the choice of person (the proxy switcher).
     */
    public static class OnboardingAction implements HomeMenuAction {
        @Override
        public String getId() {
            return "onboarding";
        }

        @Override
        public CharSequence getDisplayText() {
            // The label is always empty, so a button built from this action would have no text.
            return "";
        }

        @Override
        public String getLaunchUri() {
            return "epichttp://onboarding";
        }

        @Nullable
        @Override
        public IImageDataSource getIcon(@Nullable Context context) {
            return null;
        }
    }

    /**
     * Both constructors set a horizontal orientation, so the buttons sit side by side in slot
     * order.
     */
    public FeedActionButtonsControl(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FeedActionButtonsControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Safe to call again on the same control: each call rebuilds the row from scratch. The click
     * handlers capture this call's person and listeners, so a later bind replaces them along with
     * the buttons.
     */
    public void bind(ActionProvider provider, @Nullable IPEPerson person, @Nullable FeatureSelectionListener listener,
                     @Nullable DismissListener dismissListener) {
        // Clears the buttons from any earlier bind; without this, rebinding a reused card would
        // stack a new row beside the old one.
        removeAllViews();
        // Slot i of this array pairs with slot i of the priorities array. For example, a missing
        // secondary action leaves the tertiary action with TERTIARY priority rather than moving it
        // up.
        Action[] actions = {provider.getPrimaryAction(), provider.getSecondaryAction(), provider.getTertiaryAction()};
        ButtonPriority[] priorities = {ButtonPriority.PRIMARY, ButtonPriority.SECONDARY, ButtonPriority.TERTIARY};
        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];
            // A null slot gets no button, so a card with only a primary action shows one button.
            if (action == null) {
                continue;
            }
            CoreButton button = new CoreButton(getContext());
            button.setPriority(priorities[i]);
            // A null label becomes an empty button text, not "null".
            button.setText(action.getDisplayText() != null ? action.getDisplayText().toString() : "");
            // Without a person, the button keeps its default tone.
            if (person != null) {
                button.setToneColorOverride(person.getColor(getContext()));
            }
            button.setOnClickListener(view -> {
                // A dismissing action never reaches openMenuAction, even when a feature listener
                // is set. With no dismiss listener, the tap does nothing.
                if (action.isDismissAction()) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(action);
                    }
                } else if (listener != null) {
                    listener.openMenuAction(getContext(), person, action);
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // If all three slots were null, no child was added and the row collapses to GONE, taking
        // no space on the card.
        setVisibility(getChildCount() == 0 ? GONE : VISIBLE);
    }
}
