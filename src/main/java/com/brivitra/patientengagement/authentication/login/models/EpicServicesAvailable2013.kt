/*
 * Declares one feature flag at bit 0x1, with a FeatureBit companion built over its entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2013(override val value: Long) : IFeatureBit {
    HealthAdvisoriesSorted(0x1);

    companion object : FeatureBit<EpicServicesAvailable2013>(EpicServicesAvailable2013.entries)
}
