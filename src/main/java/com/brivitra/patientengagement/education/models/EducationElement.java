package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationElementType;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a book: a chapter with its points as children, or a point, which is one page shown
 * by the education point (IED) it names. Its status is the last one in its history.
 */
public class EducationElement {
    @SerializedName("Key")
    private String _key;
    @SerializedName("IedID")
    private String _iedId;
    @SerializedName("Title")
    private String _title;
    @SerializedName("Type")
    private EducationElementType _type;
    @SerializedName("StatusHistory")
    private List<EducationStatus> _statusHistory = new ArrayList<>();
    @SerializedName("Children")
    private List<EducationElement> _children = new ArrayList<>();

    /** The element's key in the patient's book, by which its status is saved. */
    public String getKey() {
        return _key;
    }

    /** The table of contents selects a page by this id, which is the element's key. */
    public String getId() {
        return _key;
    }

    public String getIedId() {
        return _iedId;
    }

    public String getTitle() {
        return _title;
    }

    public EducationElementType getType() {
        return _type;
    }

    public List<EducationStatus> getStatusHistory() {
        return _statusHistory;
    }

    public List<EducationElement> getChildren() {
        return _children;
    }

    /** The latest status, or null when there is none. */
    public EducationStatusEnum getStatus() {
        return _statusHistory.isEmpty() ? null : _statusHistory.get(_statusHistory.size() - 1).getStatus();
    }

    /** The share of the children (or of this point alone) that are Done, from 0 to 1. */
    public double getPercentComplete() {
        List<EducationElement> points = _children.isEmpty() ? List.of(this) : _children;
        int done = 0;
        for (EducationElement point : points) {
            if (point.getStatus() == EducationStatusEnum.Done) {
                done++;
            }
        }
        return (double) done / points.size();
    }
}
