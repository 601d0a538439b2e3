/*
 * Builds two equal-height containers stacked vertically and starts a background fetch of the
 * selected building's regular and linear fingerprints. When the bus delivers the loaded event, it
 * adds one list page to each container. The fetch runs on NetworkModule's executor and writes into
 * the building's own lists before posting the event. The container ids are generated once and kept
 * in the saved state, so after a restore the child fragments go back into containers with the same
 * ids, and no new fetch starts.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.BuildingFingerprintsLoadedEvent;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.CLinearBuildingFingerprint;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The building's fingerprints: the regular ones above, the linear ones below. The selected
 * building's fingerprints are fetched from the server first; the lists open once they are loaded.
 */
public class BuildingFingerprintsFragment extends Fragment {

    private static final String KEY_PAGE_IDS = "page_ids";

    /**
     * Ids of the two containers, top then bottom. The field keeps them while the fragment lives,
     * and the saved state keeps them after recreation.
     */
    private int[] pageIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (pageIds == null && savedInstanceState != null) {
            pageIds = savedInstanceState.getIntArray(KEY_PAGE_IDS);
        }
        if (pageIds == null) {
            // View.generateViewId gives ids that do not clash with other generated view ids.
            pageIds = new int[] {View.generateViewId(), View.generateViewId()};
        }
        root.addView(page(root, pageIds[0]));
        root.addView(page(root, pageIds[1]));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(KEY_PAGE_IDS, pageIds);
    }

    private static FrameLayout page(LinearLayout root, int id) {
        FrameLayout page = new FrameLayout(root.getContext());
        page.setId(id);
        // Height 0 with weight 1 splits the vertical space evenly between the two containers.
        page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a first creation registers and fetches. A restored fragment gets its child pages
        // back from the saved state.
        if (savedInstanceState == null) {
            CApplication.BUS.register(this);
            // The building is read once here. The background task then clears and refills this
            // same object's lists.
            final CBuilding building = CApplication.state().selectedBuilding();
            NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    List<CBuildingFingerprint> regular = NetworkModule.v1().buildings().fingerprints(building);
                    List<CLinearBuildingFingerprint> linear = NetworkModule.v1().buildings().linearFingerprints(building);
                    // A null result leaves that list as it was, and the event is posted either
                    // way.
                    if (regular != null) {
                        building.getRegularFingerprints().clear();
                        building.getRegularFingerprints().addAll(regular);
                    }
                    if (linear != null) {
                        building.getLinearFingerprints().clear();
                        building.getLinearFingerprints().addAll(linear);
                    }
                    CApplication.BUS.post(new BuildingFingerprintsLoadedEvent(building.getServerId()));
                }
            });
        }
    }

    @Subscribe
    public void onBuildingFingerprintsLoadedEvent(BuildingFingerprintsLoadedEvent event) {
        // Unregisters at once, so only the first loaded event adds the pages.
        CApplication.BUS.unregister(this);
        ViewGroup root = (ViewGroup) getView();
        getChildFragmentManager().beginTransaction()
                .add(root.getChildAt(0).getId(), new RegularFingerprintsFragment())
                .add(root.getChildAt(1).getId(), new LinearFingerprintsFragment())
                .commit();
    }

    @Override
    public void onDestroyView() {
        CApplication.BUS.unregister(this);
        super.onDestroyView();
    }
}
