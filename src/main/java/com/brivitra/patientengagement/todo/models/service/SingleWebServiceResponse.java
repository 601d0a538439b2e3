package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of a to-do service that changes one thing: whether it worked.
 */
public class SingleWebServiceResponse {

    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccessful() {
        return _success;
    }
}
