package com.brivitra.patientengagement.core.component

import com.brivitra.patientengagement.core.component.util.getPersistentStorage
import java.io.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * Create a property delegate for a specific string entry in persistent storage. This is a convenience wrapper to minimize the boilerplate to retrieve specific data.
 * @param key Key of the string entry in storage. If not provided, will derive the implied key from the property name
 * @param storage The persistent storage to retrieve string values
 */
fun stringStorage(key: String? = null, storage: IPersistentStorageComponentAPI = getPersistentStorage()) =
    StringStorageDelegate(storage, key)

/**
 * Retrieve a serializable object at the specified key
 * @param key Key of the entry to get
 * @param T The class type of the expected object. This is used internally by the API implementation as a type hint.
 */
inline fun <reified T : Serializable> IPersistentStorageComponentAPI.getJavaSerializable(key: String): T? {
    // The reified T supplies the class that the storage implementation uses as a type hint.
    return getJavaSerializable(key, T::class.java)
}

/**
 * Create a property delegate for a specific serializable entry in persistent storage. This is a convenience wrapper to minimize the boilerplate to retrieve specific data.
 * @param key Key of the entry in storage. If not provided, will derive the implied key from the property name
 * @param clazz The class type of the property
 * @param storage The persistent storage to retrieve values
 */
fun <T : Serializable> javaSerializableStorage(key: String? = null, clazz: Class<T>, storage: IPersistentStorageComponentAPI = getPersistentStorage()) =
    JavaSerializableStorageDelegate(storage, key, clazz)

/**
 * Create a property delegate for a specific serializable entry in persistent storage. This is a convenience wrapper to minimize the boilerplate to retrieve specific data.
 * @param key Key of the entry in storage. If not provided, will derive the implied key from the property name
 * @param T The class type of the property
 * @param storage The persistent storage to retrieve values
 */
inline fun <reified T : Serializable> javaSerializableStorage(key: String? = null, storage: IPersistentStorageComponentAPI = getPersistentStorage()) =
    javaSerializableStorage(key, T::class.java, storage)

/**
 * Retrieve the object at the specified key. Expected object will be derived from the calling context
 * @param key Key of the entry to get
 */
inline fun <reified T> IPersistentStorageComponentAPI.getKotlinSerializable(key: String): T? {
    // serializer() is inferred from the expected return type. It throws a SerializationException
    // when no serializer exists for T, for example when the class is not marked @Serializable.
    return getKotlinSerializable(key, serializer())
}

/**
 * Store object with a kotlin serialization strategy at the specified key
 * @param key Key of the entry to store
 * @param value Object to store
 */
inline fun <reified T> IPersistentStorageComponentAPI.setKotlinSerializable(key: String, value: T?) {
    // T comes from the static type of value. Passing a bare null literal needs an explicit type
    // argument, otherwise no serializer can be chosen.
    setKotlinSerializable(key, value, serializer())
}


/**
 * Create a property delegate for a specific serializable entry in persistent storage. This is a convenience wrapper to minimize the boilerplate to retrieve specific data.
 * @param key Key of the entry in storage. If not provided, will derive the implied key from the property name
 * @param serializer KSerializer of this type. This is used at runtime to handle serialization and deserialization
 * @param storage The persistent storage to retrieve values
 */
fun <T> kotlinSerializableStorage(key: String? = null, serializer: KSerializer<T>, storage: IPersistentStorageComponentAPI = getPersistentStorage()) =
    KotlinSerializableStorageDelegate(storage, key, serializer)

/**
 * Create a property delegate for a specific serializable entry in persistent storage. This is a convenience wrapper to minimize the boilerplate to retrieve specific data.
 * @param key Key of the entry in storage. If not provided, will derive the implied key from the property name
 * @param T The class type of the property
 * @param storage The persistent storage to retrieve values
 */
inline fun <reified T> kotlinSerializableStorage(key: String? = null, storage: IPersistentStorageComponentAPI = getPersistentStorage()) =
    kotlinSerializableStorage(key, serializer<T>(), storage)
