package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable

/**
 * Reads serializables from bundles and intents with the typed getters where the platform has them
 * (API 33 and up) and the untyped ones, checked against the class, before.
 */
object SerializableCompat {
    @JvmStatic
    fun <T : Serializable> getSerializable(bundle: Bundle, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(name, clazz)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable(name)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
        }

    @JvmStatic
    fun <T : Serializable> getSerializableExtra(intent: Intent, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(name, clazz)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(name)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
        }
}
