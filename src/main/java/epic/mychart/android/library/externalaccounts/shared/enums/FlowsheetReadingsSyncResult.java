package epic.mychart.android.library.externalaccounts.shared.enums;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Encapsulates the product of the response to syncing flowsheet readings.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum FlowsheetReadingsSyncResult {
    /**
     * The sync was successful.
     */
    SUCCESS("SUCCESS"),
    /**
     * There was an error syncing.
     */
    FAILURE("FAILURE"),
    /**
     * The sync was partially successful, meaning that results will be shown to the patient, but they may not be complete.
     */
    PARTIAL_SUCCESS("PARTIAL-SUCCESS"),
    /**
     * The data sent to MyChart was invalid.
     */
    INVALID_DATA("INVALID-DATA"),
    /**
     * The connection with the server timed out.
     */
    TIMEOUT("TIMEOUT"),
    /**
     * The external account was disconnected at some point during the process.
     */
    DISCONNECTED("DISCONNECTED"),
    /**
     * The user needs to update their MyChart app in order to communicate with the server.
     */
    BAD_VERSION("BADVERSION"),
    /**
     * There was no network available for the sync process to properly occur.
     */
    NO_NETWORK("NO-NETWORK"),
    /**
     * Any known network error during the sync process.
     */
    NETWORK_ERROR("NETWORK-ERROR"),
    /**
     * An error reported by the MyChart server.
     */
    SERVER_ERROR("SERVER-ERROR"),
    /**
     * Any sync error that was not expected.
     */
    UNKNOWN_ERROR("UNKNOWN-ERROR");

    /**
     * The string value used by the server.
     */
    private final String _value;

    /**
     * Creates a new instance of {@link FlowsheetReadingsSyncResult}.
     * @param value The status string value used by the server.
     */
    FlowsheetReadingsSyncResult(String value) {
        _value = value;
    }

    /**
     * Returns the status value used by the server.
     * @return The value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * A function to convert from the Server's identifiable string value to the similar SyncResult value that the app should perform based on.
     * @param value The String representation of the status response code from the server.
     * @return The equivalent SyncResult, or FAILURE if unknown.
     */
    public static FlowsheetReadingsSyncResult toSyncResult(String value){
        // Matches on the server string, not the constant name, because server values use hyphens
        // ("PARTIAL-SUCCESS") or none ("BADVERSION"). Case is ignored, and a null or unmatched
        // value falls through to FAILURE.
        for (FlowsheetReadingsSyncResult result : values()){
            if (result.getValue().equalsIgnoreCase(value)){
                return result;
            }
        }

        // An unknown result is considered a failure.
        return FAILURE;
    }

    /**
     * Returns the error message that the health data sync notification should display, if this state is some sort of failure.
     *
     * @param context The context to use during the display.
     * @return The string representing an error message, or `null` if the state is not a failure.
     */
    public String getErrorMessage(Context context) {
        // The application name fills the placeholder in every message below. It is looked up even
        // for states that return null.
        final String applicationName = MyChartManager.getApplicationName(context);

        switch (this) {
            // SUCCESS and DISCONNECTED have no message and return null, so callers must handle
            // null.
            default:
                return null;
            case FAILURE:
                return context.getString(R.string.wp_background_sync_failure_message, applicationName);
            case PARTIAL_SUCCESS:
                return context.getString(R.string.wp_background_sync_partial_success_message, applicationName);
            case INVALID_DATA:
                return context.getString(R.string.wp_background_sync_invalid_data_message, applicationName);
            case BAD_VERSION:
                return context.getString(R.string.wp_background_sync_upgrade_message, applicationName);
            case NO_NETWORK:
                return context.getString(R.string.wp_background_sync_no_network_message, applicationName);
            // A timeout is shown to the user as an ordinary network error.
            case TIMEOUT:
            case NETWORK_ERROR:
                return context.getString(R.string.wp_background_sync_network_error_message, applicationName);
            case SERVER_ERROR:
                return context.getString(R.string.wp_background_sync_server_error_message, applicationName);
            case UNKNOWN_ERROR:
                return context.getString(R.string.wp_background_sync_unknown_error_message, applicationName);
        }
    }

    /**
     * Whether we should retry the readings that were synced by requesting those readings again.
     * This should be `false` if the result happened because the data sent was invalid, as re-requesting it will do nothing new.
     * @return True if readings should be re-requested.
     */
    public boolean shouldRetryReadings() {
        switch (this) {
            // Every state other than INVALID_DATA and SUCCESS is retried, including
            // PARTIAL_SUCCESS, DISCONNECTED and BAD_VERSION.
            default:
                return true;
            case INVALID_DATA:
            case SUCCESS:
                return false;
        }
    }

    /**
     * Whether the last sync time should be updated after the sync.
     * This should only be true in a success or partial success case.
     * @return True if the lastSyncTime should be updated.
     */
    public boolean shouldUpdateSyncDate() {
        switch (this) {
            // Only SUCCESS and PARTIAL_SUCCESS move the sync date. Every other state, including
            // INVALID_DATA, leaves it unchanged.
            default:
                return false;
            case SUCCESS:
            case PARTIAL_SUCCESS:
                return true;
        }
    }
}
