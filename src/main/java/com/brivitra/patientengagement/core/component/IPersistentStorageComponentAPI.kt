package com.brivitra.patientengagement.core.component

import java.io.Serializable
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * A component API to interact with persistent storage habitually.
 */
interface IPersistentStorageComponentAPI : IComponentAPI {
    /**
     * Store string at specified key
     * @param key Key of the entry to store
     * @param value string to store
     */
    fun setString(key: String, value: String?)

    /**
     * Retrieve the string at the specified key
     * @param key Key of the entry to store
     * @return Value of the entry
     */
    fun getString(key: String): String

    /**
     * Store serializable object at the specified key
     * @param key Key of the entry to store
     * @param value Serializable object to store
     */
    fun <T : Serializable>setJavaSerializable(key: String?, value: T?)

    /**
     * Retrieve a serializable object at the specified key
     * @param key Key of the entry to get
     * @param clazz The class type of the expected object. This is used internally by the API implementation as a type hint.
     */
    fun <T : Serializable>getJavaSerializable(key: String?, clazz: Class<T>): T?

    /**
     * Store object with a kotlin serialization strategy at the specified key
     * @param key Key of the entry to store
     * @param value Object to store
     */
    fun <T>setKotlinSerializable(key: String?, value: T?, serializationStrategy: SerializationStrategy<in T>)

    /**
     * Retrieve the object at the specified key
     * @param key Key of the entry to get
     * @param deserializationStrategy The kotlin deserialization strategy to reconstruct the entry
     */
    fun <T>getKotlinSerializable(key: String?, deserializationStrategy: DeserializationStrategy<T>): T?

    /**
     * Remove object at specified key from storage
     * @param key Key of the entry to remove from storage
     */
    fun remove(key: String?)
}
