package com.brivitra.patientengagement.homepage.header;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * What the proxy switcher tells the header: a person, an action or a link was picked, or the
 * switcher was dismissed.
 */
public interface HeaderActionListener {
    void onMenuItemSelected(Context context, IPEPerson person, HomeMenuAction homeMenuAction);

    void onLaunchRequested(Context context, IPEPerson person, String activityID, String statusBarTitle);

    void onPersonSelected(IPEPerson person);

    void onSwitcherDismissed();
}
