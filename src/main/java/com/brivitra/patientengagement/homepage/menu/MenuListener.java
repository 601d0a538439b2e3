package com.brivitra.patientengagement.homepage.menu;

import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

/**
 * Told what the slide-in menu's user picked, or that the menu was cancelled.
 */
public interface MenuListener extends FeatureSelectionListener {
    void closeMenu();
}
