package com.brivitra.patientengagement.core.utilities

import java.io.Closeable
import java.io.IOException
import kotlin.jvm.JvmStatic

/**
 * A class to hold generic works.
 */
class GenericUtil {
    companion object {

        /**
         * @param closeable the [Closeable] to close
         * @return true if the stream was closed successfully or was already null. false only if the stream could not be closed.
         */
        @JvmStatic
        fun closeCloseable(closeable: Closeable?): Boolean {
            try {
                // A null closeable is skipped, and the call still reports success.
                closeable?.close()
            } catch (e: IOException) {
                // Only IOException is caught; any other exception thrown by close() reaches the
                // caller.
                return false
            }
            return true
        }
    }
}
