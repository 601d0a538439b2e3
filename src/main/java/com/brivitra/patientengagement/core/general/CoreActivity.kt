package com.brivitra.patientengagement.core.general

import android.content.Context
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * An AppCompatActivity that wraps its base context through IApplicationComponentAPI when it is registered
 */
open class CoreActivity : AppCompatActivity() {
    /**
     * The original activity context
     */
    var originalBaseContext: Context? = null

    /**
     * Override attachBaseContext and wrap context if IApplicationComponentAPI is registered with base context wrapping
     */
    override fun attachBaseContext(newBase: Context?) {
        // Kept before wrapping so the unwrapped context stays available.
        originalBaseContext = newBase
        val appComponentApi = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Falls back to newBase when no application API is registered or it returns no context. A
        // null newBase is passed on as null.
        super.attachBaseContext(newBase?.let { appComponentApi?.getCurrentLocaleAwareContext(it) ?: newBase })
    }

    /**
     * Override onCreate and apply the current theme to system bars
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Configure edge-to-edge
        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            enableEdgeToEdge()
        }

        // Apply the theme to system bars
        SystemBarsUtils.applyThemeToSystemBars(this, PEThemeProvider.getCurrentPETheme())

        // Edge-to-edge and system bar theming are applied before super.onCreate, not after it.
        super.onCreate(savedInstanceState)
    }
}
