package com.brivitra.patientengagement.core.utilities;

/**
 * Reports code paths the app must never reach.
 */
public final class ErrorUtil {
    private ErrorUtil() {
    }

    /**
     * Throws, for a member that an implementation does not support.
     */
    public static void throwInternalAppNotImplementedError() {
        throw new UnsupportedOperationException("Not implemented for this object");
    }
}
