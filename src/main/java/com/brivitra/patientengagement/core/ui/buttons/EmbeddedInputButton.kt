package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context

/**
 * The button shown inside a text input (such as a field's trailing action): a link-style button.
 */
class EmbeddedInputButton(context: Context) : LinkButton(context)
