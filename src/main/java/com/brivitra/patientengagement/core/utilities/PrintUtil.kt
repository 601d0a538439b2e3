package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingFragment
import com.brivitra.patientengagement.core.session.IPEUser

/**
 * Utility class for printing.
 */
object PrintUtil {

    /**
     * Written by setPrintOnboardingSeen and read by shouldShowPrintOnboarding; renaming it shows
     * the onboarding again on every device.
     */
    private const val PRINT_ONBOARDING_COMPLETE_KEY = "PRINTONBOARDINGCOMPLETE"

    /**
     * Uses an Android Webview's Print Document Adapter to start printing.
     * @param context The Context
     * @param webView The WebView to print
     * @param printJobName The name of the print job
     */
    @JvmStatic
    fun printWebView(
        context: Context,
        webView: WebView,
        printJobName: String
    ) {
        // Posting runs the block on the WebView's UI thread after pending messages, where its
        // print adapter must be created; the audit entry is logged only when the block runs.
        webView.post {
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter = webView.createPrintDocumentAdapter(printJobName)
            val printAttributes = PrintAttributes.Builder().build()
            printManager.print(printJobName, printAdapter, printAttributes)
            AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.MOBILE_PRINT)
        }
    }

    /**
     * Shows a toast indicating to the user that the print could not be completed.
     */
    @JvmStatic
    fun displayPrintErrorToast(
        context: Context
    ) {
        ToastUtil.makeText(
            context,
            context.getString(R.string.wp_webview_print_error),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Check if the given [IPEUser] has access to the MOBILEPRINTING security point.
     */
    @JvmStatic
    fun userHasAccessToPrinting(
        user: IPEUser
    ): Boolean = user.hasSecurityPoint("MOBILEPRINTING")

    /**
     * Suppression wins; otherwise onboarding shows until any non-blank string is stored under the
     * key.
     */
    private fun shouldShowPrintOnboarding(context: Context): Boolean =
        if (refApi?.shouldSuppressPrintingOnboarding(context) == true) {
            false
        } else StringUtils.isNullOrWhiteSpace(
            refApi?.getDeviceStoredString(
                PRINT_ONBOARDING_COMPLETE_KEY,
                false
            )
        )

    /**
     * Sets that the print onboarding has been shown to the user.
     */
    fun setPrintOnboardingSeen() {
        // Value comes before key here; only non-blankness is checked later, not that it reads
        // "true".
        refApi?.setDeviceStoredString("true", PRINT_ONBOARDING_COMPLETE_KEY, false)
    }

    /**
     * First check that the Print Onboarding hasn't been seen yet, then returns a PrintOnboardingFragment or null
     */
    @JvmStatic
    fun makePrintOnboardingFragmentIfNeeded(
        context: Context
    ): Fragment? = if (shouldShowPrintOnboarding(context)) {
        PrintOnboardingFragment.getInstance()
    } else null
}
