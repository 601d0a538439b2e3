package com.brivitra.patientengagement.core.utilities

/**
 * A guard function that converts a list of guard expressions into a single expression.
 * Returns false if any of the expressions is false, otherwise null.
 */
@Deprecated("Use if statements for booleans and elvis operator to unwrap nullables instead. See documentation for more information.")
fun guard(vararg booleans: Boolean): Boolean? = if (booleans.all { it }) null else false
