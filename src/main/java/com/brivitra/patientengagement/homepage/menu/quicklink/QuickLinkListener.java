package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

/**
 * Told which quick link was picked and how tall the quick links now are.
 */
public interface QuickLinkListener extends FeatureSelectionListener {
    /** The quick links end this far below the header's top. */
    void onHeaderScrolled(float value);
}
