/*
 * Resolves the app's display name for composables by asking the application API with the current
 * context, falling back to a fixed name when no API is set.
 */
package com.brivitra.patientengagement.core.compose.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * Obtains the application name from the [applicationApi]
 */
val applicationDisplayName: String
    @Composable
    get() {
        // Reading into a local lets the null check smart-cast it.
        val applicationApi = applicationApi
        if (applicationApi != null) {
            return applicationApi.getAppDisplayName(LocalContext.current)
        }

        return "MyChart"
    }
