/*
 * Handles the response of a to-do call that changed data on the server. On success it broadcasts a
 * local to-do-changed intent so that screens listening for it can reload, then tells the home page
 * component that its feed is invalidated. Both components come from the component provider. A
 * missing application component, a null response or an unsuccessful one stops everything, while a
 * missing home page component skips only the feed step.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

/**
 * After a task's status changed on the server: the to-do lists on screen reload (by broadcast)
 * and the home page's feed is out of date.
 */
class CompleteListener implements OnWebServiceCompleteListener<SingleWebServiceResponse> {

    /**
     * The to-do web view manager also sends this action when a web workflow completes, and
     * receivers match on this exact string.
     */
    static final String ACTION_TODO_CHANGED = "com.brivitra.patientengagement.todo.broadcast.IToDoComponentAPI#ACTION_TODO_CHANGED";

    @Override
    public void onWebServiceComplete(SingleWebServiceResponse response) {
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (app == null || response == null || !response.isSuccessful()) {
            return;
        }
        Context context = app.getAppContext();
        BroadcastManager.sendLocalBroadcast(context, new Intent(ACTION_TODO_CHANGED));
        IHomePageComponentAPI homePage = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePage != null) {
            homePage.notifyFeedInvalidated(context);
        }
    }
}
