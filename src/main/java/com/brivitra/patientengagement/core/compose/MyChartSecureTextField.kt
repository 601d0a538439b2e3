package com.brivitra.patientengagement.core.compose

import android.text.method.PasswordTransformationMethod
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

/**
 * A [MyChartTextField] whose characters are hidden as they are typed, for passwords and passcodes.
 *
 * @param label hint resource shown while the field is empty
 * @param value the text the field starts with
 * @param onValueChange called with the new text on each change
 * @param enabled false to show the field without taking input
 */
@Composable
fun MyChartSecureTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    @StringRes label: Int? = null,
    hint: String? = null,
    contentDescription: String? = null,
    inputType: Int? = null,
    autofillHints: List<String>? = null,
    validator: Validator = Validator.None,
    imeAction: ImeAction? = null,
    onImeAction: (() -> Unit)? = null,
    enabled: Boolean = true,
) {
    MyChartTextField(
        modifier = modifier,
        hintRes = label,
        hint = hint,
        contentDescription = contentDescription,
        onTextChangedCallback = onValueChange,
        startingValue = value,
        singleLine = true,
        transformationMethod = PasswordTransformationMethod.getInstance(),
        inputType = inputType,
        autofillHints = autofillHints,
        validator = validator,
        imeAction = imeAction,
        onImeAction = onImeAction,
        enabled = enabled,
    )
}
