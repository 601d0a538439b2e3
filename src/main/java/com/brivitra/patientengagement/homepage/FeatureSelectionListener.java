package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * Told when the user picks something to open on the home page: a menu entry, quick link or card
 * button (opened for a person), or a deep link (possibly of a linked organization).
 */
public interface FeatureSelectionListener {
    void openMenuAction(Context context, IPEPerson person, HomeMenuAction action);

    void openDeepLink(Context context, IPEPerson person, String deepLinkUrl, String remoteOrgId);
}
