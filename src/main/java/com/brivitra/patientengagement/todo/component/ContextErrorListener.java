/*
 * Reports a failed to-do change to the user with a long toast saying it could not be saved, using
 * the context given at construction.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;

/**
 * A failed to-do change the user made: the user is told it was not saved.
 */
class ContextErrorListener implements OnWebServiceErrorListener {

    @Nullable
    private final Context context;

    ContextErrorListener(@Nullable Context context) {
        this.context = context;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // With a null context the failure passes without any notice, and the exception is never
        // read.
        if (context != null) {
            Toast.makeText(context, R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
