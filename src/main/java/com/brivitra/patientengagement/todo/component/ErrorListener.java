package com.brivitra.patientengagement.todo.component;

import android.util.Log;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A failed background to-do call: logged only, as the user did not wait for it.
 */
class ErrorListener implements OnWebServiceErrorListener {
    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        Log.w("ToDo", "To-do call failed", exception);
    }
}
