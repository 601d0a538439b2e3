package com.brivitra.patientengagement.authentication.login.models

/** One feature of a server feature mask: its bit. */
sealed interface IFeatureBit {
    val value: Long
}
