/*
 * Gson-mapped response that adds a generic "list" payload to the inherited "error" field.
 */
package com.melvolor.sdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CListResponse<T> extends CResponse {

    @Expose
    @SerializedName("list")
    private List<T> list;

    /**
     * The cast is unchecked and has no runtime effect.
     */
    @SuppressWarnings("unchecked")
    public List<T> getList(){
        return (List<T>)list;
    }
}
