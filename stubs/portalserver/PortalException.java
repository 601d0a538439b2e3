package portalserver;

/**
 * Thrown by a portal stand-in handler to answer with an HTTP error status.
 */
public final class PortalException extends RuntimeException {
    final int status;

    public PortalException(int status) {
        super("HTTP " + status);
        this.status = status;
    }
}
