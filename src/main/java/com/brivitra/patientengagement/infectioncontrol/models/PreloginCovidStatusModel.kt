/*
 * Drives a pre-login COVID status screen: construction starts a restricted-access login through
 * the authentication component, then checks infection-control access for the returned patient
 * context, and only then fetches the status through the view model, observing the returned
 * LiveData. Every assignment to loadingStatus is pushed to the current StatusChangeListener, which
 * can then read the status, error message or patient context through the getters. A failure from
 * lost access sets accessLost, which stops setListener from retrying, while other failures are
 * retried when a new listener is attached. resetSession clears the cached status and context
 * before logging in again.
 */
package com.brivitra.patientengagement.infectioncontrol.models

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.infectioncontrol.R

/**
 * Model for managing the Infection Control Prelogin Covid Status screen.
 */
class PreloginCovidStatusModel(
        application: Application,
        private val lifecycleOwner: LifecycleOwner,
        private val covidStatusViewModel: CovidStatusViewModel,
        private val phonebookEntry: IPEPhonebookEntry,
        private val theme: IPETheme,
        private var listener: StatusChangeListener
) : LiveModel(application), Observer<Any?> {

    private var patientContext: PatientContext? = null
    private var tokenType: TokenType = TokenType.Default
    private var covidStatus: CovidStatus? = null
    /**
     * Each assignment notifies the listener, even when the value does not change; init sets
     * LOADING, so the constructor's listener gets its first callback during construction.
     */
    override var loadingStatus: LoadingStatus = LoadingStatus.UNSPECIFIED
        set(value) {
            field = value
            listener.onStatusChanged()
        }
    private var errorMessage: String? = null
    /**
     * Set only when the access check rejects the restricted token and never cleared; resetSession
     * still logs in again, but setListener will not.
     */
    private var accessLost = false

    /**
     * Kept so the LiveData is fetched and observed once; later loads call refreshStatus and add no
     * second observer.
     */
    private var statusData: LiveData<Any>? = null

    init {
        startRestrictedLogin()
    }


    /* --- User-facing Methods --- */

    /**
     * Updates the listener to track the changes on model's [loadingStatus].
     */
    fun setListener(listener: StatusChangeListener) {
        this.listener = listener
        // Retries only failures that are not lost access, such as an onError from login; a
        // lost-access failure keeps its message for the new listener to show.
        if (loadingStatus == LoadingStatus.FAILURE && !accessLost) {
            startRestrictedLogin()
        }
    }

    /**
     * Gets the user's current [covidStatus].
     */
    fun getCovidStatus(): CovidStatus? {
        return covidStatus
    }


    /**
     * Gets the model's error message.
     */
    fun getErrorMessage(): String? = errorMessage


    /**
     * Gets the model's current patient context.
     */
    fun getPatientContext(): PatientContext? = patientContext

    /**
     * Checks if session has time out.
     */
    fun isSessionTimedOut(): Boolean {
        // Counts as timed out only once a status has loaded, so a timed-out user in the context
        // still gives false before that.
        return covidStatus != null && patientContext?.user?.isTimeout == true
    }

    /**
     * Resets the model and triggers the sign in flow.
     */
    fun resetSession() {
        // covidStatus must be cleared, or loadCovidStatus would report SUCCESS from the old value
        // without fetching.
        covidStatus = null
        patientContext = null
        startRestrictedLogin()
    }

    /**
     * Callback from [LiveData].
     * Triggered when [CovidStatus] is loaded.
     *
     * @param t the loaded status, or null if there was an error.
     */
    override fun onChanged(t: Any?) {
        // Values from statusData arrive here; null becomes FAILURE in updateCovidStatus.
        updateCovidStatus(t as CovidStatus?)
    }

    /**
     * Updates model's [covidStatus].
     */
    fun updateCovidStatus(covidStatus: CovidStatus?) {
        // On null the previous covidStatus is kept, so getCovidStatus can return an older status
        // while loadingStatus is FAILURE.
        if (covidStatus != null) {
            this.covidStatus = covidStatus
            loadingStatus = LoadingStatus.SUCCESS
        } else
            loadingStatus = LoadingStatus.FAILURE
    }


    /* --- Helper functions --- */

    /**
     * Launches restricted login flow.
     */
    private fun startRestrictedLogin() {
        // Set before the component lookups so the listener sees LOADING even when a lookup fails
        // and FAILURE follows in the same call.
        loadingStatus = LoadingStatus.LOADING
        val authComponentAPI = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val icComponentAPI = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
        // Both components must be registered; otherwise the flow fails without setting
        // errorMessage, which keeps whatever value it had before.
        if (authComponentAPI != null && icComponentAPI != null) {
            authComponentAPI.loginWithRestrictedAccessToken(getApplication(), IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, phonebookEntry, theme,
                    object : IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener {
                        override fun onLogin(context: PatientContext?, tokenType: TokenType) {
                            this@PreloginCovidStatusModel.patientContext = context
                            this@PreloginCovidStatusModel.tokenType = tokenType
                            // Any result other than ACCESS_ALLOWED removes the restricted token
                            // from device and server. It then stores the localized lost-access
                            // message and marks accessLost before setting FAILURE, so the listener
                            // can read the message when notified.
                            if (icComponentAPI.hasAccessForPreloginCovidStatus(context) == ComponentAccessResult.ACCESS_ALLOWED)
                                loadCovidStatus()
                            else {
                                authComponentAPI.removeRestrictedAccessTokenFromDeviceAndServer(
                                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                                        this@PreloginCovidStatusModel.patientContext!!
                                )
                                this@PreloginCovidStatusModel.errorMessage = this@PreloginCovidStatusModel.getApplication<Application>().getString(R.string.wp_infection_control_prelogin_covid_lost_access)
                                accessLost = true
                                loadingStatus = LoadingStatus.FAILURE
                            }
                        }

                        // The message is stored before FAILURE so it can be read inside
                        // onStatusChanged.
                        override fun onError(message: String?) {
                            this@PreloginCovidStatusModel.errorMessage = message
                            loadingStatus = LoadingStatus.FAILURE
                        }
                    })
        } else
            loadingStatus = LoadingStatus.FAILURE

    }

    /**
     * Loads CovidStatus.
     */
    private fun loadCovidStatus() {
        if (patientContext == null)
            loadingStatus = LoadingStatus.FAILURE
        else {
            // A cached status gives SUCCESS with no request. An existing statusData only calls
            // refreshStatus, since onChanged already observes it. Otherwise the status is fetched
            // and observed with lifecycleOwner, so onChanged runs only while that owner's
            // lifecycle allows delivery.
            when {
                this@PreloginCovidStatusModel.covidStatus != null -> loadingStatus = LoadingStatus.SUCCESS
                statusData != null -> covidStatusViewModel.refreshStatus(patientContext!!, tokenType)
                else -> {
                    statusData = covidStatusViewModel.fetchStatus(patientContext!!, tokenType)
                    statusData?.observe(lifecycleOwner, this)
                }
            }
        }
    }

    /**
     * The callback for monitoring [LoadingStatus] change.
     */
    interface StatusChangeListener {
        /**
         * Called when model's [loadingStatus] is changed.
         */
        fun onStatusChanged()
    }
}
