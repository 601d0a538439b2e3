package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.model.ReportableIssue
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The diagnostic text that takes the place of the mnemonic in a support message: the issue the
 * screen was opened for, else this device and the organization, under the "do not delete" header.
 * It is in the user's language when [shouldTranslate] is set, else in English, and URL-encoded.
 */
fun SupportOptionsFragment.issueInfoMnemonic(shouldTranslate: Boolean): String {
    val context = requireContext()
    val issue = reportableIssue ?: ReportableIssue(context, organization?.phonebookEntry)
    val text = issue.getHeader(context, shouldTranslate) + "\n\n" + issue.toString(context, shouldTranslate)
    return URLEncoder.encode(text, StandardCharsets.UTF_8.name())
}
