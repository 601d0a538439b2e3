/*
 * Wraps the Titles JSON array of assigned books and looks a book up in it by id with a linear
 * search.
 */
package com.brivitra.patientengagement.education.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The books assigned to the patient (for an encounter, those of the encounter).
 */
public class EducationTitlesList {
    @SerializedName("Titles")
    private List<EducationTitle> _titles = new ArrayList<>();

    public List<EducationTitle> getTitles() {
        return _titles;
    }

    @Nullable
    public EducationTitle getTitle(String id) {
        for (EducationTitle title : _titles) {
            // The first match wins when ids repeat; null comes back when nothing matches,
            // including for an empty list.
            if (title.getId().equals(id)) {
                return title;
            }
        }
        return null;
    }
}
