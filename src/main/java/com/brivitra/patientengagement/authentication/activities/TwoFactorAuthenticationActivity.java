/*
 * Runs the login two factor workflow inside one fragment frame. newIntent packs a UserContext and
 * a TwoFactorInformation under keys that onCreate reads back. When both are present, onCreate
 * shows the fragment that TwoFactorHelper builds for the LOGIN workflow and registers the Back
 * callback. Later screens arrive through launchComponentFragment and go through showFragment.
 * finishWorkflow ends the workflow by broadcasting the outcome locally, setting it as the activity
 * result and finishing.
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
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Hosts the login two factor authentication workflow.
 */

@SuppressWarnings("deprecation")
public class TwoFactorAuthenticationActivity extends CoreActivity implements IComponentHost, TwoFactorFlowListener {

    /**
     * This callback is registered whenever the layout is set up, including after recreation. When the
     * back stack is empty, Back ends the workflow as not successful and passes true as the second
     * flag, which is sent under the user-canceled key.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // The count comes from getFragmentManager(), the framework manager, whose deprecation
            // the class-level annotation suppresses; when the count is above zero this callback
            // takes no action on the press.
            if (getFragmentManager().getBackStackEntryCount() <= 0) {
                finishWorkflow(false, true);
            }
        }
    };

    @Override
    public boolean canCommitFragmentTransactions() {
        // Committing after the support manager has saved state throws IllegalStateException, so
        // this returns true only while state is not yet saved.
        return !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowInterruptions) {
        // Ignored by this host.
    }

    /**
     * @param componentContext the {@link UserContext} for the user
     * @param twoFactorInformation the {@link TwoFactorInformation} that holds the data that is necessary for the workflow
     * @return a new intent for the {@link TwoFactorAuthenticationActivity}
     */
    public static @NonNull Intent newIntent(@NonNull Context context,
                                            @NonNull UserContext componentContext,
                                            @NonNull TwoFactorInformation twoFactorInformation) {
        // These keys must match the ones onCreate reads; UserContext is read back as a Parcelable
        // and TwoFactorInformation as a Serializable.
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra("userContext", componentContext);
        intent.putExtra("twoFactorInformation", twoFactorInformation);
        return intent;
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        // DRILLDOWN pushes the fragment onto the back stack, and ALERT shows it as a dialog with
        // an empty tag only when it is a DialogFragment; every other type is ignored.
        switch (type) {
            case DRILLDOWN:
                showFragment(fragment, true);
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
            // activity stays open with no content.
            if (userContext != null &&
                    twoFactorInformation != null) {
                setContentView(R.layout.wp_two_factor_authentication_activity);
                // Only a fresh start builds the first fragment; after recreation the fragment
                // manager restores the one already in the frame, and a new one would replace it.
                if (savedInstanceState == null) {
                    Fragment twoFactorFragment = TwoFactorHelper.createFragment(userContext,
                            TwoFactorWorkflow.LOGIN, twoFactorInformation);
                    showFragment(twoFactorFragment, false);
                }
                // Added in every onCreate because each recreated activity is a new instance with
                // its own dispatcher.
                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            // Only replace the fragment if it is not already added.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment that is already added leaves the transaction empty, so nothing is
            // committed; replace removes whatever fragment holds the frame.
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

        // One intent serves as both the local broadcast and the activity result, so receivers and
        // the launching activity read the same two flags.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", successful);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", patientEnrolled);
        BroadcastManager.sendLocalBroadcast(this, intent);

        // Success reports result code 10000 and anything else RESULT_CANCELED; for example, Back
        // with an empty stack calls finishWorkflow(false, true), giving WORKFLOW_COMPLETE false,
        // USER_CANCELED true and RESULT_CANCELED.
        if (successful) {
            setResult(10000, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

}
