package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} the host app gives to write messages in its own screens.
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {

    /**
     * @return the intent that opens a new message to the provider
     */
    Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider);
}
