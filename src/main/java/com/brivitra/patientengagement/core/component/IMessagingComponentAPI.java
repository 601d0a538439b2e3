package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for messages.
 */
public interface IMessagingComponentAPI extends IComponentAPI {

    /**
     * A provider the user can write a message to.
     */
    interface IMessageProvider {
        /**
         * @return the organization the message goes to
         */
        PEOrganizationInfo getPEOrganizationForMessage();
    }

    Fragment getInpatientMessageListFragment(EncounterContext encounterContext, Context context, String activityTitle);

    /**
     * @return the web page that writes a new message to the provider
     */
    MyChartWebViewFragment getProviderMessageFragment(PatientContext patientContext, Context context, IMessageProvider provider);

    ComponentAccessResult hasAccessForInpatientMessages(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForMOMessages(PatientContext patientContext);
}
