/*
 * Wraps a summary text and an item count in a COUNT record with class 0, not hidden, with the text
 * stored under the TEXT key.
 */
package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;

/**
 * An alert that sums up a number of items in one text.
 */
public class CountAlert extends Alert {
    public CountAlert(String text, int count, int patientIndex) {
        super(new DummyAlert(AlertType.COUNT, patientIndex, 0, count, false, textInfo(text)));
    }

    public String getText() {
        return getDummyAlert().getAlertInfo().getValue(AlertInfo.AlertInfoKey.TEXT);
    }

    /**
     * HtmlAlert and NewFeatureAlert use this too, so their text sits under the same key.
     */
    static AlertInfo textInfo(String text) {
        AlertInfo info = new AlertInfo();
        info.setValue(AlertInfo.AlertInfoKey.TEXT, text);
        return info;
    }
}
