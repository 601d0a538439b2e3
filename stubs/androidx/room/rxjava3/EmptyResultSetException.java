/*
 * Stand-in for androidx.room.rxjava3.EmptyResultSetException of room-rxjava3, which no registry
 * serves: the error a single-row Single query gives when no row matches.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
