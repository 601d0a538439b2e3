package epic.mychart.android.library.utilities;

import android.util.Patterns;

/**
 * Checks email addresses the user types.
 */
public final class EmailValidator {
    private EmailValidator() {
    }

    /**
     * True when the text is one well-formed email address (surrounding spaces aside).
     */
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
