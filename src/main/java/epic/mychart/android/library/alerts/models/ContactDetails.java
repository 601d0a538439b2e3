package epic.mychart.android.library.alerts.models;

import com.google.gson.annotations.SerializedName;

/**
 * The email address and mobile number the portal sends the patient's notifications to.
 */
public class ContactDetails {
    @SerializedName("Email")
    private String email;
    @SerializedName("PhoneNumber")
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
