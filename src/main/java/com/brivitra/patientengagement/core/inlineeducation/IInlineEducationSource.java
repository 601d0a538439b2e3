package com.brivitra.patientengagement.core.inlineeducation;

/**
 * Something in the patient's record (an immunization, a medication, ...) that education can be
 * looked up for.
 */
public interface IInlineEducationSource {
    InlineEducationContextProvider.InlineEducationType getInlineEducationContext();

    /**
     * @return the record's ID in its kind of record, or "" when it is looked up by search term
     */
    String getInlineEducationContextID();

    /**
     * @return the term to look education up by when there is no ID, or ""
     */
    String getInlineEducationSearchTerm();

    /**
     * @return true if education can be looked up for it
     */
    boolean hasEducationSource();
}
