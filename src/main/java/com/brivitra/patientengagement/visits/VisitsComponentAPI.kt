/*
 * Builds the visit screens and decides who may open them. Fragments and bundles are built for the
 * after-visit summary PDF, the bedside summary, bedside visit notes and past visit details, mostly
 * as MyChart web views named by a page string. The access checks read the patient's security
 * points and the organization's features and return a ComponentAccessResult.
 * getBedsideVisitNotesFragment depends on hasAccessForBedsideVisitNotes.
 * shouldUseMOPastVisitDetails combines the private access check with isExternalVisit and the
 * pageMode query parameter.
 */
package com.brivitra.patientengagement.visits

import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.visits.fragments.AvsPdfFragmentFactory
import com.brivitra.patientengagement.visits.fragments.BedsideAfterVisitSummaryFragmentFactory

/**
 * Implementation of [IVisitsComponentAPI].
 */
class VisitsComponentAPI : IVisitsComponentAPI {
    /**
     * The order of checks decides the result: missing context, organization or patient first, then
     * the server feature, then the security point. For example, a patient with PASTVISITDETAILS
     * whose organization lacks the feature gets MISSING_SERVER_UPDATE.
     */
    private fun checkPastVisitDetailsAccess(patientContext: PatientContext?): ComponentAccessResult {
        return if (patientContext == null || patientContext.organization == null) {
            ComponentAccessResult.NOT_AUTHENTICATED
        } else {
            val patient = patientContext.patient
            val org = patientContext.organization
            when {
                patient == null -> ComponentAccessResult.NOT_AUTHENTICATED
                org == null -> ComponentAccessResult.NOT_AUTHENTICATED
                !org.isFeatureAvailable(SupportedFeature.MO_PAST_VISIT_DETAILS) ->
                    ComponentAccessResult.MISSING_SERVER_UPDATE
                !patient.hasSecurityPoint("PASTVISITDETAILS") ->
                    ComponentAccessResult.MISSING_SECURITY
                else -> ComponentAccessResult.ACCESS_ALLOWED
            }
        }
    }

    override fun getAvsPdfFragment(
        patientContext: PatientContext?,
        dcsID: String,
        orgID: String?,
    ): Fragment? {
        // The two trailing factory arguments are always passed as empty strings.
        return AvsPdfFragmentFactory.newInstance(patientContext, dcsID, orgID, "", "")
    }

    override fun getBedsideAfterVisitSummaryFragment(
        encounterContext: EncounterContext,
        showHeader: Boolean,
        activityTitle: String?,
    ): Fragment? =
        BedsideAfterVisitSummaryFragmentFactory.newInstance(encounterContext, showHeader, activityTitle)

    override fun getBedsideVisitNotesFragment(
        encounterContext: EncounterContext?,
        activityTitle: String?,
    ): Fragment? = encounterContext?.encounter?.run {
        // The result is null when the context or its encounter is null, or when access is anything
        // other than ACCESS_ALLOWED. Inside run, identifier is the encounter's identifier and is
        // sent as the csn parameter.
        if (hasAccessForBedsideVisitNotes(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED)
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(
                    encounterContext,
                    encounterContext,
                    encounterContext,
                    "visitnotes",
                    mutableListOf<Parameter>().apply {
                        add(Parameter("csn", identifier))
                    }
                ),
                null,
                activityTitle,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
            )
        else
            null
    }

    override fun getMOPastVisitDetailsBundle(
        patientContext: PatientContext,
        context: Context,
        activityTitle: String?,
        encodedParameters: MutableList<Parameter>,
    ): Bundle {
        // Unlike getMOPastVisitDetailsFragment, the caller's encoded parameters are passed through
        // to the visitsummary page.
        val args = MyChartWebArgs(
            patientContext,
            patientContext,
            "visitsummary",
            encodedParameters
        )
        // The keys are the web view fragment's argument names written as plain strings. The button
        // style is stored as its int value, and the title may be null.
        return Bundle().apply {
            putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args)
            putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.value)
            putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true)
            putString("MyChartWebViewFragment.KEY_TITLE", activityTitle)
        }
    }

    override fun getMOPastVisitDetailsFragment(
        patientContext: PatientContext,
        activityTitle: String?,
    ): Fragment {
        // This opens the same visitsummary page as the bundle variant, but with no parameters.
        return MyChartWebViewFragment.newInstance(
            MyChartWebArgs(
                patientContext,
                patientContext,
                "visitsummary",
                null
            ),
            null,
            activityTitle,
            MyChartWebViewFragment.ButtonStyle.CLOSE,
            true,
        )
    }

    /**
     * isExternal and eorgid are among the markers isExternalVisit looks for in a URL.
     */
    override fun getMOPastVisitDetailsIsExternalQSP(): String {
        return "isExternal"
    }

    /**
     * shouldUseMOPastVisitDetails reads this same parameter name from external links.
     */
    override fun getMOPastVisitDetailsModeQSP(): String {
        return "pageMode"
    }

    override fun getMOPastVisitDetailsOrgIdQSP(): String {
        return "eorgid"
    }

    /**
     * This checks only that the organization and patient are present and that VISITSUMMARY is
     * held, with no server feature check.
     */
    override fun hasAccessForAfterVisitSummary(encounterContext: EncounterContext): ComponentAccessResult {
        val org = encounterContext.organization
        val patient = encounterContext.patient
        return when {
            org == null || patient == null -> ComponentAccessResult.NOT_AUTHENTICATED
            !patient.hasSecurityPoint("VISITSUMMARY") -> ComponentAccessResult.MISSING_SECURITY
            else -> ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    override fun hasAccessForBedsideVisitNotes(encounterContext: EncounterContext): ComponentAccessResult {
        val org = encounterContext.organization
        val patient = encounterContext.patient
        return when {
            org == null || patient == null -> ComponentAccessResult.NOT_AUTHENTICATED
            // The deny point is checked before NOTESHARING, so a patient holding both gets
            // MISSING_SECURITY.
            patient.hasSecurityPoint("DENYBEDSIDECLINICALNOTES") ->
                ComponentAccessResult.MISSING_SECURITY
            !patient.hasSecurityPoint("NOTESHARING") -> ComponentAccessResult.MISSING_SECURITY
            else -> ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    override fun isExternalVisit(deepLinkUrl: String?): Boolean {
        // This is a case-sensitive substring test anywhere in the URL, and null returns false. For
        // example, a URL containing "?eorgid=5" counts as external.
        return deepLinkUrl != null &&
            (
                deepLinkUrl.contains("h2g_org_id") ||
                    deepLinkUrl.contains("eorgid") ||
                    deepLinkUrl.contains("isExternal")
                )
    }

    override fun shouldUseMOPastVisitDetails(
        patientContext: PatientContext?,
        deepLinkUrl: String?,
    ): Boolean {
        val isExternalDeepLink = isExternalVisit(deepLinkUrl)
        // Any result other than ACCESS_ALLOWED returns false whatever the URL. With access, a
        // non-external link returns true. An external link returns true only when pageMode is
        // present and not blank.
        return when (checkPastVisitDetailsAccess(patientContext)) {
            ComponentAccessResult.ACCESS_ALLOWED -> when {
                // Uri.parse is reached only for external links, and those are always non-null
                // because isExternalVisit returns false for null.
                isExternalDeepLink -> !StringUtils.isNullOrWhiteSpace(
                    Uri.parse(deepLinkUrl).getQueryParameter("pageMode")
                )
                else -> true
            }
            else -> false
        }
    }

    companion object
}
