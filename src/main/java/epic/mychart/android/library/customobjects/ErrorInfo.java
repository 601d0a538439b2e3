package epic.mychart.android.library.customobjects;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

/**
 * What went wrong with a request or a task: the exception that was thrown on the device, or the
 * HTTP status the server answered with.
 */
public class ErrorInfo {
    private Throwable exception;
    private int statusCode;
    private boolean handled;

    public ErrorInfo() {
    }

    public ErrorInfo(@Nullable Throwable exception) {
        this.exception = exception;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    public void setException(@Nullable Throwable exception) {
        this.exception = exception;
    }

    /**
     * The HTTP status of the server's answer, or 0 when no answer came.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * True when the error happened on the device, before or without a server answer.
     */
    public boolean isLocalError() {
        return statusCode == 0;
    }

    /**
     * True when a secure connection could not be set up (certificate or TLS failure).
     */
    public boolean isBadSecurityError() {
        return exception instanceof SSLException || exception instanceof GeneralSecurityException
                || exception instanceof SecurityException;
    }

    /**
     * True once some screen has shown this error to the user.
     */
    public boolean wasHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * Marks the error as shown to the user by the given screen.
     */
    public void attachActivity(Activity activity) {
        handled = true;
    }
}
