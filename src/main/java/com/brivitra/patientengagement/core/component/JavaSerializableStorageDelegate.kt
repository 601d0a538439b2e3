package com.brivitra.patientengagement.core.component

import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This is a convenience wrapper to create a property delegate for persistent storage. This enables storage of objects in persistent storage by delegating
 * the part of a class and automatically storing and retrieving the data in persistent storage, keeped at the specific given key, or by deriving an implied key from the given property name.
 * Example:
 * ```
 * private var fingerprint: FingerprintDTO? by javaSerializableStorage("AuthenticationTokenStorage_fingerprint", FingerprintDTO::class.java)
 *
 * fingerprint = FingerprintDTO() // Save the object
 *
 * val preference = fingerprint // Retrieve data
 * ```
 */
class JavaSerializableStorageDelegate<T : Serializable>(
    private val storage: IPersistentStorageComponentAPI,
    private val key: String?,
    private val clazz: Class<T>
) : ReadWriteProperty<Any?, T?> {

    /**
     * Retrieve the value from storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // An explicit key wins; otherwise the property name is the key. Renaming the property then
        // points it at a different entry, and data stored under the old name is no longer read.
        return storage.getJavaSerializable(key ?: property.name, clazz)
    }

    /**
     * Store the value to storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     * @param value Value to store
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // A null value is passed straight through to setJavaSerializable. What null does to the
        // stored entry depends on the storage implementation.
        storage.setJavaSerializable(key ?: property.name, value)
    }
}
