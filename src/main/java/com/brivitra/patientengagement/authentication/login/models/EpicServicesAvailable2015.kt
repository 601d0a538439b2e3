/*
 * Declares three feature flags on bits 0x1, 0x2 and 0x4, which together form 0x7, with a
 * FeatureBit companion over them.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2015(override val value: Long) : IFeatureBit {
    MobileOptimizedWeb(0x1),
    CheckMessageReply(0x2),
    NonPatientBilling(0x4);

    companion object : FeatureBit<EpicServicesAvailable2015>(EpicServicesAvailable2015.entries)
}
