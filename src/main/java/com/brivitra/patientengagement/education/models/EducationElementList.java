package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one book: its chapters (or a single title element), each with its points.
 */
public class EducationElementList {
    @SerializedName("Elements")
    private List<EducationElement> _elements = new ArrayList<>();

    /** The chapters as the table of contents lists them. */
    public List<EducationElement> getElements(Context context) {
        return _elements;
    }

    /** The pages of the book in reading order: each chapter's points, or the chapter itself when it has none. */
    public List<EducationElement> getElements() {
        List<EducationElement> pages = new ArrayList<>();
        for (EducationElement chapter : _elements) {
            pages.addAll(chapter.getChildren().isEmpty() ? List.of(chapter) : chapter.getChildren());
        }
        return pages;
    }

    /** Whether every page has the same status (no status counts as Unread). */
    public boolean hasUniformStatus() {
        EducationStatusEnum first = null;
        for (EducationElement page : getElements()) {
            EducationStatusEnum status = page.getStatus() != null ? page.getStatus() : EducationStatusEnum.Unread;
            if (first != null && status != first) {
                return false;
            }
            first = status;
        }
        return true;
    }
}
