package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the home page's auxiliary work in the scope of the home page's view, once the view
 * exists. The home page of this app has no auxiliary work of its own.
 */
object AuxiliaryInitializer {
    @JvmStatic
    fun initialize(scope: CoroutineScope, context: Context) = Unit
}
