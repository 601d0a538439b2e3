package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.R;

/**
 * A health summary entry as the patient's latest update left it: kept as it was (reconciled),
 * added or removed.
 */
public interface IHealthSummaryPatientUpdate {

    /**
     * The entry's status, with the icon and the spoken label its row shows (none when reconciled).
     */
    enum Status {
        RECONCILED(0, 0),
        ADDED(R.drawable.wp_hsu_status_added, R.string.wp_hsu_status_added),
        REMOVED(R.drawable.wp_hsu_status_removed, R.string.wp_hsu_status_removed);

        private final int iconResource;
        private final int accessibilityLabel;

        Status(int iconResource, int accessibilityLabel) {
            this.iconResource = iconResource;
            this.accessibilityLabel = accessibilityLabel;
        }

        public int iconResource() {
            return iconResource;
        }

        public int accessibilityLabel() {
            return accessibilityLabel;
        }
    }

    Status getStatus();
}
