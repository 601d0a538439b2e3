/*
 * Runs the two factor enrollment workflow inside one fragment frame, starting with a
 * TwoFactorEnrollmentFragment built from the UserContext and TwoFactorInformation that newIntent
 * packs. Later screens come through launchComponentFragment, which can push a fragment, replace
 * everything after clearing the back stack, or show a dialog. Pushed and replacing fragments go
 * through showFragment. finishWorkflow broadcasts the outcome locally, sets it as the activity
 * result and finishes; the Back callback calls it when its back stack count is zero.
 */
package com.brivitra.patientengagement.authentication.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorEnrollmentFragment;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Hosts the two factor authentication enrollment workflow.
 */
public class TwoFactorEnrollmentActivity extends CoreActivity implements IComponentHost, TwoFactorFlowListener {

    /**
     * This callback is added once the layout is set up, after any first fragment. With an empty
     * back stack, Back finishes the workflow as not successful, and true goes under the
     * user-canceled key.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // The count is read from getFragmentManager(), the framework manager; when the count
            // is above zero the press is taken with no action.
            if (getFragmentManager().getBackStackEntryCount() <= 0) {
                finishWorkflow(false, true);
            }
        }
    };

    /**
     * @param componentContext the {@link UserContext} for the user
     * @param twoFactorInformation the information needed for the 2FA enrollment workflow
     * @return a new intent for the {@link TwoFactorEnrollmentActivity}
     */
    public static @NonNull Intent newIntent(@NonNull Context context,
                                            @NonNull UserContext componentContext,
                                            @NonNull TwoFactorInformation twoFactorInformation) {
        // onCreate reads these same keys back, UserContext as a Parcelable and
        // TwoFactorInformation as a Serializable.
        Intent intent = new Intent(context, TwoFactorEnrollmentActivity.class);
        intent.putExtra("userContext", componentContext);
        intent.putExtra("twoFactorInformation", twoFactorInformation);
        return intent;
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        // DRILLDOWN keeps the current screen reachable through the back stack, and REPLACEMENT
        // leaves no entries; ALERT shows only a DialogFragment, and any other type is ignored.
        switch (type) {
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            case REPLACEMENT:
                //Clears the back stack before replacing the fragment.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop and this
                // commit are queued in that order, so the new fragment ends up in the frame with
                // no back stack entries below it.
                showFragment(fragment, false);
                break;
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).show(getSupportFragmentManager(), "");
                }
        }
    }

    @Override
    public void launchComponentFragment(Fragment componentFragment, NavigationType type,
                                        @Nullable Pair[] fragmentTransitions) {
        // The transitions are dropped, so both overloads navigate the same way.
        launchComponentFragment(componentFragment, type);
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException wseWebServiceException) {
        // Every failure gets false, and the exception is not used.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException wseWebServiceException) {
        return false;
    }

    @Override
    public void setComponentTitle(String title) {

    }

    @Override
    public void closeComponentFragment(int componentFragmentId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            UserContext userContext = intent.getParcelableExtra("userContext");
            TwoFactorInformation twoFactorInformation = (TwoFactorInformation) intent.getSerializableExtra("twoFactorInformation");
            // If either extra is missing, no layout is set and no Back callback is added, so the
            // activity shows nothing.
            if (userContext != null && twoFactorInformation != null) {
                setContentView(R.layout.wp_two_factor_enrollment_activity);
                // After recreation the fragment manager restores the fragment already in the
                // frame, so the enrollment fragment is built only on a fresh start.
                if (savedInstanceState == null) {
                    Fragment twoFactorFragment = TwoFactorEnrollmentFragment.newInstance(userContext, twoFactorInformation);
                    showFragment(twoFactorFragment, false);
                }
                // Each onCreate runs on a new activity instance, so the callback is added to that
                // instance's dispatcher every time.
                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            // Only replace the fragment if it is not already added.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // An already added fragment leaves the transaction empty and nothing is committed;
            // replace removes any fragment in the frame.
            if (!fragment.isAdded()) {
                fragmentTransaction.replace(R.id.wp_fragment_frame, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(null);
                }
            }
            if (!fragmentTransaction.isEmpty()) {
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void finishWorkflow(boolean successful, boolean patientEnrolled) {

        // The broadcast and the activity result share this intent, so both carry the same two
        // flags.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", successful);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", patientEnrolled);
        BroadcastManager.sendLocalBroadcast(this, intent);

        // Success sets result code 10000 and everything else RESULT_CANCELED; Back with a zero
        // count calls finishWorkflow(false, true), sending false as WORKFLOW_COMPLETE and true as
        // USER_CANCELED.
        if (successful) {
            setResult(10000, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }
}
