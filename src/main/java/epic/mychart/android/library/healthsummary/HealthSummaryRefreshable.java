package epic.mychart.android.library.healthsummary;

/**
 * A health summary tab that reloads its data when the linked organizations change.
 */
public interface HealthSummaryRefreshable {
    void refresh();
}
