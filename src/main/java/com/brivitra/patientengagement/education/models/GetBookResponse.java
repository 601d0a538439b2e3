/*
 * Carries the book's element list from the Book field of a server response, returned as stored.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class GetBookResponse {
    @SerializedName("Book")
    private EducationElementList _book;

    public EducationElementList getBook() {
        return _book;
    }
}
