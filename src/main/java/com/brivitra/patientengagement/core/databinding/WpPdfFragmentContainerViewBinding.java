/*
 * Gives typed access to a layout that is a single FragmentContainerView, so rootView and
 * fragmentContainerView are the same object.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

/**
 * View binding of layout/wp_pdf_fragment_container_view.xml (written out, as the build has no binding generator).
 */
public final class WpPdfFragmentContainerViewBinding implements ViewBinding {
    @NonNull
    private final FragmentContainerView rootView;
    @NonNull
    public final FragmentContainerView fragmentContainerView;

    private WpPdfFragmentContainerViewBinding(@NonNull FragmentContainerView rootView) {
        this.rootView = rootView;
        this.fragmentContainerView = rootView;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpPdfFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that the container itself is returned; when attachToParent is
        // true, it is added to the parent, which must then be non-null.
        View root = inflater.inflate(R.layout.wp_pdf_fragment_container_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a FragmentContainerView, or this cast throws.
        return new WpPdfFragmentContainerViewBinding((FragmentContainerView) root);
    }
}
