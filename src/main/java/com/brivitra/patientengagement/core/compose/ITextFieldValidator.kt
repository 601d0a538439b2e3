package com.brivitra.patientengagement.core.compose

/**
 * Decides whether text typed into a text field is accepted.
 */
interface ITextFieldValidator {
    /** @return true to accept [newValue], false to keep the previous text */
    fun validateText(newValue: String): Boolean
}
