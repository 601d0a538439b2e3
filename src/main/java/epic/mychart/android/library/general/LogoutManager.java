package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the caller to logout out of SAML SSO and wait for cleanup of session data to complete.
 * To logout, use {@link #logout(Context, boolean, Runnable)}.
 *
 * <p/>
 *
 * This class will handle launching the {@link LogoutActivity} or calling
 * {@link epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener}, as appropriate.
 * @see epic.mychart.android.library.api.classes.WPAPIAuthentication
 */
public class LogoutManager
{
    /**
     * Held until the session ends or the timeout fires, then set to null. After that, finishLogout
     * neither broadcasts nor cleans up again.
     */
    private Context context;
    private boolean clearSession = false;

    // Callbacks to run on logout complete
    private final List<Runnable> pendingCallbacks = new ArrayList<>();

    // Used to clean up WebView and other web session resources
    private IWebSessionEventListener sessionListener;

    // The cached logout listener
    private IWPOnLogoutListener onLogoutListener;

    // Times out logout requests 10 seconds after finishing
    private Handler timeoutHandler;
    /**
     * 10 * 1000 ms = 10 seconds, counted from the SAML logout callback.
     */
    private final long timeout = 10 * DateUtils.SECOND_IN_MILLIS;
    private final Runnable timeoutTask = this::onTimeout;

    // Set once the logout has timed out
    private boolean timedOut = false;

    /**
     * Logs out and calls {@link epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener#canDismissUI()}
     * when logout (and necessary cleanup) is complete.
     *
     * @param context A context used to launch the SAML logout URL, and clean up associated web session data.
     * @param clearSession Whether to clear the session data in this code and in web resources.
     * @param callback A callback to run once logout completes.
     */
    public void logout(@NonNull Context context, boolean clearSession, @Nullable Runnable callback)
    {
        // Each call replaces the context and clearSession, while callbacks from earlier calls stay
        // queued.
        this.context = context;
        this.clearSession = clearSession;
        timedOut = false;
        onLogoutListener = WPAPIAuthentication.getOnLogoutListener();

        if (callback != null)
        {
            pendingCallbacks.add(callback);
        }

        // With a custom UI, LogoutActivity is skipped and the SAML logout starts immediately.
        if (onLogoutListener != null && onLogoutListener.shouldUseCustomUI())
        {
            // On this path the context must be an Activity, or the cast fails.
            onLogoutListener.onLogoutStarted((Activity) context);
            startSamlLogout();
            return;
        }

        // The receiver is registered before the activity starts, so the launch broadcast cannot
        // arrive unheard.
        BroadcastManager.registerLocalReceiver(context, createLaunchReceiver(), "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED");
        context.startActivity(LogoutActivity.createIntent(context));
    }

    /**
     * Finishes this LogoutManager, but does not call any callbacks.
     */
    public void cleanUp()
    {
        // clear out any registered web session resources
        ActivityUtils.cleanUpSession(context, clearSession);
    }

    /**
     * Adds the given callback to be called once logout completes
     *
     * @param callback A callback to run after logout finished cleaning up
     */
    public void addLogoutCallback(@NonNull Runnable callback) {
        pendingCallbacks.add(callback);
    }

    private BroadcastReceiver createLaunchReceiver()
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = BroadcastGlobalsKt.unwrapAction(intent);
                if ("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED".equals(action))
                {
                    // Now that LogoutActivity has been launched, we can start the logout process
                    startSamlLogout();

                    // A one-shot receiver: it is removed after the first launch broadcast.
                    BroadcastManager.unregisterReceiver(context, this);
                }
            }
        };
    }

    private void startSamlLogout()
    {
        // Without a session, finish the logout right away; the SAML logout still runs afterwards.
        final boolean finishedEarly = MyChartSession.getInstance() == null;
        if (finishedEarly) {
            // This runs and clears the callbacks now. The later onSessionEnded then returns early
            // while no session exists.
            finishLogout(false);
        }

        // Log out of the SAML IdP
        SamlSessionManager.logoutOfSaml(context, clearSession, new Runnable()
        {
            @Override
            public void run()
            {
                ActivityUtils.setSamlLoggedOut(true);

                // Cancels any earlier timer before posting a new one, so only one timeout is
                // pending at a time.
                cancelTimeout();

                // Time out the logout in case web session cleanup never reports completion
                if (!finishedEarly)
                {
                    timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(timeoutTask, timeout);
                }

                if (context != null)
                {
                    WebSessionManager.cleanUpSession(context, true);
                }
                // Register a listener to see when web cleanup is complete
                WebSessionManager.addWebSessionQueueCompleteListener(getSessionListener());
            }
        });
    }

    private IWebSessionEventListener getSessionListener()
    {
        if (sessionListener == null)
        {
            // Created once, so repeated logouts reuse the same listener instance.
            sessionListener = ignored -> onSessionEnded();
        }
        return sessionListener;
    }

    private void onSessionEnded()
    {
        // Ignore late callbacks
        if (timedOut || MyChartSession.getInstance() == null)
        {
            // Ignores the callback after a timeout or when no session exists, so the logout does
            // not finish twice.
            return;
        }

        // Server logout is sent only when the service is available, the user is still logged in,
        // and the session timer is running.
        if (MyChartSession.isServiceAvailable(EpicServicesAvailable2018.LOGOUT) && MyChartSession.getInstance().isLoggedIn() && SessionTimer.isRunning())
        {
            ActivityUtils.sendServerLogout();
        }

        // Logout Complete
        finishLogout(false);

        // Clear context to avoid double calls
        ActivityUtils.endSession(context, false);
        context = null;
    }

    private void onTimeout()
    {
        // Set first so that a late onSessionEnded is ignored.
        timedOut = true;
        // The web session listener never fired
        finishLogout(false);
        // Clean up the session
        ActivityUtils.endSessionAfterTimeout(context);
        context = null;
    }

    private void finishLogout(boolean delay)
    {
        // Runs on every finish, whichever path caused it.
        ActivityUtils.setLogoutInProgress(false);
        // Hide the logout UI
        if (onLogoutListener != null && onLogoutListener.shouldUseCustomUI())
        {
            onLogoutListener.canDismissUI();
        }
        else if (context != null)
        {
            // The shown callers always pass false, so LogoutActivity closes right away instead of
            // waiting for its onResume.
            BroadcastManager.sendLocalBroadcast(context, LogoutActivity.createFinishIntent(delay));
        }

        if (!delay && context != null)
        {
            ActivityUtils.cleanUpSession(context, clearSession);
        }
        // Clean up timeout
        cancelTimeout();

        // run all of the registered callback
        pendingCallbacks.forEach(Runnable::run);
        // Cleared after running, so each callback runs at most once per finish.
        pendingCallbacks.clear();
    }

    private void cancelTimeout()
    {
        if (timeoutHandler != null)
        {
            // Do not do the timed out logout, we are done now
            timeoutHandler.removeCallbacks(timeoutTask);
        }
    }
}
