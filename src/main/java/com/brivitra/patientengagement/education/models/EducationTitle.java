package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * A book assigned to the patient. The current index is the page last chosen (-1: none yet).
 */
public class EducationTitle {
    @SerializedName("ID")
    private String _id;
    @SerializedName("Title")
    private String _title;
    @SerializedName("IsComplete")
    private boolean _isComplete;
    private int _currentIndex = -1;

    public EducationTitle() {
    }

    /** A book known only by its id (as a link names it). */
    public EducationTitle(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isComplete() {
        return _isComplete;
    }

    public void setComplete(boolean complete) {
        _isComplete = complete;
    }

    public int getCurrentIndex() {
        return _currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        _currentIndex = currentIndex;
    }
}
