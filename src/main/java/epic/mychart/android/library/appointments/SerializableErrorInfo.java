package epic.mychart.android.library.appointments;

import java.io.Serializable;

/**
 * A failed call's description and cause, kept in a dialog's arguments.
 */
class SerializableErrorInfo implements Serializable {
    final String description;
    final Throwable cause;

    SerializableErrorInfo(String description, Throwable cause) {
        this.description = description;
        this.cause = cause;
    }
}
