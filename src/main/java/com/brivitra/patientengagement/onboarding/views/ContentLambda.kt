/*
 * Wraps the holder so that calling compose() runs its composeContent as a composable.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.Composable

/** Composes the content of [OrgTermsConditionsView]. */
internal class ContentLambda(private val stateHolder: OrgTermsConditionsView) {
    @Composable
    fun compose() {
        stateHolder.composeContent()
    }
}
