/*
 * Puts the HTML under the TEXT key of an HTML record with patient index 0 and count 1, and keeps
 * the icon resource in a separate field.
 */
package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertType;

/**
 * An alert whose text is HTML, with an icon.
 */
public class HtmlAlert extends Alert {
    private final int iconResource;

    public HtmlAlert(int iconResource, String htmlContent) {
        super(new DummyAlert(AlertType.HTML, 0, 0, 1, false, CountAlert.textInfo(htmlContent)));
        this.iconResource = iconResource;
    }

    public int getIconResource() {
        return iconResource;
    }
}
