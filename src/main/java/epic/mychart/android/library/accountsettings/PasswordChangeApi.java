package epic.mychart.android.library.accountsettings;

import android.content.Context;

import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.utilities.DeviceAuthManager;

/**
 * The signed-in user's password on the server: changing it (with the old one, or without it when
 * it has expired) and renewing the device's sign-in token with the new one.
 */
public final class PasswordChangeApi {

    private PasswordChangeApi() {
    }

    public interface PasswordChangeListener {
        void onPasswordChangeResponse(PasswordResetResponse response);

        void onPasswordChangeError(ErrorInfo errorInfo);
    }

    public interface PasswordResetListener {
        void onPasswordResetResponse(PasswordResetResponse response);

        void onPasswordResetError(ErrorInfo errorInfo);
    }

    public interface AuthTokenUpdateCallback {
        void onError();

        void onSuccess();
    }

    /** Changes the password, checked against the old one. */
    public static void changePassword(String oldPassword, String newPassword, PasswordChangeListener listener) {
        WebService<PasswordResetResponse> service = AccountSettingsApi.service("_2014/ChangePassword", PasswordResetResponse.class);
        service.addParameter("OldPassword", oldPassword);
        service.addParameter("NewPassword", newPassword);
        service.setCompleteListener(listener::onPasswordChangeResponse);
        service.setErrorListener(e -> listener.onPasswordChangeError(new ErrorInfo(e)));
        service.run();
    }

    /** Sets a new password in place of the expired one. */
    public static void changeExpiredPassword(String newPassword, PasswordResetListener listener) {
        WebService<PasswordResetResponse> service = AccountSettingsApi.service("_2014/ChangeExpiredPassword", PasswordResetResponse.class);
        service.addParameter("NewPassword", newPassword);
        service.setCompleteListener(listener::onPasswordResetResponse);
        service.setErrorListener(e -> listener.onPasswordResetError(new ErrorInfo(e)));
        service.run();
    }

    /**
     * After a password change the device's sign-in token (passcode or biometric sign-in) is
     * renewed with the new password; without one there is nothing to renew.
     */
    public static void updateAuthTokens(Context context, String username, String password, AuthTokenUpdateCallback callback) {
        if (!DeviceAuthManager.hasPasscodeForCurrentOrg() && !DeviceAuthManager.isFingerprintEnabledForCurrentOrg()) {
            callback.onSuccess();
            return;
        }
        WebService<DeviceTokenResponse> service = AccountSettingsApi.service("_2015/auth/device/renewToken", DeviceTokenResponse.class);
        service.addParameter("Username", username);
        service.addParameter("Password", password);
        service.setCompleteListener(response -> {
            if (response == null || response.token == null) {
                callback.onError();
            } else {
                DeviceAuthManager.saveAuthToken(response.token);
                callback.onSuccess();
            }
        });
        service.setErrorListener(e -> callback.onError());
        service.run();
    }

    static final class DeviceTokenResponse {
        @SerializedName("Token")
        String token;
    }
}
