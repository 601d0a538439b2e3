package com.brivitra.patientengagement.core.compose

import android.text.Editable
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.MyChartEditTextView

@Composable
private fun PreviewMyChartTextField() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        MyChartTextField(
            Modifier.fillMaxWidth(),
            hint = "Hint",
            startingValue = "",
            onTextChangedCallback = {}
        )
        MyChartTextField(
            Modifier.fillMaxWidth(),
            hint = "Hint",
            startingValue = "Value",
            onTextChangedCallback = {}
        )
        MyChartTextField(
            Modifier.fillMaxWidth(),
            hint = "",
            startingValue = "",
            onTextChangedCallback = {}
        )
        MyChartTextField(
            Modifier.fillMaxWidth(),
            startingValue = "Value",
            onTextChangedCallback = {}
        )
    }
}

/**
 * TextField composable wrapping MyChartEditTextView
 * @param modifier Modifier
 * @param hintRes hint resource ID
 * @param hint hint string (raw string). If you specify both hintRes & hint, hintRes takes precedence.
 * @param contentDescription TextField's contentDescription string (raw string).
 * @param onTextChangedCallback Called when the text changes.
 * @param startingValue Starting text value for the text field.
 * @param singleLine true if this is a single line only text field, else false.
 * @param transformationMethod Custom transformation method TextView.transformationMethod,
 * can hide characters, etc.
 * @param inputType TextField's input type (ie InputType.TYPE_CLASS_TEXT), optional.
 * @param requestFocus true if we're trying to set focus on this text field, false otherwise.
 * @param autofillHints Autofill hints for Android's autofill functionality. Leave null if not
 * trying to use autofill.
 * @param validator Used to validate input text.
 * @param imeAction ImeAction of the keyboard when this field is focused on, optional.
 * @param importantForAccessibility importantForAccessibilty value for the TextField. Set this to
 * false if the TextField is shown on the screen just for text display and not user input.
 * @param onImeAction Called when the text field's keyboard action is pressed (i.e. done, go,
 * search).
 * @param enabled false to show the field without taking input.
 * @param shouldProtectPrivacy true to mark the text as sensitive, hidden when the screen is shared
 * or recorded (Android 15 and later).
 */
@Composable
fun MyChartTextField(
    modifier: Modifier = Modifier,
    @StringRes hintRes: Int? = null,
    hint: String? = null,
    contentDescription: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    singleLine: Boolean? = null,
    transformationMethod: TransformationMethod? = null,
    inputType: Int? = null,
    requestFocus: Boolean = false,
    autofillHints: List<String>? = null,
    validator: Validator = Validator.None,
    imeAction: ImeAction? = null,
    importantForAccessibility: Boolean = true,
    onImeAction: (() -> Unit)? = null,
    enabled: Boolean = true,
    shouldProtectPrivacy: Boolean = false
) {
    val context = LocalContext.current
    // This may be null, and every use is null-safe.
    val autofillManager = context.getSystemService(AutofillManager::class.java)

    // factory runs once per view. Hint, text, singleLine, inputType, autofill hints, validator and
    // both callbacks are captured here, so later recompositions with new values for them have no
    // effect; only the values read in update are reapplied.
    AndroidView(
        modifier = modifier,
        factory = {
            val textField = MyChartEditTextView(it)
            if (hintRes != null) {
                // hintRes takes precedence over hint.
                textField.setHint(hintRes)
            } else {
                if (hint != null) {
                    textField.setHint(hint)
                } else {
                    // contentDescription is only applied when there is no hint of either kind;
                    // update uses the same rule.
                    textField.setHint("")
                    textField.editText.contentDescription = contentDescription ?: ""
                }
            }
            textField.editText.setText(startingValue)
            if (shouldProtectPrivacy && android.os.Build.VERSION.SDK_INT >= 35) {
                textField.editText.contentSensitivity = View.CONTENT_SENSITIVITY_SENSITIVE
            }
            if (singleLine != null) {
                textField.editText.isSingleLine = singleLine
            }
            var textFieldLastValidValue = startingValue

            // Tracks whether the focus change was started by a touch on the text field
            var textFieldHasFocus = false
            textField.editText.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    textFieldHasFocus = true
                }
                // Returning false lets the EditText still handle the touch itself.
                false
            }

            if (importantForAccessibility) {
                textField.editText.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                textField.editText.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }

            textField.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // A null validator inside the wrapper accepts every text. The reverted text
                    // passes back through this watcher and is taken as valid without being checked
                    // again, so the callback fires once more with it. startingValue itself is
                    // never validated.
                    if (validator.validator?.validateText(s.toString()) == false) {
                        // If the validator determines the entered text was invalid,
                        // revert to the last valid text entered into the text field.
                        val selectionIndex = textField.editText.selectionStart
                        val addedLength = (s?.length ?: 0) - textFieldLastValidValue.length
                        textField.editText.setText(textFieldLastValidValue)
                        // The cursor is clamped when its old spot lies past the reverted
                        // text. For example, typing a sixth character into "abcde" leaves
                        // selectionStart at 6, so it becomes 5. Otherwise it moves back by the
                        // number of characters that were added.
                        if (selectionIndex > textFieldLastValidValue.length) {
                            textField.editText.setSelection(textFieldLastValidValue.length)
                        } else {
                            textField.editText.setSelection(
                                (selectionIndex - addedLength)
                                    .coerceIn(0, textFieldLastValidValue.length)
                            )
                        }
                    } else {
                        textFieldLastValidValue = s.toString()
                        onTextChangedCallback(s.toString())
                    }
                }
            })
            if (inputType != null) {
                textField.editText.inputType = inputType
            }
            if (autofillHints != null) {
                // An empty list still sets empty hints, but it does not mark the field important
                // for autofill.
                textField.editText.setAutofillHints(*autofillHints.toTypedArray())
            }

            if (!autofillHints.isNullOrEmpty()) {
                // If autofill hints are allowed, we'll mark this text view as important for
                // autofill.
                textField.editText.importantForAutofill =
                    View.IMPORTANT_FOR_AUTOFILL_YES
            }
            textField.editText.setOnFocusChangeListener { view, focused ->
                if (focused) {
                    autofillManager?.requestAutofill(view)
                    // Focus gained without a touch moves the cursor to the end. It is posted so it
                    // runs after the view's own focus handling.
                    if (!textFieldHasFocus) {
                        view.post {
                            // Set the initial cursor location to the end for this text field.
                            val editText = view as EditText
                            editText.setSelection(editText.text?.length ?: 0)
                        }
                    }
                    // The flag is cleared on every focus gain, so each touch affects only the next
                    // one.
                    textFieldHasFocus = false
                }
            }

            if (requestFocus) {
                textField.editText.post {
                    textField.editText.requestFocus()
                    textField.editText.setSelection(
                        textField.editText.text?.length ?: 0
                    )
                    val imm = it
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                            as android.view.inputmethod.InputMethodManager
                    imm.showSoftInput(
                        textField.editText,
                        InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }

            if (onImeAction != null) {
                textField.editText.setOnEditorActionListener { _, firedAction, event ->
                    val enterPressed = event?.action == KeyEvent.ACTION_DOWN
                    // A null event means an IME button was pressed. Done and Next always count;
                    // the configured imeAction counts too, and without one only Done and Next
                    // match.
                    val actionPressed = event == null && (
                            firedAction == EditorInfo.IME_ACTION_DONE ||
                                    firedAction == EditorInfo.IME_ACTION_NEXT ||
                                    firedAction == imeAction?.toImeOption()
                            )
                    if (enterPressed || actionPressed) {
                        if (!autofillHints.isNullOrEmpty()) {
                            // This tells autofill the user has left the field before the action
                            // runs.
                            autofillManager?.notifyViewExited(textField.editText)
                        }
                        onImeAction()
                        true
                    } else {
                        // Returning false keeps the default handling, such as Next moving focus.
                        false
                    }
                }
            }
            textField.editText.transformationMethod = transformationMethod

            imeAction?.let { action ->
                textField.editText.imeOptions = action.toImeOption()
            }
            textField
        },
        update = {
            it.editText.isEnabled = enabled
            val currentSelectionStart = it.editText.selectionStart
            it.editText.setTransformationMethod(transformationMethod)
            if (it.editText.selectionStart != currentSelectionStart) {
                // Setting the transformation method can move the cursor. The old position is put
                // back only when it changed.
                it.editText.setSelection(currentSelectionStart)
            }

            if (hintRes == null && hint == null) {
                // This matches the factory: a description is only set when neither hint is given.
                it.editText.contentDescription = contentDescription ?: ""
            }

            if (importantForAccessibility) {
                it.editText.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                it.editText.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }

            if (requestFocus && it.editText.hasFocus()) {
                it.editText.post {
                    it.editText.setSelection(
                        it.editText.text?.length ?: 0
                    )
                    val imm = it.context
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                            as android.view.inputmethod.InputMethodManager
                    imm.showSoftInput(
                        it.editText, InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }
        }
    )
}

/**
 * Any ImeAction not listed, such as Default, maps to IME_ACTION_UNSPECIFIED.
 */
fun ImeAction.toImeOption(): Int =
    when (this) {
        ImeAction.None -> EditorInfo.IME_ACTION_NONE
        ImeAction.Go -> EditorInfo.IME_ACTION_GO
        ImeAction.Search -> EditorInfo.IME_ACTION_SEARCH
        ImeAction.Send -> EditorInfo.IME_ACTION_SEND
        ImeAction.Next -> EditorInfo.IME_ACTION_NEXT
        ImeAction.Done -> EditorInfo.IME_ACTION_DONE
        ImeAction.Previous -> EditorInfo.IME_ACTION_PREVIOUS
        else -> EditorInfo.IME_ACTION_UNSPECIFIED
    }
