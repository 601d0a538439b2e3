package epic.mychart.android.library.prelogin;

import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

/**
 * Builds the results that a sign-in step hands back to the sign-in.
 */
public final class LoginResultHelper {
    private LoginResultHelper() {
    }

    /** An intent carrying the sign-in result code. */
    public static Intent createResultIntent(LoginResultCode resultCode) {
        Intent intent = new Intent();
        LoginHelper.putResultCode(intent, resultCode);
        return intent;
    }
}
