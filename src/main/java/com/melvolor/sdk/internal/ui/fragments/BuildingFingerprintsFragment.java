package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * The building's fingerprints: the regular ones above, the linear ones below.
 */
public class BuildingFingerprintsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(page(root, View.generateViewId()));
        root.addView(page(root, View.generateViewId()));
        return root;
    }

    private static FrameLayout page(LinearLayout root, int id) {
        FrameLayout page = new FrameLayout(root.getContext());
        page.setId(id);
        page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            ViewGroup root = (ViewGroup) view;
            getChildFragmentManager().beginTransaction()
                    .add(root.getChildAt(0).getId(), new RegularFingerprintsFragment())
                    .add(root.getChildAt(1).getId(), new LinearFingerprintsFragment())
                    .commit();
        }
    }
}
