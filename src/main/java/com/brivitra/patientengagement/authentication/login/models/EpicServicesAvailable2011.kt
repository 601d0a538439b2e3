/*
 * Declares one feature flag at bit 0x1, with a FeatureBit companion built over its entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2011(override val value: Long) : IFeatureBit {
    TestResultDetailsWithAddenda(0x1);

    companion object : FeatureBit<EpicServicesAvailable2011>(EpicServicesAvailable2011.entries)
}
