/*
 * Builds a NEW_FEATURE record for the given patient, with a count of 1 and the text under the TEXT
 * key. The icon, the intent and the feature key are kept as fields, and getText reads the text
 * back from the record.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Intent;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;

/**
 * An alert that introduces a feature; tapping it opens the feature's screen.
 */
public class NewFeatureAlert extends Alert implements IWPNewFeatureAlert {
    private final int iconResource;
    private final Intent intent;
    private final WPAPINewFeatureKey featureKey;

    public NewFeatureAlert(String text, int iconResource, Intent intent, int patientIndex, WPAPINewFeatureKey featureKey) {
        super(new DummyAlert(AlertType.NEW_FEATURE, patientIndex, 0, 1, false, CountAlert.textInfo(text)));
        this.iconResource = iconResource;
        this.intent = intent;
        this.featureKey = featureKey;
    }

    /**
     * Returns null only when the record holds no TEXT value, as when the given text was null.
     */
    public String getText() {
        return getDummyAlert().getAlertInfo().getValue(AlertInfo.AlertInfoKey.TEXT);
    }

    public int getIconResource() {
        return iconResource;
    }

    public Intent getIntent() {
        return intent;
    }

    public WPAPINewFeatureKey getFeatureKey() {
        return featureKey;
    }
}
