/*
 * Declares six feature flags, each a distinct power of two from 0x1 to 0x20, so all six together
 * form 0x3F, with a FeatureBit companion over them.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2014(override val value: Long) : IFeatureBit {
    CustomFeatures(0x1),
    PatientEnteredFlowsheets(0x2),
    GetMedications(0x4),
    AutoWaitList(0x8),
    Insurance(0x10),
    GoogleFitMultiRow(0x20);

    companion object : FeatureBit<EpicServicesAvailable2014>(EpicServicesAvailable2014.entries)
}
