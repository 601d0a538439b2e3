package epic.mychart.android.library.preferences;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.PreferenceStore;

/**
 * A phonebook the testing settings can switch to: its name and the address of its organization file.
 */
public class OrgInfoEnvironment {
    private final String name;
    private final String url;

    public OrgInfoEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The phonebook the testing settings picked, else the first environment's.
     */
    public static String getPhonebookUrl() {
        String chosen = PreferenceStore.getString(MyChartManager.sPrefKeyPhoneBook);
        if (chosen != null && !chosen.trim().isEmpty()) {
            return chosen;
        }
        return PreferenceDefinitions.getEnvironments().get(0).getUrl();
    }
}
