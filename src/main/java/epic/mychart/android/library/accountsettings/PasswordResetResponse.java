package epic.mychart.android.library.accountsettings;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a password change: how it went and, for a password of the wrong length,
 * the lengths it allows.
 */
public class PasswordResetResponse {

    public enum PasswordStatus {
        PasswordStatusSuccess,
        PasswordStatusErrorIncorrectOld,
        PasswordStatusErrorIncorrectLength,
        PasswordStatusErrorAlphanumeric,
        PasswordStatusErrorCase,
        PasswordStatusErrorSpecialCharacters,
        PasswordStatusErrorID,
        PasswordStatusTooManyAttempts,
        PasswordStatusExpired,
        PasswordStatusErrorReusedTooSoon
    }

    @SerializedName("Status")
    private PasswordStatus status;
    @SerializedName("MinLength")
    private int minLength;
    @SerializedName("MaxLength")
    private int maxLength;

    public PasswordStatus getStatus() {
        return status;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
