package epic.mychart.android.library.utilities;

/**
 * A class that stores the app version.
 */
public final class AppVersion {

    /**
     * @return The app version string
     */
    public static String getAppVersion() {
        // Hardcoded literal; nothing here reads the version from the installed package.
        return "11.5.3";
    }

    private AppVersion() {
    }
}
