/*
 * Shrinks a sequential list in place so only its last element remains.
 */
package com.brivitra.patientengagement.core.extensions

import java.util.AbstractSequentialList

fun <T> AbstractSequentialList<T>.removeAllButLast() {
    // An empty list returns unchanged, without clearing.
    val lastElement = this.lastOrNull() ?: return
    clear()
    add(lastElement)
}
