package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * An activity that is shown while a logout is in progress. It finishes when told to by a local broadcast.
 */
public class LogoutActivity extends MyChartActivity
{

    /**
     * Returns an Intent to finish a LogoutActivity
     * @param delay If true, will tell the LogoutActivity to wait for onResume before finishing
     */
    public static Intent createFinishIntent(boolean delay) {
        // This action string must match the one registered in onCreate and checked in
        // logoutReceiver, or the finish request is never received.
        Intent finishIntent = new Intent("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY");
        finishIntent.putExtra("LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH", delay);
        return finishIntent;
    }

    /**
     * Returns an Intent to launch a LogoutActivity
     */
    public static Intent createIntent(Context context) {
        Intent launchIntent = new Intent(context, LogoutActivity.class);
        // If an instance already exists in the task, the activities above it are cleared instead
        // of stacking another one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A logout started with no screen at hand (the idle timer's) opens it in a new task.
        if (!(context instanceof Activity)) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return launchIntent;
    }


    /**
     * Set when a finish request asks for a delay; onResume then does the finish.
     */
    private boolean delayFinish = false;


    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            if ("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY".equals(action)) {
                boolean delay = intent.getBooleanExtra("LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH", false);
                // A delayed request only marks the flag. The screen closes on its next onResume,
                // not right away.
                if (delay) {
                    delayFinish = true;
                }
                else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.wp_logout);

        // Set the background color to the themed color
        View logoutBackground = findViewById(R.id.wp_logout_background);
        IPETheme branding = ContextProvider.getThemeForCurrentOrganization();
        if (logoutBackground != null && branding != null) {
            logoutBackground.setBackgroundColor(branding.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Register local broadcast for logout finish
        BroadcastManager.registerLocalReceiver(this.getApplicationContext(), logoutReceiver, "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY");

        // Sent after the receiver is registered. LogoutManager starts the SAML logout only on this
        // broadcast, so a finish request sent in response cannot be missed.
        BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED");
    }

    @Override
    protected void onInitialize()
    {
        // Do nothing
    }

    @Override
    protected void saveCustomState(Bundle savedInstanceState)
    {
        // Nothing
    }

    @Override
    protected boolean checkRetainedData(Object retainedData)
    {
        return false;
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState)
    {
        // Nothing
    }

    @Override
    protected void loadContent()
    {
        // Nothing
    }

    @Override
    protected boolean isContentLoaded()
    {
        return false;
    }

    @Override
    protected boolean isDataAvailable()
    {
        return false;
    }

    @Override
    protected void showEmptyState()
    {
        // Nothing
    }

    @Override
    protected Object getCustomRetainedState()
    {
        // Nothing
        return null;
    }

    /**
     * Returning true consumes back, so the user cannot leave this screen while logout is running.
     */
    @Override
    public boolean isBackHandled()
    {
        // The back button is consumed on this screen.
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregister local broadcast for logout finish
        BroadcastManager.unregisterReceiver(this.getApplicationContext(), logoutReceiver);        
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If we were delayed need to issue the finish here
        if (delayFinish) {
            // Reports the delayed finish before closing, and only on a resume that follows a
            // delayed request.
            ActivityUtils.onDelayedLogoutFinish();
            finish();
        }
    }
}
