package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

/**
 * A quick link's menu entry and the color of its icon (the position is not used).
 */
public class QuickLinkItem {
    private final MenuItem feature;
    private final int iconColor;

    public QuickLinkItem(MenuItem feature, int position, int iconColor) {
        this.feature = feature;
        this.iconColor = iconColor;
    }

    public MenuItem getFeature() {
        return feature;
    }

    public int getIconColor() {
        return iconColor;
    }
}
