package com.brivitra.patientengagement.core.locales

import android.content.Context

/**
 * Reads the locales the organization's server offers and its default one.
 */
interface ServerLocaleSourceReader {
    fun readDefaultLocale(context: Context): PELocale

    fun readLocales(context: Context): List<PELocale>
}

/**
 * Reads the locales the user prefers on the device, most preferred first.
 */
interface DeviceLocaleSourceReader {
    fun readLocales(): List<PELocale>
}
