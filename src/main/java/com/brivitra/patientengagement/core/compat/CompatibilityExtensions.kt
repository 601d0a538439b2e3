package com.brivitra.patientengagement.core.compat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.IntentCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 * Shortcut for [android.content.Context.getDrawable] extension. Replacement for when actually calling [android.content.res.Resources.getDrawable].
 * @param resId The resource identifier of the desired drawable
 */
fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? {
    // AppCompatResources loads the drawable the same way on every supported API level. A null
    // result means AppCompat returned no drawable for resId.
    return AppCompatResources.getDrawable(this, resId)
}

/**
 * Get a typed [Drawable] given a resource ID. Useful for using typed APIs in the resultant [Drawable]
 * @param resId The resource identifier of the desired drawable
 * @param clazz The class type of the [Drawable] to get
 */
fun <T : Drawable> Context.getDrawableTypeCompat(@DrawableRes resId: Int, clazz: Class<T>): T? {
    // A drawable of the wrong type gives null instead of a ClassCastException, so null can mean
    // either no drawable or a type mismatch. Subclasses of clazz pass the check.
    return getDrawableCompat(resId)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
}

/**
 * Get a typed [Drawable] given a resource ID. Useful for using typed APIs in the resultant [Drawable]
 * @param resId The resource identifier of the desired drawable
 * @param T The type of the [Drawable] to get
 */
inline fun <reified T : Drawable> Context.getDrawableTypeCompat(@DrawableRes resId: Int): T? {
    // T is reified, so its class can be handed on and the type check still runs at runtime despite
    // erasure.
    return getDrawableTypeCompat(resId, T::class.java)
}

/**
 * Get a parcelable from a bundle
 * @param key Key of the parcelable
 * @param clazz Class of the parcelable
 */
fun <T : Any> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? {
    // Uses BundleCompat so one call works on every API level instead of the deprecated untyped
    // getter.
    return BundleCompat.getParcelable(this, key, clazz)
}

/**
 * Get a parcelable from a bundle
 * @param key Key of the parcelable
 * @param T Type of the parcelable
 */
inline fun <reified T : Any> Bundle.getParcelableCompat(key: String?): T? {
    return getParcelableCompat(key, T::class.java)
}

/**
 * Get an array of Parcelables from a [Bundle]
 * @param key Key of the array
 * @param clazz The class type of the objects to cast to
 */
fun <T : Parcelable> Bundle.getParcelableArrayCompat(key: String?, clazz: Class<T>): Array<Parcelable?>? {
    // The array comes back as Array<Parcelable?>, not Array<T>. Callers still cast each element,
    // and any element may be null.
    return BundleCompat.getParcelableArray(this, key, clazz)
}

/**
 * Get an array of Parcelables from a [Bundle]
 * @param key Key of the array
 * @param T The type to cast the objects to
 */
inline fun <reified T : Parcelable> Bundle.getParcelableArrayCompat(key: String?): Array<Parcelable?>? {
    return getParcelableArrayCompat(key, T::class.java)
}

/**
 * Get a serializable from a [Bundle]
 * @param name Key of the serailizable
 * @param clazz The class type of the serializable
 */
fun <T : Serializable> Bundle.getSerializableCompat(name: String?, clazz: Class<T>): T? {
    return SerializableCompat.getSerializable(this, name, clazz)
}

/**
 * Get a serializable from a [Bundle]
 * @param name Key of the serailizable
 * @param T The class type of the serializable
 */
inline fun <reified T : Serializable> Bundle.getSerializableCompat(name: String?): T? {
    return getSerializableCompat(name, T::class.java)
}

/**
 * Get a Parcelable from a [Intent]
 * @param name Key of the Parcelable
 * @param clazz The class type of the Parcelable
 */
fun <T : Any> Intent.getParcelableExtraCompat(name: String?, clazz: Class<T>): T? {
    // IntentCompat plays the same cross-API-level role for intent extras that BundleCompat plays
    // for bundles.
    return IntentCompat.getParcelableExtra(this, name, clazz)
}

/**
 * Get a Parcelable from a [Intent]
 * @param name Key of the Parcelable
 * @param T The class type of the Parcelable
 */
inline fun <reified T : Any> Intent.getParcelableExtraCompat(name: String?): T? {
    return getParcelableExtraCompat(name, T::class.java)
}

/**
 * Get a list of Parcelables from a [Intent]
 * @param name Key of the ArrayList
 * @param clazz The class type of the Parcelable
 */
fun <T> Intent.getParcelableArrayListExtraCompat(name: String?, clazz: Class<T>): ArrayList<T>? {
    return IntentCompat.getParcelableArrayListExtra(this, name, clazz)
}

/**
 * Get a list of Parcelables from a [Intent]
 * @param key Key of the ArrayList
 * @param T The class type of the Parcelable
 */
inline fun <reified T : Any> Intent.getParcelableArrayListExtraCompat(key: String?): ArrayList<T>? {
    return getParcelableArrayListExtraCompat(key, T::class.java)
}

/**
 * Get a Serializable from a [Intent]
 * @param name Key of the Serializable
 * @param clazz The class type of the Serializable
 */
fun <T : Serializable> Intent.getSerializableExtraCompat(name: String?, clazz: Class<T>): T? {
    return SerializableCompat.getSerializableExtra(this, name, clazz)
}

/**
 * Get a Serializable from a [Intent]
 * @param name Key of the Serializable
 * @param T The class type of the Serializable
 */
inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(name: String?): T? {
    return getSerializableExtraCompat(name, T::class.java)
}

/**
 * Shortcut for [android.content.res.Resources.getColor] extension. Replacement for when actually calling [android.content.res.Resources.getColor].
 * @param id The resource identifier of the desired color
 * @param theme The theme to resolve color attributes
 */
fun Resources.getColorCompat(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
    // The Resources.getColor overload that takes a theme exists only from API 23. ResourcesCompat
    // covers older levels. With a null theme, theme attributes in the color are not resolved.
    return ResourcesCompat.getColor(this, id, theme)
}
