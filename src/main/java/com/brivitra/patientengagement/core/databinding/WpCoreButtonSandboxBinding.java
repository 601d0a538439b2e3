/*
 * Gives typed access to the views of the button sandbox layout, whose root is a ScrollView.
 * inflate creates the view tree and, if asked, adds it to the parent. The private constructor then
 * looks up each button and switch by ID once and keeps the result in public fields.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * View binding of layout/wp_core_button_sandbox.xml (written out, as the build has no binding generator).
 */
public final class WpCoreButtonSandboxBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    /**
     * This is the same object as rootView, because the layout's root is the scroll view itself.
     */
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final CoreButton standardButton;
    @NonNull
    public final CoreButton shortcutButton;
    @NonNull
    public final CoreButton linkButton;
    @NonNull
    public final CoreButton floatingButton;
    @NonNull
    public final CoreButton actionStripButton;
    @NonNull
    public final SwitchCompat iconSwitch;
    @NonNull
    public final SwitchCompat disabledSwitch;
    @NonNull
    public final SwitchCompat loadingSwitch;
    @NonNull
    public final SwitchCompat orientationSwitch;
    @NonNull
    public final CoreButton wrapButtonOne;
    @NonNull
    public final CoreButton wrapButtonTwo;
    @NonNull
    public final CoreButton matchButtonOne;
    @NonNull
    public final CoreButton matchButtonTwo;

    private WpCoreButtonSandboxBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        this.scrollView = rootView;
        // Each lookup searches the root's subtree by ID; the fields are declared non-null, so the
        // layout must contain every one of these IDs.
        standardButton = rootView.findViewById(R.id.standard_button);
        shortcutButton = rootView.findViewById(R.id.shortcut_button);
        linkButton = rootView.findViewById(R.id.link_button);
        floatingButton = rootView.findViewById(R.id.floating_button);
        actionStripButton = rootView.findViewById(R.id.action_strip_button);
        iconSwitch = rootView.findViewById(R.id.icon_switch);
        disabledSwitch = rootView.findViewById(R.id.disabled_switch);
        loadingSwitch = rootView.findViewById(R.id.loading_switch);
        orientationSwitch = rootView.findViewById(R.id.orientation_switch);
        wrapButtonOne = rootView.findViewById(R.id.wrap_button_one);
        wrapButtonTwo = rootView.findViewById(R.id.wrap_button_two);
        matchButtonOne = rootView.findViewById(R.id.match_button_one);
        matchButtonTwo = rootView.findViewById(R.id.match_button_two);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still uses the parent for layout parameters, but it
        // returns the layout's own root rather than the parent; the root is then added by hand.
        View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
        // When attachToParent is true, the parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast holds only while the layout's root element is a ScrollView; any other root
        // throws ClassCastException.
        return new WpCoreButtonSandboxBinding((ScrollView) root);
    }
}
