package com.brivitra.patientengagement.core.session

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.compose.PreviewTheme

object PEThemeProvider {

    /**
     * In Compose previews this is PreviewTheme. Otherwise a missing theme throws a
     * NullPointerException.
     */
    val currentTheme: IPETheme
        @Composable
        get() {
            return if (isComposePreview) {
                PreviewTheme
            } else {
                currentPETheme!!
            }
        }

    /**
     * Fallback order: the current organization's theme, then the pre-login theme, then the
     * application default. Null if none resolves.
     */
    @JvmStatic
    val currentPETheme: IPETheme?
        get() = ContextProvider.getThemeForCurrentOrganization() ?: authenticationApi?.currentPreLoginTheme
        ?: applicationApi?.defaultTheme

    /**
     * The same theme as [currentPETheme], for callers that read it as a call.
     */
    @JvmStatic
    @JvmName("findCurrentPETheme")
    fun getCurrentPETheme(): IPETheme? = currentPETheme

    /**
     * The same theme as [currentTheme], for composables that read it as a call.
     */
    @Composable
    @JvmName("findCurrentTheme")
    fun getCurrentTheme(): IPETheme = currentTheme

    private val isComposePreview: Boolean
        @Composable
        get() = LocalInspectionMode.current
}
