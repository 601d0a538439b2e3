package epic.mychart.android.library.api.enums

/**
 * How far the user has signed in.
 */
enum class WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    /**
     * Signed in, but a step of the sign-in (two-factor, terms, ...) is still open.
     */
    PARTIALLY_AUTHENTICATED,
    FULLY_AUTHENTICATED
}
