package com.brivitra.patientengagement.core.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.SecondaryLoginMethod
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Optional
import java.util.function.Consumer

/**
 * A shared interface that declares authentication-related functions that can be used across any
 * implementation of Authentication.
 */
interface IAuthenticationComponentAPI : IComponentAPI {

    /**
     * Enum for type of identifier sent to server for CommunityCheckin.
     */
    enum class IDType {
        /**
         * Gson reads and writes these entries by the quoted numbers, not by name or position. A
         * new entry needs an unused number, and it should be appended with a number equal to its
         * position so fromValue stays in step.
         */
        @SerializedName("0")
        UNKNOWN,

        @SerializedName("1")
        INTERNAL_ID,

        @SerializedName("2")
        CID,

        @SerializedName("3")
        NONE,

        @SerializedName("4")
        REL_ID;

        companion object {
            fun fromValue(value: Int): IDType {
                for (type in IDType.entries) {
                    // This lookup matches on ordinal, not on the SerializedName string, so the two
                    // agree only while each entry's position equals its quoted number: UNKNOWN 0,
                    // INTERNAL_ID 1, CID 2, NONE 3, REL_ID 4. Inserting or reordering an entry
                    // shifts what fromValue returns, while Gson keeps using the quoted numbers
                    // unchanged.
                    if (type.ordinal == value) {
                        return type
                    }
                }

                // Any number with no matching ordinal, such as -1 or 5, falls back to UNKNOWN
                // instead of failing. Callers therefore cannot tell an unrecognized number from an
                // explicit 0.
                return IDType.UNKNOWN
            }
        }
    }

    /**
     * Enum for type of requested restricted access token
     */
    enum class RestrictedAccessTokenType(val value: Int) {
        /**
         * The quoted "2" must match the value 2 passed to the constructor. Gson uses the former
         * and fromValue uses the latter.
         */
        @SerializedName("2")
        PreloginCovidStatus(2);

        companion object {
            fun fromValue(value: Int): RestrictedAccessTokenType? {
                for (type in RestrictedAccessTokenType.entries) {
                    // Unlike the other enums here, this lookup uses the explicit value field
                    // rather than the ordinal, so entries can be reordered freely. The
                    // SerializedName "2" has to be kept equal to the constructor argument 2 by
                    // hand, since nothing ties them together.
                    if (type.value == value) {
                        return type
                    }
                }
                // An unknown number gives null here rather than a default entry. For example,
                // fromValue(0) and fromValue(1) both return null, so callers must handle the null
                // case.
                return null
            }
        }
    }

    enum class FeatureLoadStatus {
        /**
         * The quoted numbers are what Gson reads and writes. Keep them equal to the declaration
         * order, because fromValue below relies on the ordinal.
         */
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") FULLY_LOADED,
        @SerializedName("2") PARTIALLY_LOADED,
        @SerializedName("3") LOADING,
        @SerializedName("4") FAILED;

        companion object {
            fun fromValue(value: Int): FeatureLoadStatus {
                for (type in FeatureLoadStatus.entries) {
                    // Same ordinal-based lookup as IDType. It stays correct only while each
                    // entry's position equals its quoted number, for example FULLY_LOADED at 1 and
                    // FAILED at 4.
                    if (type.ordinal == value) {
                        return type
                    }
                }
                // Unmatched numbers, including negatives, map to UNKNOWN, the same entry that
                // serialized "0" produces. The two cases look identical to callers.
                return UNKNOWN
            }
        }
    }

    /**
     * The result of passkey creation
     */
    enum class PasskeyCreationResult {
        /**
         * Unlike the enums above, this one declares no serialized numbers and no fromValue lookup.
         * It is handled only through its constants.
         */
        SUCCESS,
        FAILURE,
        AUTH_EXPIRATION
    }

    /**
     * Interface for communicating the status of creating a restricted access token
     */
    interface ICreateRestrictedAccessTokenListener {
        /**
         * Called if the workflow is successful
         */
        fun onSuccess()

        /**
         * Called if the workflow encounters an error. Will pass back an error message string
         * containing details about the error.
         */
        fun onError(error: String)
    }

    /**
     * A token that allows restricted services to work without logging in.
     */
    interface IRestrictedAccessToken {
        /**
         * Whether the token has minimum required values to work.
         */
        fun hasValues(): Boolean

        /**
         * Returns the organization ID this token is for.
         */
        val orgId: String?

        /**
         * Returns the username associated with this token.
         */
        val username: String?

        /**
         * Returns the type of restricted access token
         */
        val tokenType: RestrictedAccessTokenType
    }

    /**
     * Info object used to request a login as a user.
     * @param phonebookEntry IPEPhonebookEntry personal or organization login request is being refered for
     * @param username string representing the username
     * @param authValue string containing the password if authType is PASSWORD or an auth token if authType is TOKEN
     * @param authType the AuthType for the value passed in to authValue
     * @param isAuthValueEncrypted bool indicating whether authValue is encrypted
     * @param saveUsername bool indicating whether the returning user should save the username.
     * @param deepLink optional IDeepLink to be executed after the login is complete
     * @param useLegacyAuthentication whether or not to attempt authenticating using legacy authentication connection and service
     * @param isWithCentral whether or not to use with-central authentication
     * @param centralLoginRequestInfo optional MyChartCentralLoginInfo to be passed to with-central authentication
     */
    open class LoginRequest @JvmOverloads constructor(
            val phonebookEntry: IPEPhonebookEntry,
            val username: String,
            val authValue: String,
            val authType: AuthType,
            val isAuthValueEncrypted: Boolean,
            private val saveUsername: Boolean = false,
            val deepLink: IDeepLink? = null,
            val useLegacyAuthentication: Boolean = false,
            val isWithCentral: Boolean = false,
            val centralLoginRequestInfo: MyChartCentralLoginInfo? = null
    ) {
        /**
         * Describes the authentication type of the auth value (aka password string)
         */
        enum class AuthType {
            /**
             * Represents a password being used as the auth value
             */
            PASSWORD,

            /**
             * Represents a device uuid being used as the auth value
             */
            DEVICE_TOKEN,

            /**
             * Represents an authToken being used as the auth value
             */
            TOKEN,

            /**
             * Represents an oauth token being used as the auth value
             */
            OAUTH_TOKEN,

            /**
             * Represents a passkey being used as the auth value
             */
            PASSKEY,

            /**
             * Represents a central access token being used as the auth value
             */
            CENTRAL_ACCESS_TOKEN
        }

        /**
         * Info object used to request a login as a user.
         * @param phonebookEntry IPEPhonebookEntry personal or organization login request is being refered for
         * @param username string representing the username
         * @param authValue string containing the password if authType is PASSWORD or an auth token if authType is TOKEN
         * @param authType the AuthType for the value passed in to authValue
         * @param authValueEncrypted bool indicating whether authValue is encrypted
         * @param saveUsername bool indicating whether the returning user should save the username.
         * @param secondaryLoginMethod field indicating the secondary login method for a users account
         * @param deepLink optional IDeepLink to be executed after the login is complete
         * @param useLegacyAuthentication whether or not to attempt authenticating using legacy authentication connection and service
         * @param isWithCentral whether or not to use with-central authentication
         * @param centralLoginRequestInfo optional MyChartCentralLoginInfo to be passed to with-central authentication
         */
        constructor(
                phonebookEntry: IPEPhonebookEntry,
                username: String,
                authValue: String,
                authType: AuthType,
                authValueEncrypted: Boolean,
                saveUsername: Boolean,
                secondaryLoginMethod: SecondaryLoginMethod,
                deepLink: IDeepLink? = null,
                useLegacyAuthentication: Boolean = false,
                isWithCentral: Boolean = false,
                centralLoginRequestInfo: MyChartCentralLoginInfo? = null) : this(
                phonebookEntry,
                username,
                authValue,
                authType,
                authValueEncrypted,
                saveUsername,
                deepLink,
                useLegacyAuthentication,
                isWithCentral,
                centralLoginRequestInfo
        ) {
            // This runs after the primary constructor has finished, including the property
            // initializer that stores Optional.empty(), so this assignment is the value that
            // remains. Optional.of throws on null, but the parameter's non-null type keeps Kotlin
            // callers from passing one.
            this.secondaryLoginMethod = Optional.of(secondaryLoginMethod)
        }

        var secondaryLoginMethod: Optional<SecondaryLoginMethod> = Optional.empty()
            /**
             * The setter is private, so the value cannot change once construction is over.
             */
            private set


        /**
         * saveUsername is private, so this is the only way to read it. It is false unless passed
         * explicitly to the primary constructor. The secondary constructor has no default for it,
         * so callers of that constructor always state it.
         */
        fun shouldRememberUsername() = saveUsername
    }

    /**
     * Contains the current user's two-factor authentication information.
     */
    interface ITwoFactorInformation : Serializable {
        /**
         * Returns whether two factor is required for this user.
         */
        val isTwoFactorRequired: Boolean

        /**
         * Returns whether or not the SMS delivery method is available.
         */
        val isSMSDeliveryConfigured: Boolean

        /**
         * Returns whether or not the email delivery method is available.
         */
        val isEmailDeliveryConfigured: Boolean

        /**
         * Returns whether or not two factor authentication is current set up for this user.
         */
        val isOptedIn: Boolean

        /**
         * Returns whether or not two factor authentication is currently set up for this user using
         * time-based one-time passcodes (TOTP).
         */
        val isOptedInTOTP: Boolean

        /**
         * Gets the [TwoFactorAccountSettingInfo] used to populate the account setting section for
         * SMS/Email two factor authentication opt in in the MyChart application.
         */
        val smsEmailAccountSettingsInfo: TwoFactorAccountSettingInfo

        /**
         * Gets the [TwoFactorAccountSettingInfo] used to populate the account setting section for
         * TOTP authentication opt in in the MyChart application.
         */
        val totpAccountSettingsInfo: TwoFactorAccountSettingInfo

        /**
         * Whether or not the server has signaled that resetting two-factor authentication via the
         * TwoFactorActivity is allowed.
         *
         * @return Whether or not resetting two-factor authentication via TwoFactorActivity is
         * allowed.
         */
        fun allowOptIn(): Boolean

        /**
         * Whether or not the server has signaled that resetting two-factor authentication using
         * TOTP is allowed.
         * @return Whether or not resetting two-factor authentication using TOTP is allowed.
         */
        fun allowOptInTOTP(): Boolean
    }

    /**
     * Used when getting two-factor account settings information.
     *
     * @property showOption          Whether or not to show the TOTP option in the member settings.
     * @property userEnabled         Whether or not two-factor authentication using TOTP is
     * enabled for the current member.
     * @property allowToggle         Whether or not the user is allowed to toggle the TOTP
     * two-factor on and off via TwoFactorSettingsActivity.
     */
    data class TwoFactorAccountSettingInfo(
            val showOption: Boolean,
            val userEnabled: Boolean,
            val allowToggle: Boolean
    )

    /**
     * Launches the appropriate workflow to allow the user to authenticate.
     * @param context: context used to start the activity
     * @param orgId: the orgId to be used
     */
    fun launchLoginWorkflow(context: Context?, orgId: String?)

    /**
     * Launches the appropriate workflow to allow the user to authenticate, opting into a website logged into successfully from an external app.
     * @param context: context used to start the activity
     * @param orgId: the orgId to be used
     * @param websiteName: name of the website that was logged into prior to MyChart opening which prompted the opt-in
     */
    fun launchLoginWorkflow(context: Context?, orgId: String?, websiteName: String?)

    /**
     * Launches the appropriate workflow to allow the user to sign up.
     * @param context: context used to start the activity
     * @param orgId: the orgId to be used
     */
    fun launchSignUpWorkflow(context: Context?, orgId: String?)

    /**
     * Should be called by downstream components to receive a two-factor information
     * object containing the current user's two-factor authentication information.
     * [completionListener] receives a two-factor information object containing the current
     * user's two-factor authentication information.
     * See [ITwoFactorInformation].
     * @param userContext The UserContext object.
     * @param completionListener Performed on success.
     * @param errorListener Performed upon failure
     */
    fun loadTwoFactorInformation(userContext: UserContext,
                                 completionListener: OnWebServiceCompleteListener<ITwoFactorInformation>,
                                 errorListener: OnWebServiceErrorListener)

    /**
     * Gets the Intent used to launch two-factor authentication.
     * Extra flags and extras must be added before launching.
     * @param context The context that will be used to start the activity.
     * @param twoFactorInformation See [ITwoFactorInformation].
     */
    fun getIntentForTwoFactorAuthentication(context: Context,
                                            userContext: UserContext,
                                            twoFactorInformation: ITwoFactorInformation?): Intent

    /**
     * Gets the Intent used to perform two-factor opt in or opt out.
     * Extra flags and extras must be added before launching.
     * @param context The context that will be used to start the activity.
     * @param userContext The UserContext object used to populate the two-factor opt in workflows.
     * @param twoFactorInformation The information about the user's two-factor authentication status, both through SMS or TOTP.
     */
    fun getIntentForTwoFactorEnrollment(context: Context?,
                                        userContext: UserContext,
                                        twoFactorInformation: ITwoFactorInformation?): Intent

    /**
     * Gets the fragment used to perform two-factor setup.
     * Should be called when using the Advice Library as it requires an embedded fragment that
     * can't be provided through an intent & associated activity.
     * Note, the hosting activity must implement 'TwoFactorSettingsActivity.FragmentCommunicationClient'
     * in order to receive the status of the TOTP code verification.
     * @param twoFactorInformation The information about the user's two-factor authentication status, both through SMS or TOTP.
     * @param userContext The UserContext object used to populate the two-factor opt in workflows.
     */
    fun getFragmentForTwoFactorOptIn(userContext: UserContext, twoFactorInformation: ITwoFactorInformation?): Fragment

    /**
     * Gets the fragment used to perform two-factor setup.
     * Should be called when using the Advice Library as it requires an embedded fragment that
     * can't be provided through an intent & associated activity.
     * Note, the hosting activity must implement 'TwoFactorSettingsActivity.FragmentCommunicationClient'
     * in order to receive the status of the TOTP code verification.
     * @param userContext The UserContext object used to populate the two-factor opt in workflows.
     * @param deepLink The string URL of the deeplinked activity.
     */
    fun getFragmentForTwoFactorOptIn(userContext: UserContext, deepLink: String?): Fragment

    /**
     * Gets the [Fragment] used to populate the passkey management section for the Advice Library.
     * @param userContext The UserContext object.
     * @param deepLink The deeplink to evaluate.
     */
    fun getFragmentForPasskeyManagement(userContext: UserContext, deepLink: String?): Fragment

    /**
     * Gets the [Fragment] used to populate the TOTP two-factor onboarding section for the
     * Advice Library.
     * @param userContext The UserContext object.
     * @param twoFactorInformation From the [loadTwoFactorInformation] API.
     */
    fun getFragmentForTwoFactorOnboarding(userContext: UserContext, twoFactorInformation: ITwoFactorInformation?): Fragment

    /**
     * Whether or not the user can opt in to two-factor authentication.
     * @param userContext The UserContext object.
     */
    fun supportsTwoFactorOptIn(userContext: UserContext): Boolean

    /**
     * Creates a restricted access token
     * @param context The context that will be used to start the activity
     * @param userContext The user context to create the connection from
     * @param tokenType The type of token to request
     * @param username The username the token is requested for
     * @param listener An optional listener to know if the createRestrictedAccessToken works
     */
    fun createRestrictedAccessToken(context: Context?, userContext: UserContext?, tokenType: RestrictedAccessTokenType?, username: String?, listener: ICreateRestrictedAccessTokenListener?)

    /**
     * Gets restricted access tokens. You can check if a token exists using [IRestrictedAccessToken.hasValues].
     * @param tokenType The restricted access token type to get
     * @return A restricted access token that matches the type provided.
     */
    fun getRestrictedAccessToken(tokenType: RestrictedAccessTokenType?): IRestrictedAccessToken?

    /**
     * Whether or not we have a restricted access token for the given type & organization
     * @return false if we don't have token, they will be unable to perform restricted actions.
     */
    fun hasRestrictedAccessToken(tokenType: RestrictedAccessTokenType?, orgID: String?): Boolean

    /**
     * Creates a restricted access token if we don't already have one for the same type & organization
     * @param context The context that will be used to start the activity
     * @param userContext The user context to create the connection from
     * @param tokenType The type of token to request if we don't have one for the same type & organization
     * @param username The username the token is requested for
     * @param listener An optional listener to know if the createRestrictedAccessToken works
     */
    fun recreateRestrictedAccessTokenIfNeeded(context: Context?, userContext: UserContext?, tokenType: RestrictedAccessTokenType?, username: String?, listener: ICreateRestrictedAccessTokenListener?)

    /**
     * Removes the restricted access token of the given type from the device and encrypted storage
     * @param tokenType the restricted access token to remove
     */
    fun removeRestrictedAccessTokenFromDevice(tokenType: RestrictedAccessTokenType)

    /**
     * Removes the restricted access token of the given type from the device, encrypted storage, and the server
     * @param tokenType the restricted access token to remove
     * @param userContext the user context to remove the restricted access token from; with none,
     * nothing is removed
     */
    fun removeRestrictedAccessTokenFromDeviceAndServer(tokenType: RestrictedAccessTokenType, userContext: UserContext?)

    /**
     * Uses the given restricted access token to authorize with the details of the given token
     * @param context Any context
     * @param tokenType the restricted access token to log in with
     */
    fun loginWithRestrictedAccessToken(context: Context, tokenType: RestrictedAccessTokenType, pbEntry: IPEPhonebookEntry?, defaultTheme: IPETheme?, listener: IRestrictedAccessTokenLoginListener)

    /**
     * Listener to know the status of the restricted access token login
     */
    interface IRestrictedAccessTokenLoginListener {
        // The context parameter is nullable, so a successful login can arrive without a
        // PatientContext. Implementations must check it before use.
        fun onLogin(context: PatientContext?, tokenType: TokenType)

        /**
         * @param error The localized error message
         */
        fun onError(error: String?)
    }

    /**
     * Checks the current connected session for whether or not was authenticated with a restricted access
     * token.
     * @return true if current session was created with restricted access token
     */
    fun isCurrentSessionHeadlessAuth(): Boolean

    /**
     * Checks the current connected session for whether or not has a restricted access token
     * @return true if current session has a restricted access token
     */
    fun hasCurrentRestrictedAccessSession(): Boolean

    /**
     * Gets the current [IPEOrganization] if the current session was created via a restricted access token
     * @return the [IPEOrganization] if successful, otherwise null
     */
    fun getCurrentRestrictedAccessOrganization(): IPEOrganization?

    /**
     * Will log out of current restricted access session with the server, and remove it from the device's encrypted storage
     */
    fun clearCurrentRestrictedAccessSession()

    /**
     * @return caches theme for the current pre-login org if available and not expired.
     */
    val currentPreLoginTheme : IPETheme?

    /**
     * Launches an implicit deep link for org select
     * @param context Any context
     * @param orgId The organization ID to deeplink to
     */
    fun executeOrgSelectDeeplink(context: Context, orgId: String)

    /**
     * @return the favorited orgs
     */
    fun getFavoritedOrgs(): List<IPEPhonebookEntry>

    /**
     * @param list [List] of [IPEPhonebookEntry] to set favorites orgs
     */
    fun setFavoritedOrgs(list: List<IPEPhonebookEntry>)

    /**
     * Returns whether or not we should skip the Organization selection step of onboarding.
     * If we have only one organization available, skip this step.
     * @param context Any context
     */
    fun shouldSkipOnboardingOrgSelectionStep(context: Context) : Boolean

    /**
     * Check if passkey authentication can be used
     * @return true if passkey feature flag is present and build is compatible
     */
    fun isPasskeyLoginAvailable(): Boolean

    /**
     * Creates a passkey
     * @param activity context used for security validation for passkeys.
     * @param userContext the user's context
     */
    suspend fun createPasskey(activity: Activity, userContext: UserContext): PasskeyCreationResult

    /**
     * Check if biometrics authentication is available for secure authentication
     * @param context The Context associated with the application.
     * @return Whether or not the current device is eligible for biometric authentication.
     */
    fun isBiometricAvailable(context: Context): Boolean

    /** Return a saml token for the current connected user session.
     * @return a string description of the saml token for the current connected user session.
     */
    val samlToken: String

    /**
     * Gets the FeatureLoadStatus of the given patient ID
     * @param accountID string representing patient ID
     */
    fun getFeatureLoadStatusForPatient(accountID: String): FeatureLoadStatus

    /**
     * Checks if all features enabled have fully been loaded. Any and all failures will result in this method returning false.
     * @param context Activity context.
     * @param callback Consumer containing the results of the evaluation.
     */
    fun getFullFeatureAccessInformation(context: Context, callback: Consumer<Boolean>?)

    /**
     * Checks if any feature enabled related to app health is partially loaded.
     * @param context Activity context.
     */
    fun getCurrentFeatureAccessInformation(context: Context)

    /**
     * Asynchronously fetches the IPETheme for the given IPEPhonebookEntry from Interconnect
     * @param phonebookEntry: IPEPhonebookEntry the theme is being fetched for
     * @param result: kotlin function passing in the fetched IPETheme and returning unit
     */
    fun loadThemeFromInterconnect(phonebookEntry: IPEPhonebookEntry, result: (IPETheme) -> Unit)

    /**
     * Most broadcast actions below are BROADCAST_NAMESPACE plus the interface name and the
     * constant name. For example, ACTION_LOGIN_EVENT is
     * "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT".
     * The extra keys, ACTION_PATIENT_ACCESSES_UPDATED and ACTION_EXECUTE_PENDED_DEEPLINK carry no
     * prefix. POST_SIGNUP_AUTH_BROADCAST writes the prefix out as a literal, so changing
     * BROADCAST_NAMESPACE leaves that one unchanged. Being const val, every value here is inlined
     * into callers at compile time, so senders and receivers must be rebuilt together after any
     * change. The two result codes, 10000 and 10001, sit far above the platform's RESULT_CANCELED
     * (0), RESULT_OK (-1) and RESULT_FIRST_USER (1), so they cannot be confused with them.
     */
    companion object {

        /**
         * Finish the Activity with this resultCode when the user does not want to continue with
         * logging in (this will log them out, if they're logged in).
         */
        const val RESULT_FORCE_LOGOUT = 10001

        /**
         * Finish the Activity with this resultCode when the user wishes to continue to login.
         */
        const val RESULT_CONTINUE_LOGIN = 10000

        /**
         * This prefix should be used for all of the action values in broadcasts.
         */
        const val BROADCAST_NAMESPACE = "com.brivitra.patientengagement.authentication.broadcast."

        /**
         * String used to identify the deeplinked auto start org ID
         */
        const val EXTRA_AUTO_START_ORG_ID = "OrgSelected"

        /**
         * String used to identify a deeplinked auto start of sign up
         */
        const val EXTRA_AUTO_START_SIGN_UP = "SignUp"

        /**
         * These values are reserved. Do not change or break them!
         */
        const val CUSTOM_SERVER_ORGID = "CUSTOMSERVERORGID"

        /**
         * A broadcast that will be sent when the user logs in or logs out.
         */
        const val ACTION_LOGIN_EVENT = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"

        /**
         * A broadcast that will be sent when the user is not logged in and the internal phonebook changes.
         */
        const val ACTION_INTERNAL_PHONEBOOK_CHANGED = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED"

        /**
         * A broadcast that will be sent when a password change workflow has been completed.
         */
        const val ACTION_PASSWORD_CHANGE_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE"

        /**
         * A value to be used as an extra value for broadcasts. Contains the [Boolean] representing whether or not
         * the password was changed.
         */
        const val EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE = "IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE"

        /**
         * A broadcast that will be sent when a two factor authentication workflow has been completed.
         */
        const val ACTION_TWO_FACTOR_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE"

        /**
         * A value to be used as an extra value for broadcasts. Contains the [Boolean] representing whether or not
         * the two factor workflow succeeded.
         */
        const val EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE = "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE"

        /**
         * A value to be used as an extra value for broadcasts. Indicates whether the user canceled
         * the two factor workflow.
         */
        const val EXTRA_TWO_FACTOR_USER_CANCELED = "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED"

        /**
         * A broadcast that will be sent when App Review is turned on or off.
         */
        const val ACTION_APP_REVIEW_MODE_CHANGED = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_APP_REVIEW_MODE_CHANGED"

        /**
         * A broadcast that will be sent when push notification setup has been completed.
         */
        const val ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"

        /**
         * A broadcast that will be sent when MyChartRef tasks have been completed.
         */
        const val ACTION_MY_CHART_REF_TASKS_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE"

        /**
         * A value to be used as an extra value for the [.ACTION_MY_CHART_REF_TASKS_COMPLETE] broadcast.
         */
        const val EXTRA_MY_CHART_REF_TASKS_COMPLETE = "IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE"

        /**
         * A broadcast that will be sent when a terms and conditions workflow has been completed.
         */
        const val ACTION_TERMS_AND_CONDITIONS_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"

        /**
         * A value to be used as an extra value for broadcasts. Contains the [Boolean] representing whether or not
         * the terms and conditions workflow succeeded.
         */
        const val EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE = "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE"

        /**
         * A broadcast that will be sent when the demo mode has been changed.
         */
        const val ACTION_DEMO_MODE_CHANGED = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_DEMO_MODE_CHANGED"

        /**
         * A broadcast that will be sent when the custom server status has been changed.
         */
        const val ACTION_CUSTOM_SERVER_STATUS_CHANGED = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED"

        /**
         * A broadcast that will be sent when a secondary login setup workflow has been completed.
         */
        const val ACTION_SECONDARY_LOGIN_SETUP_COMPLETE = BROADCAST_NAMESPACE + "IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE"

        /**
         * A value to be used as an extra value for the [.ACTION_SECONDARY_LOGIN_SETUP_COMPLETE] broadcast.
         * Contains a [Boolean] indicating whether or a secondary login setup workflow was present in the workflow.
         */
        const val EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE = "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE"

        /**
         * A value to be used as an extra value for the [.ACTION_SECONDARY_LOGIN_SETUP_COMPLETE] broadcast.
         * Contains a [Boolean] indicating a passkey setup was created or not
         */
        const val EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED = "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED"

        /**
         * An action indicating that the user's patients list for the current user context was updated.
         */
        const val ACTION_PATIENT_ACCESSES_UPDATED = "patientAccessesUpdated"

        /**
         * An action indicating that a pended deep link should be executed.
         */
        const val ACTION_EXECUTE_PENDED_DEEPLINK = "executePendedDeepLink"

        /**
         * POST_<post_sign_up type>_AUTH (such as POST_SIGNUP_AUTH) broadcast called right after post signup authentication request
         * in the user has successfully completed the post signup step and is now ready for authentication.
         */
        const val POST_SIGNUP_AUTH_BROADCAST = "com.brivitra.patientengagement.authentication.broadcast.POST_SIGNUP_AUTH"

        /**
         * POST_<post_sign_up type>_AUTH (such as POST_SIGNUP_AUTH) broadcast extra param for the new request token for POST_<post_sign_up type>_AUTH workflows.
         */
        const val EXTRA_POST_SIGNUP_AUTH_TOKEN_KEY = "IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_TOKEN"

        /**
         * POST_<post_sign_up type>_AUTH (such as POST_SIGNUP_AUTH) broadcast extra param for the orgId for POST_<post_sign_up type>_AUTH workflows.
         */
        const val EXTRA_POST_SIGNUP_AUTH_ORG_ID_KEY = "IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_ORG_ID"

        /**
         * POST_<post_sign_up type>_AUTH (such as POST_SIGNUP_AUTH) broadcast extra param for the
         * Deep Link URL to navigate to after successful completion of the POST_<post_sign_up type>_AUTH workflow.
         */
        const val EXTRA_POST_SIGNUP_AUTH_DEEP_LINK_URL_KEY = "IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_DEEP_LINK_URL"
    }
}
