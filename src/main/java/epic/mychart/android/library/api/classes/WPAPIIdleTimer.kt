package epic.mychart.android.library.api.classes

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.core.component.util.applicationApi
import java.util.concurrent.TimeUnit

/**
 * The session's idle timer. While it runs, each reset starts the idle time over; when the idle time
 * passes with no reset, the user is logged out and the app returns to the idle-timeout activity
 * that the host app set on [WPAPIApplication].
 */
object WPAPIIdleTimer {
    @JvmField
    val IDLE_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(15)

    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private val timeout = Runnable {
        running = false
        val app = WPAPIApplication.getApplication()
        applicationApi?.logout(app.androidApplication) {
            app.idleTimeoutActivityClass?.let {
                app.androidApplication.startActivity(
                    Intent(app.androidApplication, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        }
    }

    /**
     * Starts the idle time over, when the timer runs.
     */
    @JvmStatic
    fun resetTimer() {
        if (running) {
            startTimer()
        }
    }

    @JvmStatic
    fun startTimer() {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, IDLE_TIMEOUT_MILLIS)
        running = true
    }

    @JvmStatic
    fun stopTimer() {
        handler.removeCallbacks(timeout)
        running = false
    }
}
