/*
 * Hosts AppointmentArrivalPermissionsFragment inside a frame built in code and sets the activity's
 * title to the arrival settings title. The user context travels in the fragment's arguments from
 * newInstance to onViewCreated, where it is passed on to the child.
 */
package epic.mychart.android.library.location.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;

/**
 * The arrival setup screen that follows the onboarding (or opens directly once the onboarding was
 * shown): it holds the permission cards of {@link AppointmentArrivalPermissionsFragment}, where the
 * user turns arrival on or declines it.
 */
public class LocationArrivalFragment extends Fragment {

    public static LocationArrivalFragment newInstance(@NonNull UserContext userContext) {
        LocationArrivalFragment fragment = new LocationArrivalFragment();
        Bundle bundle = new Bundle();
        // Because the user context is kept in the arguments, it is still there when the system
        // re-creates the fragment; an instance made without newInstance has no such argument.
        bundle.putParcelable("userContext", userContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.wp_fragment_frame);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.wp_account_settings_appointment_arrival_title);
        // On re-creation the child fragment manager restores the permissions fragment itself, so
        // the fragment is added only on first creation; replacing it again would swap in a second,
        // fresh copy.
        if (savedInstanceState == null) {
            UserContext userContext = requireArguments().getParcelable("userContext");
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.wp_fragment_frame, AppointmentArrivalPermissionsFragment.newInstance(userContext))
                    .commit();
        }
    }
}
