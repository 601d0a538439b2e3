package epic.mychart.android.library.prelogin

/** How long the splash screen waits for its start-up checks before it goes on without them. */
internal object SplashTimeouts {
    fun onboardingCheckTimeout(): Long = 3_000L
}
