package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import epic.mychart.android.library.api.classes.WPAPIIdleTimer;
import epic.mychart.android.library.custominterfaces.FallbackListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditEntry;
import epic.mychart.android.library.general.AuditLogger;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.CustomFeature;

/**
 * Helpers the library's screens share: showing texts, starting other apps, and ending the session.
 */
public final class ActivityUtils {
    private static boolean logoutInProgress;
    private static boolean samlLoggedOut;

    private ActivityUtils() {
    }

    // region Views

    /**
     * Writes the entry to the organization's audit trail.
     */
    /**
     * Whether the device can show web pages (it has a web view).
     */
    public static boolean isWebSupported() {
        return android.webkit.WebView.getCurrentWebViewPackage() != null;
    }

    /**
     * Opens the map app at the place, under its label.
     */
    public static void openMap(Activity activity, @Nullable String label, @Nullable String address, double latitude, double longitude) {
        String query = latitude + "," + longitude + (label == null ? "" : "(" + Uri.encode(label) + ")");
        startMapIntent(activity, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + query));
    }

    /**
     * Opens the map app at the address.
     */
    public static void openMapForAddress(Activity activity, @Nullable String address) {
        if (address != null) {
            startMapIntent(activity, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        }
    }

    private static void startMapIntent(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (android.content.ActivityNotFoundException e) {
            AlertDialogHelper.showAlert(activity, R.string.wp_generic_servererror);
        }
    }

    public static void logAudit(AuditEntry entry) {
        new AuditLogger().logEntry(entry);
    }

    /**
     * Shows the text in the view, or hides the view when there is no text.
     */
    public static void setTextOrHide(@Nullable TextView view, @Nullable CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(StringUtil.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    /** The name some callers give {@link #setTextOrHide}. */
    public static void setLabelText(@Nullable TextView view, @Nullable CharSequence text) {
        setTextOrHide(view, text);
    }

    /** The name some callers give {@link #setTextOrHide}. */
    public static void setTextAndVisibility(@Nullable TextView view, @Nullable CharSequence text) {
        setTextOrHide(view, text);
    }

    /** The name some callers give {@link #setTextOrHide}. */
    public static void setText(@Nullable TextView view, @Nullable CharSequence text) {
        setTextOrHide(view, text);
    }

    /**
     * A screen's saved state is restored when there is one.
     */
    public static boolean shouldRestoreState(@Nullable Bundle savedInstanceState, Activity activity) {
        return savedInstanceState != null;
    }

    // endregion

    // region Other apps

    /**
     * The start screen of the installed app with the package name, or null when it is not installed.
     */
    @Nullable
    public static Intent getLaunchIntent(Context context, String packageName, @Nullable Uri data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null && data != null) {
            intent.setData(data);
        }
        return intent;
    }

    /**
     * Starts a screen of another app (for a result when asked).
     *
     * @return false when no app can handle the intent
     */
    public static boolean startExternalActivity(Activity activity, Intent intent, @Nullable String featureId, boolean forResult,
                                                int requestCode, CustomFeature.WPFeatureType featureType) {
        try {
            if (forResult) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the other app, or opens its store page when it is not installed. When the launch
     * succeeds and finishOnReturn is set, a launching {@link FallbackListener} closes on return.
     */
    public static boolean launchAppOrStore(Activity activity, Intent intent, @Nullable String featureId, boolean forResult,
                                           int requestCode, CustomFeature.WPFeatureType featureType, boolean finishOnReturn,
                                           @Nullable String appStoreUrl) {
        boolean launched = startExternalActivity(activity, intent, featureId, forResult, requestCode, featureType);
        if (!launched && !StringUtil.isBlank(appStoreUrl)) {
            launched = startExternalActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)), featureId,
                    false, requestCode, featureType);
        }
        if (activity instanceof FallbackListener) {
            if (!launched) {
                ((FallbackListener) activity).showUnsupportedAndFinish(true);
            } else if (finishOnReturn) {
                ((FallbackListener) activity).markFinishOnResume();
            }
        }
        return launched;
    }

    /**
     * Writes the content to a temp file of the app's cache, and gives its file address; null when
     * it cannot be written.
     */
    @Nullable
    public static Uri createTempFileUri(Context context, byte[] content) {
        File folder = new File(context.getCacheDir(), "shared");
        try {
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            File file = File.createTempFile("document", ".pdf", folder);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Records in the user's audit trail that a patient document was saved to the device.
     */
    public static void reportDocumentDownloaded(@Nullable String documentId) {
        new AuditLogger().logEntry(new AuditEntry("DocumentDownloaded", "Get", documentId, true, new Date()));
    }

    private static String statusMessage = "";

    /**
     * Sets the status line a screen shows while it works ("" when it has none).
     */
    public static void setStatusMessage(@Nullable String message) {
        statusMessage = message == null ? "" : message;
    }

    /**
     * Records in the user's audit trail that a patient document was saved to the device (the name
     * some screens give {@link #reportDocumentDownloaded}).
     */
    public static void logDocumentSaved(@Nullable String documentId) {
        reportDocumentDownloaded(documentId);
    }

    /**
     * Records in the user's audit trail that a patient document was opened.
     */
    public static void logDocumentViewed(@Nullable String documentId) {
        new AuditLogger().logEntry(new AuditEntry("DocumentViewed", "Get", documentId, true, new Date()));
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }

    // endregion

    // region Encoding

    public static String encode(byte[] bytes, int length) {
        return Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    }

    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(String value) {
        return decode(value);
    }

    // endregion

    // region Preference keys of the signed-in user

    /**
     * The key of the device's passcode/biometric flag for the signed-in user.
     */
    public static String getFlagKey() {
        return PreferenceStore.getKeyPrefix() + "epic.mychart.android.library.utilities.ActivityUtils#flag";
    }

    public static String getArrivalEnabledKey() {
        return PreferenceStore.getKeyPrefix() + "epic.mychart.android.library.location#arrivalEnabled";
    }

    /**
     * The key older versions kept the setting under: the organization only.
     */
    public static String getLegacyArrivalEnabledKey() {
        return legacyPrefix() + "epic.mychart.android.library.location#arrivalEnabled";
    }

    public static String getArrivalPromptShownKey() {
        return PreferenceStore.getKeyPrefix() + "epic.mychart.android.library.location#arrivalPromptShown";
    }

    public static String getLegacyArrivalPromptShownKey() {
        return legacyPrefix() + "epic.mychart.android.library.location#arrivalPromptShown";
    }

    private static String legacyPrefix() {
        return (epic.mychart.android.library.prelogin.WebServer.currentServer != null
                ? epic.mychart.android.library.prelogin.WebServer.currentServer.getOrgId() : "") + "#";
    }

    // endregion

    // region Session

    /** A screen asked to leave the signed-in app (its result said so): the user is signed out. */
    public static void handleExitResult(Context context) {
        logout(context);
    }

    /**
     * Signs the user out, showing the sign-out screen while it runs.
     */
    public static void logout(Context context) {
        if (logoutInProgress || MyChartSession.getInstance() == null) {
            return;
        }
        logoutInProgress = true;
        new LogoutManager().logout(context, true, null);
    }

    /**
     * Ends the session at once so the user can sign in again (for example to the organization a
     * deep link belongs to).
     */
    public static void resetForLogin(Context context) {
        endSession(context, false);
    }

    /**
     * Drops the web pages' session data.
     */
    public static void cleanUpSession(@Nullable Context context, boolean clearSession) {
        if (context != null) {
            WebSessionManager.cleanUpSession(context, clearSession);
        }
    }

    /**
     * Ends the signed-in session; after a time-out the app returns to its start screen.
     */
    public static void endSession(@Nullable Context context, boolean timedOut) {
        WPAPIIdleTimer.stopTimer();
        MyChartSession.end();
        logoutInProgress = false;
        if (timedOut && context != null) {
            Intent start = MyChartManager.getLaunchIntent(context);
            if (start != null) {
                context.startActivity(start);
            }
        }
    }

    public static void endSessionAfterTimeout(@Nullable Context context) {
        endSession(context, true);
    }

    /**
     * Tells the server the session has ended.
     */
    public static void sendServerLogout() {
        IPEUser user = MyChartSession.getCurrentUser();
        WebService<EmptyResponse> service = new WebService<>(true);
        service.setUrl(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2018/logout");
        if (user != null) {
            service.setAuthorization("MyChart " + user.getToken(TokenType.MyChartLegacyTicket));
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(EmptyResponse.class, null));
        service.run();
    }

    public static void setSamlLoggedOut(boolean loggedOut) {
        samlLoggedOut = loggedOut;
    }

    public static void setLogoutInProgress(boolean inProgress) {
        logoutInProgress = inProgress;
    }

    /**
     * The sign-out screen closed after the app came back to the front.
     */
    public static void onDelayedLogoutFinish() {
        setLogoutInProgress(false);
    }

    // endregion
}
