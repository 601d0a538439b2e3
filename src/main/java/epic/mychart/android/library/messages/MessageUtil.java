package epic.mychart.android.library.messages;

import androidx.annotation.Nullable;

/**
 * Helpers for showing messages.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * The name to show for a sender the portal names "Last, First": "First Last"; other names as
     * they are.
     */
    public static String getDisplayName(@Nullable String name) {
        if (name == null) {
            return "";
        }
        int comma = name.indexOf(',');
        return comma < 0 ? name.trim() : (name.substring(comma + 1).trim() + " " + name.substring(0, comma).trim()).trim();
    }
}
