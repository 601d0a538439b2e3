package com.brivitra.patientengagement.education.enums;

/**
 * What an element of a book is: the title itself, a chapter, or a point (one page).
 */
public enum EducationElementType {
    Title,
    Chapter,
    Point
}
