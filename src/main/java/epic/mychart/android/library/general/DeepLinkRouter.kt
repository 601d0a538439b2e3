/*
 * Turns a MyChart deep link into the feature that should open it, the parameters that feature
 * needs, and an Intent that launches it. featureTypeFor checks that the link is valid and finds an
 * activity identifier from its feature string. It maps that identifier to a base feature, then
 * refines some features using query parameters or the session's available services.
 * buildParameters copies the link's query parameters and adds tab, submode, ecsn or
 * startVideoVisit entries based on that feature. buildIntent goes on only for a valid, internal
 * link with a current person who passes DeepLinkManager's access check, reading MyChartSession
 * state throughout.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.healthsummary.HealthSummaryType
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.StringUtil
import epic.mychart.android.library.webapp.Parameter
import epic.mychart.android.library.webapp.WebAppCapabilities

/**
 * This class is the central place that will determine whether a deep link should be handled, and how it should be
 * handled.
 */
class DeepLinkRouter {
    companion object {
        /**
         * Keeps parameter names unique ignoring case: a matching entry gets the new value and
         * keeps its original name, otherwise the parameter is appended. For example, with CSN=123
         * in the list, adding csn=9 leaves one entry, CSN=9.
         */
        private fun addParameter(params: ArrayList<Parameter>, parameter: Parameter) {
            for (param in params)
                if (param.name.equals(parameter.name, true)) {
                    param.value = parameter.value
                    return
                }

            params.add(parameter)
        }

        /**
         * Invalid links stop here as UNSUPPORTED before any lookup; an unmatched identifier goes
         * through baseFeatureOf as UNSUPPORTED, which may still become GENERIC_MO_JUMP.
         */
        fun featureTypeFor(deepLink: MyChartDeepLink): BaseFeatureType {
            if (!deepLink.isValidDeepLink())
                return BaseFeatureType.UNSUPPORTED

            // Get an activity identifier for the deep link
            val activityIdentifier: MyChartActivityIdentifiers? = activityIdentifiersFor(deepLink)

            // Get the correct feature type for the activity identifier and session available epics.
            val baseFeatureType = baseFeatureOf(activityIdentifier ?: MyChartActivityIdentifiers.UNSUPPORTED)

            // Parsed once here and read only by the refining branches below.
            val uri = Uri.parse(deepLink.url)

            return when (baseFeatureType) {
                BaseFeatureType.WEB_SCHEDULE_APPOINTMENT -> {
                    var hasTempTicketId = false
                    var hasCsn = false
                    var hasStringTicketId = false
                    val queryParameters = uri?.queryParameterNames
                    if (uri != null && queryParameters != null) {
                        for (parameter: String in queryParameters) {
                            val value = uri.getQueryParameter(parameter)
                            // Elvis binds tighter than ==, so a missing value compares as an empty
                            // string and never matches; the name and the value ticket are compared
                            // case-sensitively here.
                            if (parameter == "workflow" && value ?: "" == "ticket") {
                                hasTempTicketId = true
                            } else if (parameter == "tktId") {
                                hasStringTicketId = true
                            } else if (parameter == "csn") {
                                hasCsn = true
                            }
                        }
                    }

                    // The checks run in priority order, and tktId counts even with an empty value:
                    // ?csn=5&tktId=abc gives APPOINTMENT_TICKET_SCHEDULING, ?csn=5 alone gives
                    // RESCHEDULING.
                    if (hasStringTicketId) BaseFeatureType.APPOINTMENT_TICKET_SCHEDULING
                    else if (hasTempTicketId) BaseFeatureType.SCHEDULING_TICKETS
                    else if (hasCsn) BaseFeatureType.RESCHEDULING
                    else baseFeatureType
                }
                BaseFeatureType.GET_CUSTOMER_SERVICE -> {
                    var hasAccountInfo = false
                    var hasMessageInfo = false
                    var hasBillingFromParam = false
                    val queryParameters = uri?.queryParameterNames
                    if (uri != null && queryParameters != null) {
                        for (parameter: String in queryParameters) {
                            val value = uri.getQueryParameter(parameter)
                            // Names are lowercased, so Account or ACCOUNT match, while account and
                            // messageInfo only count with a non-blank value.
                            if ((parameter.lowercase() == "account") && !StringUtils.isNullOrWhiteSpace(value)) {
                                hasAccountInfo = true
                            } else if ((parameter.lowercase() == "messageinfo") && !StringUtils.isNullOrWhiteSpace(value)) {
                                hasMessageInfo = true
                            } else if ((parameter.lowercase() == "from") && "billing".equals(value, ignoreCase = true)) {
                                hasBillingFromParam = true
                            }
                        }
                    }

                    // account alone is enough, but messageInfo also needs from=billing:
                    // ?messageInfo=x&from=Billing gives billing service, ?messageInfo=x stays
                    // GET_CUSTOMER_SERVICE.
                    if (hasAccountInfo || (hasMessageInfo && hasBillingFromParam))
                        BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
                    else
                        baseFeatureType
                }
                BaseFeatureType.HEALTH_ISSUES -> {
                    // This and the next two branches keep their specific feature only if the 2024
                    // health summary service is on and the current person has the HEALTHSUMMARY
                    // security point. Otherwise they fall back to HEALTH_SUMMARY, for which
                    // buildParameters adds the matching tab.
                    return if (MyChartSession.isServiceAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY) &&
                        MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", MyChartSession.currentPerson))
                        BaseFeatureType.HEALTH_ISSUES else BaseFeatureType.HEALTH_SUMMARY
                }
                BaseFeatureType.IMMUNIZATIONS -> {
                    return if (MyChartSession.isServiceAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY) &&
                        MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", MyChartSession.currentPerson))
                        BaseFeatureType.IMMUNIZATIONS else BaseFeatureType.HEALTH_SUMMARY
                }
                BaseFeatureType.ALLERGIES -> {
                    return if (MyChartSession.isServiceAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY) &&
                        MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", MyChartSession.currentPerson))
                        BaseFeatureType.ALLERGIES else BaseFeatureType.HEALTH_SUMMARY
                }
                BaseFeatureType.MY_DOCUMENTS, BaseFeatureType.DOCUMENT_HUB -> {
                    // When the MYCHART_CENTRAL service is available, both document features open
                    // through the generic jump instead.
                    return if (MyChartSession.isServiceAvailable(EpicServicesAvailable2024.MYCHART_CENTRAL))
                        BaseFeatureType.GENERIC_MO_JUMP
                    else
                        baseFeatureType
                }
                BaseFeatureType.TRACK_MY_HEALTH -> {
                    // Only the exact, case-sensitive value connection-list switches to
                    // HEALTH_CONNECTIONS; a link with no query keeps TRACK_MY_HEALTH.
                    if (uri != null && !uri.query.isNullOrEmpty() &&
                        (uri.getQueryParameter("workflow")) == "connection-list") {
                        BaseFeatureType.HEALTH_CONNECTIONS
                    } else {
                        baseFeatureType
                    }
                }
                else -> baseFeatureType
            }
        }

        /**
         * @hide
         */
        fun activityIdentifiersFor(deepLink: MyChartDeepLink): MyChartActivityIdentifiers? {
            // StandardReport links are looked up by the whole scheme-less URL, other links by the
            // feature string alone; a null result means no identifier matched.
            return if (("StandardReport").equals(deepLink.getFeatureString(), ignoreCase = true)) {
                MyChartActivityIdentifiers.fromFeature(deepLink.withoutScheme().url)
            } else {
                MyChartActivityIdentifiers.fromFeature(deepLink.getFeatureString())
            }
        }

        /**
         * @hide
         */
        fun buildParameters(deepLink: MyChartDeepLink): ArrayList<Parameter> {
            val uri = Uri.parse(deepLink.url)
            val parameters = ArrayList<Parameter>()

            // Get the base feature type in order to determine parameters
            val baseFeature = featureTypeForUrl(deepLink.url)

            // featureTypeForUrl builds a fresh deep link from the URL, so the feature is decided
            // by featureTypeFor; the normalized URL serves only the substring checks that choose a
            // health summary tab.
            val normalizedDeepLinkString = StringUtil.normalizeUrl(deepLink.url)

            // Start adding basic parameters
            uri?.queryParameterNames?.let {
                // Query parameters are copied first so that the entries added below replace any
                // incoming parameter of the same name, ignoring case, such as a tab already in the
                // link.
                for (parameterName: String in it) {
                    addParameter(parameters, Parameter(parameterName, uri.getQueryParameter(parameterName)))
                }
            }

            when {
                // Only the first matching branch runs, so a URL that contains both the
                // immunizations and allergies feature strings gets the immunizations tab.
                baseFeature == BaseFeatureType.HEALTH_SUMMARY && normalizedDeepLinkString.contains(MyChartActivityIdentifiers.IMMUNIZATIONS.featureString) -> addParameter(parameters, Parameter("tab", HealthSummaryType.Immunizations.getURLQueryParameter()))
                baseFeature == BaseFeatureType.HEALTH_SUMMARY && normalizedDeepLinkString.contains(MyChartActivityIdentifiers.ALLERGIES.featureString) -> addParameter(parameters, Parameter("tab", HealthSummaryType.Allergies.getURLQueryParameter()))
                baseFeature == BaseFeatureType.HEALTH_SUMMARY && normalizedDeepLinkString.contains(MyChartActivityIdentifiers.HEALTH_ISSUES.featureString) -> addParameter(parameters, Parameter("tab", HealthSummaryType.HealthIssues.getURLQueryParameter()))
                baseFeature == BaseFeatureType.PAST_APPOINTMENT && matchesAnyFeature(deepLink, arrayOf(DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString, DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString)) -> addParameter(parameters, Parameter("submode", "notes"))
                baseFeature == BaseFeatureType.FUTURE_APPOINTMENT -> {
                    // Example: CSN=123 is kept only as CSN, while CSN=abc also adds ecsn=abc; a
                    // missing value is added as ecsn too.
                    for (parameter: String in uri.queryParameterNames) {
                        // A CSN that is not numeric is passed on as an ECSN
                        if ("CSN".equals(parameter, true)) {
                            val value: String? = uri.getQueryParameter(parameter)
                            if (value?.toLongOrNull() == null) {
                                addParameter(parameters, Parameter("ecsn", uri.getQueryParameter(parameter)))
                            }
                        }
                    }

                    // The feature string must equal the video visit feature ignoring case; the
                    // flag is added alongside any ecsn entry.
                    if (matchesFeature(deepLink, DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString)) {
                        addParameter(parameters, Parameter("startVideoVisit", "true"))
                    }
                }
            }

            return parameters
        }

        /**
         * JvmStatic lets Java callers use this without going through Companion.
         */
        @JvmStatic
        fun featureTypeForUrl(deepLinkUrl: String): BaseFeatureType {
            return featureTypeFor(MyChartDeepLink(deepLinkUrl))
        }

        fun featureTypeForLink(deepLink: IWPDeepLink): BaseFeatureType {
            return featureTypeFor(MyChartDeepLink.fromWPDeepLink(deepLink))
        }

        /**
         * A link with no matching identifier yields WPAPIActivityIdentifier.Undefined rather than
         * null.
         */
        fun apiActivityFor(deepLink: MyChartDeepLink): WPAPIActivityIdentifier {
            val activityIdentifier = activityIdentifiersFor(deepLink)
            return activityIdentifier?.getApiActivity(deepLink) ?: WPAPIActivityIdentifier.Undefined()
        }

        /**
         * Gets the base feature type of the activity identifier
         *
         * If the activity identifier is unsupported but the MO generic jump is available then that feature will be returned
         */
        private fun baseFeatureOf(activityIdentifier: MyChartActivityIdentifiers): BaseFeatureType {
            // The generic jump fallback needs both the session service and the web app capability;
            // missing either leaves the link UNSUPPORTED.
            return if (activityIdentifier != MyChartActivityIdentifiers.UNSUPPORTED) {
                activityIdentifier.baseFeature
            } else if (MyChartSession.isServiceAvailable(EpicServicesAvailable2019.GENERIC_MO_JUMP) &&
                WebAppCapabilities.isGenericJumpSupported())
                BaseFeatureType.GENERIC_MO_JUMP
            else
                BaseFeatureType.UNSUPPORTED
        }

        /**
         * Returns null for an invalid link, an external or feature-and-code-module link, a missing
         * current person, or any access result other than ACCESS_ALLOWED, checked in that order.
         */
        fun buildIntent(deepLink: MyChartDeepLink, context: Context): Intent? {
            if (!deepLink.isValidDeepLink()) {
                return null
            }
            // If the deep link is external, or an open feature link, do not attempt to get the intent
            if (deepLink.isExternalDeepLink() || deepLink.isFeatureAndCodeModuleLink()) {
                return null
            }

            val person: MyChartPerson? = MyChartSession.currentPerson
            if (person == null) {
                return null
            }

            return if (DeepLinkManager.checkAccess(deepLink, person) == AccessResult.ACCESS_ALLOWED) {
                val featureType = featureTypeFor(deepLink)
                val intent: Intent? = DeepLinkManager.createIntent(context, featureType, deepLink)

                if (intent != null) {
                    // The feature type adjusts the intent only after DeepLinkManager has created
                    // one; a null intent is returned as is.
                    featureType.modifyIntent(intent, context)
                }

                intent
            } else null
        }

        /**
         * @hide
         */
        private fun matchesFeature(deepLink: MyChartDeepLink, feature: String): Boolean {
            return matchesAnyFeature(deepLink, arrayOf(feature))
        }

        /**
         * A case-insensitive exact match against any candidate returns true; an empty array gives
         * false.
         */
        private fun matchesAnyFeature(deepLink: MyChartDeepLink, features: Array<String>): Boolean {
            for (feature in features) {
                if (deepLink.getFeatureString().equals(feature, true)) {
                    return true
                }
            }
            return false
        }

        /**
         * Query parameters from buildParamMap go in first, so url and feature overwrite any
         * same-named keys; url holds the MyChartDeepLink object, not the string.
         */
        fun deepLinkToMap(deepLinkUrl: String): Map<String, Any?> {
            val deepLink = MyChartDeepLink(deepLinkUrl)
            val map: MutableMap<String, Any?> = deepLink.buildParamMap().toMutableMap()
            map["url"] = deepLink
            map["feature"] = deepLink.getFeatureString()
            return map
        }
    }
}
