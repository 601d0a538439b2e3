/*
 * Routes the local broadcasts a started login screen listens for to its LoginFragment: favorite
 * changes rebuild the pager, the help action opens support options, app foregrounding reloads the
 * phonebook, and login events run now or wait for resume.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction

import kotlinx.coroutines.launch

/**
 * A [BroadcastReceiver] implementation that will perform login-related tasks on a [LoginFragment].
 */
internal class LoginBroadcastReceiver(private val fragment: LoginFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Matched against the action strings LoginFragment registers in onStart; any other action
        // is ignored.
        when (intent.unwrapAction()) {
            "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS" -> fragment.onFavoriteOrgsChanged()
            "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP" -> fragment.launchGetHelp()
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" -> {
                fragment.lifecycleScope.launch {
                    // Passes true as invalidatePhonebook, where onStart passes false; it suspends,
                    // so it runs in the fragment's lifecycle scope.
                    fragment.loadOrganizations(true)
                }
            }
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT" -> {
                // This receiver got the stored event, so it is cleared and onResume won't handle
                // it again.
                if (IntentUtil.areIntentsEqual(LoginFragment.pendingLoginEvent, intent)) {
                    LoginFragment.pendingLoginEvent = null
                }
                // Below RESUMED the event waits in pausedLoginEvent, which onResume takes before
                // pendingLoginEvent.
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    fragment.handleLoginEvent(intent)
                } else {
                    fragment.pausedLoginEvent = intent
                }
            }
        }
    }
}
