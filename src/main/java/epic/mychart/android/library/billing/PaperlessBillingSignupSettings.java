package epic.mychart.android.library.billing;

import java.util.Map;

/**
 * The patient's paperless billing as the portal has it: the status, and which contacts (email,
 * mobile phone, with what is on file) the sign-up form asks for to tell of new statements.
 */
public class PaperlessBillingSignupSettings {
    private final PaperlessStatus status;
    private final boolean emailEnabled;
    private final String email;
    private final boolean phoneEnabled;
    private final String phoneNumber;
    private final boolean contactInfoEnabled;

    PaperlessBillingSignupSettings(Map<String, String> fields) {
        status = PaperlessStatus.fromID(fields.get("Status"));
        emailEnabled = Boolean.parseBoolean(fields.get("EmailEnabled"));
        email = fields.containsKey("Email") ? fields.get("Email") : "";
        phoneEnabled = Boolean.parseBoolean(fields.get("PhoneEnabled"));
        phoneNumber = fields.containsKey("PhoneNumber") ? fields.get("PhoneNumber") : "";
        contactInfoEnabled = Boolean.parseBoolean(fields.get("ContactInfoEnabled"));
    }

    public PaperlessStatus getStatus() {
        return status;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPhoneEnabled() {
        return phoneEnabled;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return true when the user chooses which contacts are told of new statements
     */
    public boolean isContactInfoEnabled() {
        return contactInfoEnabled;
    }
}
