package com.brivitra.patientengagement.authentication.login.models

/**
 * Class that stores data relevant to the current login workflow.
 * @property orgId the ID for the customer organization that will be used for login
 * @property workflow information about where we're coming from in order to handle moving from screen to screen appropriately
 */
data class LoginWorkflowData(val orgId: String, val websiteName: String?, val workflow: Workflow) {
    /**
     * Leaves websiteName null, so a Standard workflow does not prefer an exact org match.
     */
    constructor(orgId: String, workflow: Workflow): this(orgId, null, workflow)

    /**
     * @return true iff we should prioritize finding an exact match when using the user's list of orgs, say, to restore
     * an old session.
     */
    fun getPreferExactOrgMatch(): Boolean {
        return when(workflow) {
            is Workflow.OrgSelect -> {
                true
            }
            Workflow.OrgSelectInternal -> {
                // TODO Why do we need this separate check for `OrgSelectInternal`?
                true
            }
            is Workflow.Standard -> {
                // Standard prefers an exact match only when a website name was supplied.
                websiteName != null
            }
            else -> {
                // Covers the token logins, SignUp and PreLoginDeepLink.
                false
            }
        }
    }

    /**
     * @return true iff we should warn the user upon switching login experiences
     */
    val shouldWarnUponSwitching: Boolean
        get() {
            // Token logins, internal org select and sign-up switch without a warning. Standard,
            // OrgSelect and PreLoginDeepLink warn.
            return when (workflow) {
                is Workflow.OrgSelectInternal -> false
                is Workflow.AuthTokenLogin -> false
                is Workflow.OAuthTokenLogin -> false
                is Workflow.CentralAccessTokenLogin -> false
                is Workflow.SignUp -> false
                else -> true
            }
        }

    /**
     * @return true iff we should show a "login to access this feature" toast upon coming back to the standard login
     * screen
     */
    val showLoginToAccessFeatureToast: Boolean
        get() {
            // Only a deep link opened before login shows the toast.
            return when (workflow) {
                is Workflow.PreLoginDeepLink -> true
                else -> false
            }
        }

    /**
     * An adhoc sealed class for a handful of scenarios the current workflow might be in
     */
    sealed class Workflow {
        data object Standard: Workflow()
        data object OrgSelect: Workflow()
        data object OrgSelectInternal: Workflow()
        /**
         * These token workflows carry their token as data. Data-class equality compares the token
         * and username too.
         */
        data class AuthTokenLogin(val username: String?, val token: String): Workflow()
        data class OAuthTokenLogin(val token: String): Workflow()
        data class CentralAccessTokenLogin(val token: String): Workflow()
        data object SignUp: Workflow()
        data object PreLoginDeepLink: Workflow()
    }
}
