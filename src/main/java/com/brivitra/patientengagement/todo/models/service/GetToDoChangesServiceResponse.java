package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest changes to the patient's to-do; empty when they could not be loaded.
 */
public class GetToDoChangesServiceResponse {

    @SerializedName("Changes")
    private List<ToDoChange> _changes;

    public List<ToDoChange> getChanges() {
        if (_changes == null) {
            _changes = new ArrayList<>();
        }
        return _changes;
    }
}
