package mapsserver;

/**
 * An HTTP error answer of the maps stand-in: the status, and a message the body carries as
 * {"error": message}.
 */
public final class MapsException extends RuntimeException {
    public final int status;

    public MapsException(int status, String message) {
        super(message);
        this.status = status;
    }
}
