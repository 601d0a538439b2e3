/*
 * Shared decoder that turns a packed Long into an EnumSet of the flag entries whose masks it
 * contains.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.ArrayList
import java.util.EnumSet
import kotlin.enums.EnumEntries

sealed class FeatureBit<T>(val entries: EnumEntries<T>) where T: Enum<T>, T: IFeatureBit {
    fun toEnumSet(value: Long): EnumSet<T> {
        val list = ArrayList<T>()
        for (swift in entries) {
            if ((swift.value and value) > 0) {
                list.add(swift)
            }
        }

        // EnumSet.copyOf rejects an empty plain list, so the empty case builds noneOf from the
        // first entry's enum class.
        return if (list.isEmpty()) {
            EnumSet.noneOf(entries.first().declaringJavaClass)
        } else {
            EnumSet.copyOf(list)
        }
    }
}
