/*
 * Shows an SDK-provided map screen inside this tab. onCreateView inflates a layout holding a
 * container, and onViewCreated places the SDK's map fragment in that container through the child
 * fragment manager. The ViewModel is fetched in onCreate from a provider scoped to this fragment.
 */
package edu.ucsd.myucsdhealth.ui.melvolor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import edu.ucsd.myucsdhealth.R;

public class MelvolorFragment extends Fragment {

    private MelvolorViewModel mViewModel;

    public static MelvolorFragment newInstance() {
        return new MelvolorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same instance comes back after a configuration change.
        mViewModel = new ViewModelProvider(this).get(MelvolorViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_melvolor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The maps SDK's own map screen fills the tab; its host activity is its callback.
        if (savedInstanceState == null) {
            // Because of the savedInstanceState check, the map is added only on first creation.
            // After a restore, the fragment manager brings the child back itself, and adding it
            // again would stack a second map.
            com.melvolor.sdk.ui.fragments.MelvolorFragment map = new com.melvolor.sdk.ui.fragments.MelvolorFragment();
            // A link the app was opened with waits in the map until the campus has loaded.
            android.content.Intent link = requireActivity().getIntent();
            // Only an ACTION_VIEW intent is forwarded; a plain launch intent is not passed to the
            // map.
            if (android.content.Intent.ACTION_VIEW.equals(link.getAction())) {
                map.onNewIntent(link);
            }
            // replace targets melvolor_container, so fragment_melvolor must contain that id.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.melvolor_container, map)
                    .commit();
        }
    }

}
