package com.brivitra.patientengagement.core.component

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer

/**
 * This is a convenience wrapper to create a property delegate for persistent storage. This enables storage of objects in persistent storage by delegating
 * the part of a class and automatically storing and retrieving the data in persistent storage, keeped at the specific given key, or by deriving an implied key from the given property name.
 * Example:
 * ```
 * private var fingerprint: FingerprintDTO? by kotlinSerializableStorage<FingerprintDTO>("AuthenticationTokenStorage_fingerprint")
 *
 * fingerprint = FingerprintDTO() // Save the object
 *
 * val preference = fingerprint // Retrieve data
 * ```
 */
class KotlinSerializableStorageDelegate<T>(
    private val storage: IPersistentStorageComponentAPI,
    private val key: String?,
    private val serializer: KSerializer<T>
) : ReadWriteProperty<Any?, T?> {

    /**
     * Retrieve the value from storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // An explicit key wins; otherwise the property name is the key, so renaming the property
        // reads from a different entry. The serializer given at construction must match the type
        // already stored under that key.
        return storage.getKotlinSerializable(key ?: property.name, serializer)
    }

    /**
     * Store the value to storage associated with the property
     * @param thisRef Reference to the subclass that the delegating property is a part of
     * @param property Metadata of the property, to get the key from the property name if applicable
     * @param value Value to store
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // The value may be null even though the serializer is for T. Handling of null is left to
        // the storage implementation.
        storage.setKotlinSerializable(key ?: property.name, value, serializer)
    }
}
