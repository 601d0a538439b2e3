package com.brivitra.patientengagement.core.compose

class PasscodeValidator: ITextFieldValidator {
    /**
     * Accepts the empty string and any partial entry of up to four digits.
     */
    override fun validateText(newValue: String): Boolean {
        return newValue.isValidPasscode()
    }

    private fun String.isValidPasscode(): Boolean {
        // If string exceeds max length, return false
        if (this.length > 4)
            return false
        // Check each character and return false for non-digits
        for (char in this) {
            // Only the ten ASCII digits pass.
            if ("0123456789".contains(char) == false)
                return false
        }
        return true
    }
}
