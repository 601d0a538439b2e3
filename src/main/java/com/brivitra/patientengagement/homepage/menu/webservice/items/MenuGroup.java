/*
 * A group of the menu as parsed from the server, whose title serves as the heading for
 * MenuHeaderView.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.google.gson.annotations.SerializedName;

/**
 * A titled group of menu entries.
 */
public class MenuGroup implements MenuHeaderView.MenuHeaderData {

    @SerializedName("Title")
    private String _title;

    @SerializedName("Items")
    private MenuItem[] _menuItems;

    @Override
    public CharSequence getHeadingText() {
        return _title;
    }

    public MenuItem[] getMenuItems() {
        // Missing items become an empty array, so callers can loop without a null check.
        return _menuItems != null ? _menuItems : new MenuItem[0];
    }
}
