@file:JvmName("PrintOnboardingFragmentKt")

package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.runtime.Composable

/**
 * Preview helper that builds the fragment directly rather than through getInstance.
 */
@Composable
private fun PrintOnboardingViewPreview() {
    PrintOnboardingFragment().FragmentContent()
}
