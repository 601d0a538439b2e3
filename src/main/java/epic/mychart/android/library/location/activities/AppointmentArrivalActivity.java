package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;

/**
 * An Activity that hosts components and fragments that service the appointment check-in workflow.
 */
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {

    /**
     * Handles the back button being pressed. If there is no fragment in the back stack, check-in is cancelled.
     */
    @Override
    public boolean handleBackPressed() {
        // An empty back stack means the root content fragment is showing, so this press leaves the
        // workflow. The cancel callback runs before the base class handles the press.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onCheckInCancelled();
        }
        return super.handleBackPressed();
    }//end method

    /**
     * Interprets the fragment and shows, replaces, or alerts with it.
     *
     * @param componentFragment - the Fragment to launch/replace/alert with
     * @param navigationType    - how to launch the fragment
     */
    @Override
    public void launchComponentFragment(Fragment componentFragment, NavigationType navigationType) {
        switch (navigationType) {
            case DRILLDOWN:
                showFragment(componentFragment, true);
                break;
            case REPLACEMENT:
                //Don't want to show the fragments to replace, just replace them.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(componentFragment, false);
                break;
            case ALERT:
                // An ALERT fragment that is not a DialogFragment is dropped and nothing is shown.
                if (componentFragment instanceof DialogFragment) {
                    ((DialogFragment) componentFragment).show(getSupportFragmentManager(), "");
                }
                break;
        }

        // The layout is reconfigured after every launch, including an ALERT and a dropped
        // fragment.
        ActivityLayoutHelper.configureLayout(this, findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_fragment_frame));
    }//end method

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Noop
    }//end method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null) {
            // Extras must load before the user context check below, because a subclass may build
            // its user context from them.
            loadIntentExtras(intent);
            setContentView(R.layout.wp_apt_arrival_setup_activity);
            if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
                applyBrandedColors(getUserContext().getOrganization().getTheme());
            }

            // On recreation the fragment manager restores the existing fragment, so adding another
            // here would stack a duplicate. The new layout's views are configured on every creation.
            if (savedInstanceState == null) {
                Fragment fragment = createContentFragment();
                showFragment(fragment, false);
            }
            ActivityLayoutHelper.configureLayout(this, findViewById(R.id.wp_sudo_status_bar),
                    findViewById(R.id.wp_sudo_action_bar),
                    findViewById(R.id.wp_root_component_view),
                    findViewById(R.id.wp_main_layout_view),
                    findViewById(R.id.wp_fragment_frame));
        }//end if
    }//end method

    @Override
    protected void onPostCreateSetup(Bundle savedInstanceState) {
        // Nothing to do here
    }//end method

    @Override
    protected void initTitle() {
        // Nothing to do here
    }//end method

    @Override
    public void setToolBarVisibility(boolean shouldShow) {
        // The app bar may be absent, in which case the call does nothing.
        if (appBarLayout != null) {
            if (shouldShow) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }//end if
    }//end method

    @Override
    protected boolean isBackNavigationAllowed() {
        return true;
    }//end method

    @Override
    protected Object getRetainedState() {
        return null;
    }//end method

    @Override
    protected void applyTheme(IPETheme theme) {
        // Nothing to do here
    }//end method

    @Override
    protected boolean canHandleObject(Object generalData) {
        return false;
    }//end method

    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }//end method

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
        // Nothing to do here
    }//end method

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }//end method

    @Override
    protected boolean isSudoEnabled() {
        return false;
    }//end method

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
        return false;
    }//end method

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
        return false;
    }//end method

    @Override
    protected void onStartSetup() {
        // Noop
    }//end method

    @Override
    protected void onStopCleanup() {
        // Noop
    }//end method

    @Override
    public void setComponentTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // The plain title is shown in place of the home and custom views.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        setTitle(title);
    }//end method

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }//end method

    /**
     * Gets the display fragment to show on this Activity.
     */
    public abstract Fragment createContentFragment();

    /**
     * @return the user context that corresponds to this Activity.
     */
    public abstract UserContext getUserContext();

    /**
     * Callback to alert the check-in workflow was cancelled.
     */
    public abstract void onCheckInCancelled();

    /**
     * Load objects out of the provided intent.
     *
     * @param intent The activities intent.
     */
    public abstract void loadIntentExtras(Intent intent);

    /**
     * Applies the organization's branded colors to this activity
     *
     * @param theme The theme for the current organization
     */
    private void applyBrandedColors(IPETheme theme) {
        int blackColor = getResources().getColor(R.color.wp_Black);
        int brandedBackgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // Each channel is darkened to about 80% by blending 20% toward black. For example, a
        // header of 0xFF3366CC becomes about 0xFF2851A3. The same colour goes to the system bars
        // and the action bar so they match.
        int newColor = ColorUtils.blendARGB(brandedBackgroundColor, blackColor, 0.2f);
        SystemBarsUtils.applyColorToSystemBars(this, newColor);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(newColor));
        }
    }//end method

    /**
     * Shows the fragment to user.
     *
     * @param fragment           The fragment to show.
     * @param shouldAddToBackStack True to add fragment to stack, false otherwise.
     */
    private void showFragment(Fragment fragment, boolean shouldAddToBackStack) {
        // A null fragment is ignored. If createContentFragment returns null, the frame stays
        // empty.
        if (fragment != null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // An already added fragment records no operation, and the empty transaction is then
            // not committed.
            if (!fragment.isAdded()) {
                transaction.replace(R.id.wp_fragment_frame, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                if (shouldAddToBackStack) {
                    // Unnamed entries like this one are what the inclusive pop for REPLACEMENT
                    // clears.
                    transaction.addToBackStack(null);
                }
            }
            if (!transaction.isEmpty()) {
                transaction.commit();
            }
        }
    }//end method

    @Override
    public void closeComponentFragment(int n) {
        // Nothing to do here
    }//end method

    @Override
    public void launchComponentFragment(Fragment componentFragment, NavigationType navigationType, Pair[] fragmentTransitionViewPairs) {
        // Transition view pairs are ignored and the fragment launches without shared element
        // transitions.
        launchComponentFragment(componentFragment, navigationType);
    }//end method
}//end class
