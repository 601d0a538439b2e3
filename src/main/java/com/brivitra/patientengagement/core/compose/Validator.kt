/*
 * Names each text-field input mode and the validator, if any, that it uses.
 */
package com.brivitra.patientengagement.core.compose

enum class Validator(val validator: ITextFieldValidator?) {
    None(null),
    Passcode(PasscodeValidator())
}
