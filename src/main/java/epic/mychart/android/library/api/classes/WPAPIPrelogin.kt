package epic.mychart.android.library.api.classes

import android.content.Context
import android.content.Intent
import epic.mychart.android.library.general.MyChartTheme
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AcctManagementType
import epic.mychart.android.library.prelogin.WebServer

/**
 * The account pages the host app's sign-in screen offers before sign-in: sign up, and recovering
 * the username or password, at the app's organization (the current one, else the one the app is
 * built for).
 */
object WPAPIPrelogin {
    @JvmStatic
    fun makeSignUpIntent(context: Context): Intent = makeIntent(context, AcctManagementType.SignUp)

    @JvmStatic
    fun makeRecoverPasswordIntent(context: Context): Intent = makeIntent(context, AcctManagementType.PasswordRecovery)

    @JvmStatic
    fun makeRecoverUsernameIntent(context: Context): Intent = makeIntent(context, AcctManagementType.UsernameRecovery)

    /**
     * The page that resets the password after too many wrong passwords.
     */
    @JvmStatic
    fun makeResetPasswordOnMaxPasswordAttemptsExceededIntent(context: Context): Intent =
        makeIntent(context, AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded)

    private fun makeIntent(context: Context, type: AcctManagementType): Intent {
        val server = WebServer.currentServer ?: WebServer.getDefaultServer()
        return AccountManagementWebViewActivity.createIntent(context, server, type, server?.getTheme() ?: MyChartTheme.getInstance())
    }
}
