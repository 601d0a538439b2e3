/*
 * Stores component values in PreferenceStore under caller-chosen keys. Each getter reverses only
 * its own setter's encoding, so a key must be read back with the method that wrote it. Null keys
 * are ignored, and storing null removes the key.
 */
package epic.mychart.android.library.general

import android.util.Base64
import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI
import epic.mychart.android.library.utilities.PreferenceStore
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The components' stored values (registered as ComponentAPIKey.PersistentStorage), kept in the
 * library's preference store: strings as they are, Java-serializable objects as Base64 text,
 * Kotlin-serializable objects as JSON.
 */
class PersistentStorageComponentAPI : IPersistentStorageComponentAPI {

    override fun setString(key: String, value: String?) = PreferenceStore.putString(key, value)

    /**
     * A missing key and a stored empty string both read back as an empty string, so callers cannot
     * tell them apart.
     */
    override fun getString(key: String): String = PreferenceStore.getString(key).orEmpty()

    override fun <T : Serializable> setJavaSerializable(key: String?, value: T?) {
        if (key == null) return
        // Removing rather than storing makes a later read return null instead of an old value.
        if (value == null) {
            PreferenceStore.remove(key)
            return
        }
        val bytes = ByteArrayOutputStream()
        // use closes the object stream, which flushes it, before toByteArray reads the bytes.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        // NO_WRAP keeps the text on one line, and decoding below must use the same flag.
        PreferenceStore.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }

    override fun <T : Serializable> getJavaSerializable(key: String?, clazz: Class<T>): T? {
        val text = key?.let { PreferenceStore.getString(it) } ?: return null
        // Any failure yields null as if nothing were stored: bad Base64, an unreadable object, or
        // clazz.cast throwing for another class.
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { clazz.cast(it.readObject()) }
        } catch (e: Exception) {
            null
        }
    }

    override fun <T> setKotlinSerializable(key: String?, value: T?, serializationStrategy: SerializationStrategy<in T>) {
        if (key == null) return
        if (value == null) {
            PreferenceStore.remove(key)
        } else {
            PreferenceStore.putString(key, Json.encodeToString(serializationStrategy, value))
        }
    }

    override fun <T> getKotlinSerializable(key: String?, deserializationStrategy: DeserializationStrategy<T>): T? {
        val text = key?.let { PreferenceStore.getString(it) } ?: return null
        // Malformed JSON, or JSON of another shape, yields null rather than an exception.
        return try {
            Json.decodeFromString(deserializationStrategy, text)
        } catch (e: Exception) {
            null
        }
    }

    override fun remove(key: String?) {
        key?.let { PreferenceStore.remove(it) }
    }
}
