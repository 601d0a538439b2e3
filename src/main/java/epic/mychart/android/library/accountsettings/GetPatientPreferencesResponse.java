package epic.mychart.android.library.accountsettings;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in account's preferences: where notifications go, when the password last changed and
 * whether preview features are on.
 */
public class GetPatientPreferencesResponse {
    @SerializedName("Email")
    private String email;
    @SerializedName("MobilePhone")
    private String mobilePhone;
    @SerializedName("PasswordLastChanged")
    private String passwordLastChanged;
    @SerializedName("IsPreviewFeaturesEnabled")
    private boolean previewFeaturesEnabled;

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getMobilePhone() {
        return mobilePhone;
    }

    /** The day the password last changed (sent as yyyy-MM-dd), or null when unknown. */
    @Nullable
    public Date getPasswordLastChanged() {
        if (passwordLastChanged == null || passwordLastChanged.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(passwordLastChanged);
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isPreviewFeaturesEnabled() {
        return previewFeaturesEnabled;
    }

    public void setPreviewFeaturesEnabled(boolean previewFeaturesEnabled) {
        this.previewFeaturesEnabled = previewFeaturesEnabled;
    }
}
