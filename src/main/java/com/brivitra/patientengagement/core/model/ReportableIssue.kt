package com.brivitra.patientengagement.core.model

import android.content.Context
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * This is recomputed on every read, so each report stamps the current time with a short date and
 * long time in the default locale.
 */
private val localTime: String get() {
    val localTime = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.LONG,
        Locale.getDefault()
    ).format(Date())

    return localTime
}

fun ReportableIssue.getHeader(context: Context, localize: Boolean = false): String {
    // Unless localize is set, the header comes from English resources whatever the device locale
    // is.
    val resources = if (localize) context.resources else LocaleUtil.getEnglishResources(context)
    val header = resources.getString(R.string.wp_reportable_issue_header_do_not_delete)

    return header
}

fun ReportableIssue.toString(context: Context, localize: Boolean = false): String {
    // A negative statusCode becomes an empty value, so the HTTP code line is dropped like any
    // other blank entry.
    val entries = listOf(
        R.string.wp_reportable_issue_data_label_time to localTime,
        R.string.wp_reportable_issue_data_label_org_id to orgID,
        R.string.wp_reportable_issue_data_label_org_name to orgName,
        R.string.wp_reportable_issue_data_label_http_code to if (statusCode >= 0) "$statusCode" else "",
        R.string.wp_reportable_issue_data_label_device_model to deviceModel,
        R.string.wp_reportable_issue_data_label_os_version to OSVersion,
        R.string.wp_reportable_issue_data_label_app_version to appVersion,
        R.string.wp_reportable_issue_data_label_app_id to appID,
        R.string.wp_reportable_issue_data_label_url to url,
    )
    val resources = if (localize) context.resources else LocaleUtil.getEnglishResources(context)
    // Null or blank values are left out entirely. Each remaining label resource formats its value,
    // and the results go one per line.
    val info = entries.mapNotNull { (resource, value) -> if (StringUtils.isNullOrWhiteSpace(value)) null else resources.getString(resource, value) }.joinToString("\n")

    return info
}
