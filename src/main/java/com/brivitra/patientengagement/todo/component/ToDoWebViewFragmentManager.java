package com.brivitra.patientengagement.todo.component;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * The to-do's web pages: when a page finishes a workflow (a task done, a reminder saved), the
 * to-do lists on screen reload.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {

    private static final String KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.KEY_PATIENT_CONTEXT";
    private static final String KEY_POSITION = "ToDoWebViewFragmentManager.KEY_POSITION";

    /** For the web view fragment, which rebuilds its manager from the arguments. */
    public ToDoWebViewFragmentManager() {
    }

    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        this(patientContext, -1);
    }

    /**
     * @param position the kind of link a linked task opened (-1 for none)
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext, int position) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putInt(KEY_POSITION, position);
        setArgs(args);
    }

    @Override
    protected void onWorkflowComplete(@NonNull MyChartWebViewFragment fragment) {
        super.onWorkflowComplete(fragment);
        if (fragment.getContext() != null) {
            BroadcastManager.sendLocalBroadcast(fragment.getContext(), new Intent(CompleteListener.ACTION_TODO_CHANGED));
        }
    }
}
