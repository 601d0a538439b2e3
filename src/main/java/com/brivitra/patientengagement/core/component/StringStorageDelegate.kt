package com.brivitra.patientengagement.core.component

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This is a convenience wrapper to create a property delegate for persistent storage. This enables storage of strings in persistent storage by delegating
 * the part of a class and automatically storing and retrieving the data in persistent storage, keeped at the specific given key, or by deriving an implied key from the given property name.
 * Example:
 * ```
 * private var myKey: String by stringStorage("AuthenticationTokenStorage_myKey")
 *
 * myKey = "Hello World" // Save this string
 *
 * val greeting = myKey // Greeting will equal "Hello World"
 * ```
 */
class StringStorageDelegate(private val storage: IPersistentStorageComponentAPI, private val key: String?) : ReadWriteProperty<Any?, String?> {
    /**
     * Retrieve the value from storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        // getString returns a non-null String, so reads through this delegate never yield null,
        // even after a null was set. The key falls back to the property name.
        return storage.getString(key ?: property.name)
    }

    /**
     * Store the value to storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     * @param value String value to store
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // Null is forwarded unchanged to setString, and the storage implementation decides what a
        // null string means.
        storage.setString(key ?: property.name, value)
    }
}
