/*
 * Runs a strong-biometric login prompt tied to a cipher from the hosting application, and turns
 * its outcome into IOnBiometricLogin calls. A caller picks a showBiometricPrompt overload taking a
 * Fragment or a FragmentActivity. That overload builds a BiometricPrompt whose callbacks run on
 * the main executor, then hands off to the shared Context overload, which ensures the org's
 * biometric token, fetches the cipher and starts authentication. Success is reported to the
 * IMyChartRefComponentAPI component before the caller's onSuccess runs. Prompt error codes and
 * exceptions thrown while starting the prompt are mapped onto the interface's other callbacks.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.security.KeyStoreException;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricUtils {
    /**
     * Holds only static members, so no instances are created.
     */
    private BiometricUtils() {}

    /**
     * Callback for receiving updates about the state of the biometric prompt and the result of pressing the button in this prompt.
     */
    public interface IOnBiometricLogin {
        /**
         * Callback indicating that the user successfully entered in their biometric.
         * @param resultCrypto the result after successfully performing authenticate.
         */
        void onSuccess(BiometricPrompt.AuthenticationResult resultCrypto);

        /**
         * Callback indicating that there are too many failed biometric attempts and no more can be tried.
         */
        void onMaxAttempts();

        /**
         * Callback indicating that the biometric sensor has been permanently disabled.
         * This lockout lasts until the user confirms their credential (PIN/Pattern/Password).
         */
        void onPermanentLockout();

        /**
         * Callback indicating that due to a biometric change/update, BCA login needs to be re-enabled.
         */
        void onBiometricsChanged();

        /**
         * Callback indicating that an authentication error has occurred other than an invalidated key.
         */
        default void onFailure() { }

        /**
         * Callback indicating that the biometric prompt has been canceled.
         */
        default void onCancel() { }
    }


    /**
     * Builds a prompt owned by the fragment; because it uses the main executor, every
     * AuthenticationCallback method, and so every IOnBiometricLogin method, runs on the UI thread.
     */
    @NonNull
    private static BiometricPrompt createBiometricPrompt(Context context, Fragment fragment, IOnBiometricLogin callback, String localOrgId) {
        Executor executor = getExecutor(context);

        BiometricPrompt.AuthenticationCallback authCallback = getAuthenticationCallback(callback, localOrgId);

        return new BiometricPrompt(fragment, executor, authCallback);
    }


    /**
     * Report successful biometric login.
     */
    public static void didSucceedBiometricLogin(String localOrgId) {
        // Looks the component up on each call; when none is registered, the success is dropped
        // without error.
        IMyChartRefComponentAPI myChartRefComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComp == null) {
            return;
        }
        myChartRefComp.didSucceedBiometricLogin(localOrgId);
    }

    /**
     * Adapts the library's three callback methods onto IOnBiometricLogin, capturing localOrgId so
     * a success can be recorded for that org.
     */
    @NonNull
    private static BiometricPrompt.AuthenticationCallback getAuthenticationCallback(IOnBiometricLogin callback, String localOrgId) {

        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // The switch sends each error code to exactly one callback method: ERROR_LOCKOUT,
                // a temporary lockout after too many tries, goes to onMaxAttempts, while
                // ERROR_LOCKOUT_PERMANENT goes to onPermanentLockout; unlisted codes such as
                // ERROR_HW_UNAVAILABLE go to onFailure.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_LOCKOUT:
                        callback.onMaxAttempts();
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        callback.onPermanentLockout();
                        break;
                    // Cancellation by the system, dismissal by the user, and a press of the Cancel
                    // button set in getPromptInfo are all treated as a cancel rather than a
                    // failure.
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        callback.onCancel();
                        break;
                    default:
                        callback.onFailure();
                        break;
                }
            }

            // A valid but unrecognised biometric only reaches this method, and the prompt stays
            // open for another try; repeated rejections arrive later through onAuthenticationError
            // as ERROR_LOCKOUT, so the caller is not notified here.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The component is told first, and only then does the caller's onSuccess receive
                // the result, whose CryptoObject carries the cipher this authentication unlocked.
                BiometricUtils.didSucceedBiometricLogin(localOrgId);
                callback.onSuccess(result);
            }
        };
    }

    /**
     * Wraps the hosting application's biometric login cipher so that authentication unlocks it.
     * Returns null when no hosting application is registered. Exceptions thrown while fetching the
     * cipher propagate to showBiometricPrompt, which maps them to callbacks.
     */
    private static BiometricPrompt.CryptoObject getCryptoObject() throws KeyPermanentlyInvalidatedException, KeyStoreException {
        IAuthenticationComponentHostingApplication authHostingApp =
                IAuthenticationComponentHostingApplication.getInstance();
        if (authHostingApp == null) {
            return null;
        }

        Cipher biometricCipher = authHostingApp.getBiometricLoginCipher();

        return new BiometricPrompt.CryptoObject(biometricCipher);
    }

    private static Executor getExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * Builds a strong-biometric-only prompt titled with the org name. Because device credentials
     * are disallowed, the library requires negative button text; pressing that button arrives as
     * ERROR_NEGATIVE_BUTTON, which is treated as a cancel. The library also requires strong-only
     * authenticators when a CryptoObject is used.
     */
    @NonNull
    private static BiometricPrompt.PromptInfo getPromptInfo(Context context, String orgName) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.wp_login_biometric_popup_title, orgName))
                .setSubtitle(context.getString(R.string.wp_login_biometric_popup_subtitle))
                .setNegativeButtonText(context.getString(R.string.wp_generic_cancel))
                .setDeviceCredentialAllowed(false)
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    /**
     * Returns true only when canAuthenticate reports BIOMETRIC_SUCCESS. The one exception is an
     * unknown strong status on Android 10, where a successful weak check also yields true; every
     * other status yields false.
     */
    public static boolean isBiometricAvailable(Context context) {
        BiometricManager bm = BiometricManager.from(context);
        int canAuth = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        } else if (canAuth == BiometricManager.BIOMETRIC_STATUS_UNKNOWN &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On Android 10 the status may be unknown, so fall back to checking weak biometrics
            int legacyAvailable = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            if (legacyAvailable == BiometricManager.BIOMETRIC_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ensures a biometric token exists for the org before the prompt is shown. It does nothing
     * when the hosting application is missing or a token already exists, so calling it again
     * regenerates nothing.
     */
    private static void migrateLegacyBiometricKey(String localOrgId) {
        IAuthenticationComponentHostingApplication appComp = IAuthenticationComponentHostingApplication.getInstance();
        if (appComp == null) {
            return;
        }

        // If no biometric token exists for this org, regenerate it.
        if (!appComp.biometricTokenExists(localOrgId)) {
            appComp.updateBiometricTokenAndSyncWithPasscodeToken(localOrgId);
        }

    }

    /**
     * Asks the component whether a failure to start the prompt should count as exhausting
     * biometric attempts; the answer defaults to true when no component is registered.
     */
    public static boolean shouldInvalidateBiometricTokenOnError(String localOrgId) {
        IMyChartRefComponentAPI myChartRefComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComp == null) {
            return true;
        }

        return myChartRefComp.shouldInvalidateBiometricTokenOnError(localOrgId);
    }

    /**
     * Entry point for a fragment. If the fragment is not attached, getContext returns null, and
     * the method then shows nothing and fires no callback.
     */
    public static void showBiometricPrompt(Fragment fragment, String orgName, IOnBiometricLogin callback, String localOrgId) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        BiometricPrompt prompt = createBiometricPrompt(context, fragment, callback, localOrgId);
        showBiometricPrompt(context, prompt, callback, orgName, localOrgId);
    }

    @NonNull
    private static BiometricPrompt createBiometricPrompt(FragmentActivity activity, IOnBiometricLogin callback, String localOrgId) {
        Executor executor = getExecutor(activity);

        BiometricPrompt.AuthenticationCallback authCallback = getAuthenticationCallback(callback, localOrgId);

        return new BiometricPrompt(activity, executor, authCallback);
    }

    /**
     * Entry point for an activity. No null check is needed because the activity itself serves as
     * the Context.
     */
    public static void showBiometricPrompt(FragmentActivity activity, String orgName, IOnBiometricLogin callback, String localOrgId) {
        BiometricPrompt prompt = createBiometricPrompt(activity, callback, localOrgId);
        showBiometricPrompt(activity, prompt, callback, orgName, localOrgId);
    }

    /**
     * Shared tail of both overloads, and also usable with a prompt the caller built. The token is
     * ensured before the cipher is fetched, and authenticate runs only once a non-null cipher is
     * in hand.
     */
    public static void showBiometricPrompt(Context context, BiometricPrompt biometricPrompt, IOnBiometricLogin callback, String orgName, String localOrgId) {
        migrateLegacyBiometricKey(localOrgId);

        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(context, orgName);

        try {
            BiometricPrompt.CryptoObject cryptoObject = getCryptoObject();

            // With no hosting application or no cipher, the method returns without showing
            // anything and without calling any callback.
            if (cryptoObject == null || cryptoObject.getCipher() == null) {
                return;
            }

            biometricPrompt.authenticate(promptInfo, cryptoObject);

        } catch (KeyPermanentlyInvalidatedException keyInvalidatedException) {
            // BCA has been invalidated
            Optional.ofNullable((IMyChartRefComponentAPI) ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class))
                    .ifPresent(compApi -> compApi.removeBiometricLoginForFavoriteOrgs(context));

            // A permanently invalidated key raised anywhere in the try block first removes
            // biometric login for favorite orgs, if the component exists, and then asks the caller
            // to re-enable it. This catch must come before the Exception catch, because the
            // exception is a subtype of Exception.
            callback.onBiometricsChanged();
        } catch (Exception e) {
            // Any other exception, including a KeyStoreException from the cipher lookup, becomes
            // onMaxAttempts when the token should be invalidated (which includes the case of no
            // registered component) and onFailure otherwise.
            if (shouldInvalidateBiometricTokenOnError(localOrgId)) {
                callback.onMaxAttempts();
            } else {
                callback.onFailure();
            }
        }
    }
}
