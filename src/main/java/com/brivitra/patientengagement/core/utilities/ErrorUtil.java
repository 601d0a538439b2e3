package com.brivitra.patientengagement.core.utilities;

/**
 * Reports the misuse of a class: a member this app does not provide.
 */
public final class ErrorUtil {
    private ErrorUtil() {
    }

    /**
     * Called by members that a kind of object does not support here, such as the brand images of
     * a restricted-access organization.
     */
    public static void throwInternalAppNotImplementedError() {
        throw new UnsupportedOperationException("Not available in this app");
    }
}
