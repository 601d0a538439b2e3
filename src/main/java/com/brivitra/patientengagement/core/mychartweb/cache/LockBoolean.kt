package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * A boolean flag held in an object, so callers can synchronize on it while reading and setting it.
 */
class LockBoolean(@Volatile var lock: Boolean)
