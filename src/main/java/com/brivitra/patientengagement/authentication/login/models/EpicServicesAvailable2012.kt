/*
 * Declares one feature flag at bit 0x1, with a FeatureBit companion built over its entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2012(override val value: Long) : IFeatureBit {
    BillingServices(0x1);

    companion object : FeatureBit<EpicServicesAvailable2012>(EpicServicesAvailable2012.entries)
}
