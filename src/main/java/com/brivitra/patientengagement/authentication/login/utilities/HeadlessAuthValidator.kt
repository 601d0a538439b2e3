/*
 * Compares a new password login's result with a second login made for the same credentials, and
 * compares a user's patient accesses with a freshly fetched list, recording each disagreement as a
 * text message. The companion entry points check build and request conditions and launch
 * background work on the process lifecycle scope. Each comparison uses a new
 * HeadlessAuthValidator, so its loggedMessages list starts empty. Instance methods turn the models
 * into name-to-value maps using Kotlin reflection, drop excluded names, and pass both maps to
 * checkForMismatches. checkForMismatches sends each pair of values to a type-specific test or to a
 * plain equality assert. fileToSplunkIfNecessary is then called on the same instance with the
 * user, the request and a message prefix.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.AccessInformation
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigData
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.login.models.ServerConfigData
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.lang.reflect.Modifier
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * On internal builds, runs the legacy authentication sequence alongside the new OAuth sequence and compares the
 * resulting data, collecting any mismatches found between the old and the new responses.
 */
class HeadlessAuthValidator {
    // Reported equality mismatches of the LVL2 auth response
    private var loggedMessages = mutableListOf<String>()

    companion object {

        // Runs only when applicationApi and authHostingApi are present, the build is internal and
        // unbranded, and auth error logging is not disabled. The request must also be a
        // non-legacy, non-central password login whose result used OAUTH2_WITH_AES128. In every
        // other case it returns without doing anything.
        @JvmStatic
        fun validateNewLoginForInternalBuilds(
            newLoginAuthResponse: AuthenticateResponse,
            newLoginRequest: IAuthenticationComponentAPI.LoginRequest
        ) {
            applicationApi?.let { applicationApi ->
                authHostingApi?.let { hostingApi ->
                    if (applicationApi.isInternalBuild && !applicationApi.isBrandedApp && !hostingApi.isErrorLoggingForAuthDisabled &&
                        newLoginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD &&
                        !newLoginRequest.useLegacyAuthentication &&
                        !newLoginRequest.isWithCentral && //No comparing with Epic Central log ins
                        newLoginAuthResponse.userData.selectedEncryptionMethod == TicketEncryptionMethod.OAUTH2_WITH_AES128) {
                        // The caller is not blocked. The second login and the comparison run later
                        // on an IO thread.
                        newCoroutine {
                            // The rebuilt request keeps the phonebook entry, username and auth
                            // value, and passes the positional flags false, false, null, true. A
                            // null response from performLogin ends the check without recording
                            // anything.
                            LoginWebServiceAPI.performLogin(
                                IAuthenticationComponentAPI.LoginRequest(
                                    newLoginRequest.phonebookEntry,
                                    newLoginRequest.username,
                                    newLoginRequest.authValue,
                                    IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
                                    false,
                                    false,
                                    null,
                                    true)
                            )?.let { oldLoginAuthResponse ->
                                with(HeadlessAuthValidator()) {
                                    // Built before the branch so both outcomes share it. It holds
                                    // the old and new status names joined by a bar, for example
                                    // "Success|Success".
                                    val logMessage = "OAuth mismatch (user context) w/ login statuses ${oldLoginAuthResponse.loginStatus.name}|${newLoginAuthResponse.loginStatus.name}"
                                    // A failed old login gives no data to compare field by field,
                                    // so only a note naming the username is recorded.
                                    if (oldLoginAuthResponse.loginStatus != LoginStatus.Failed) {
                                        // Inside the with block this call resolves to the instance
                                        // overload taking two AuthenticateResponse values, not to
                                        // this companion function.
                                        validateNewLoginForInternalBuilds(newLoginAuthResponse, oldLoginAuthResponse)
                                        fileToSplunkIfNecessary(newLoginAuthResponse.userData, newLoginRequest, logMessage)
                                    } else {
                                        (loggedMessages as MutableList<String>).add("Old login failed for " + newLoginRequest.username)
                                        fileToSplunkIfNecessary(newLoginAuthResponse.userData, newLoginRequest, logMessage)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Like the login check, but for patient accesses. It needs a current user context with an
        // organization and refApi before it reads the internal-build flag. A missing
        // authHostingApi does not stop this check, because only an explicit true from
        // isErrorLoggingForAuthDisabled blocks it.
        @JvmStatic
        fun validateNewLoginForPatientAccesses(context: Context, newUser: MyChartUser, newLoginRequest: IAuthenticationComponentAPI.LoginRequest){
            applicationApi?.let { appApi ->
                appApi.currentUserContext?.let { userContext ->
                    userContext.getOrganization()?.let { organization ->
                        refApi?.also { refApi ->
                            applicationApi?.takeIf { it.isInternalBuild }?.let {
                                if (authHostingApi?.isErrorLoggingForAuthDisabled != true &&
                                    newLoginRequest.authType == IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD &&
                                    !newLoginRequest.useLegacyAuthentication &&
                                    !newLoginRequest.isWithCentral && //No comparing with Epic Central log ins
                                    newUser.selectedEncryptionMethod == TicketEncryptionMethod.OAUTH2_WITH_AES128) {
                                    newCoroutine {
                                        // The dynamic access list is requested only when the
                                        // organization supports REMOTE_PROXY_ACCESS and refApi
                                        // reports a dynamic list for this context. A null response
                                        // becomes an empty GetPatientAccessesResponse, so the
                                        // comparison still runs.
                                        val proxyAccessList = LoginWebServiceAPI.getPatientAccesses(
                                            userContext,
                                            organization.isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS) && refApi.hasDynamicPatientAccessList(
                                                context
                                            )
                                        )?: GetPatientAccessesResponse()
                                        // For a patient account, the user is put at the front of
                                        // the fetched list. When the list sizes match, it is then
                                        // paired by index with the first entry of
                                        // newUser.patientData.
                                        if(newUser.isPatient) {
                                            // The Gson round trip produces a separate
                                            // MyChartPatient object with the user's serialized
                                            // fields, so the list can hold it.
                                            val gson = GsonUtil.getGson(MyChartPatient::class.java)
                                            val newLoginUserCopy: MyChartPatient = gson.fromJson(
                                                gson.toJson(newUser),
                                                MyChartPatient::class.java
                                            )
                                            proxyAccessList.add(0, newLoginUserCopy)
                                        }
                                        // A new validator per run keeps the messages of separate
                                        // logins apart.
                                        with(HeadlessAuthValidator()) {
                                            // Resolves to the instance overload that takes a
                                            // MyChartUser and a list of MyChartPatient.
                                            validateNewLoginForPatientAccesses(newUser, proxyAccessList)
                                            fileToSplunkIfNecessary(newUser, newLoginRequest, "OAuth mismatch (patientAccess context)")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Launches on the process-wide lifecycle scope, so the work is tied to the app process
        // rather than to any screen. It runs on Dispatchers.IO because the blocks call
        // LoginWebServiceAPI.
        private fun newCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
            return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) { block() }
        }
    }

    /**
     * Records err only when predicate is false, and returns the predicate unchanged. This lets
     * callers branch on the result, as testAccessInformation does.
     */
    private fun assert(predicate: Boolean, err:String): Boolean {
        if (!predicate) loggedMessages.add(err)
        return predicate
    }

    /**
     * Walks only the old map's keys, so a key found only in the new map is reported only through
     * the size assert. For each key, at most one branch of the when runs, tried in this order:
     * username, deleted status, the three typed tests, strings, empty lists, then plain equality.
     */
    private fun checkForMismatches(oldProps: Map<String, Any?>, newProps: Map<String, Any?>, person: String) {
        assert(oldProps.size == newProps.size, "property count does not match. Old response = " + oldProps.size + ", new response = " + newProps.size)
        oldProps.forEach { (key, oldValue) ->
            var newValue = newProps[key]
            // Two nulls count as equal and are skipped before any type test.
            if (oldValue == null && newValue == null) return@forEach
            when {
                key == "username" -> {
                    val oldString = (oldValue as? String)
                    val newString = (newValue as? String)
                    // Compares in lowercase, so "JDoe" and "jdoe" pass, while a null on only one
                    // side fails.
                    assert(oldString?.lowercase() == newString?.lowercase(), "auth usernames do not match despite case insensitivity. old | new = $oldString | $newString")
                }
                //A status the new service reports as deleted is only compared when the old login succeeded
                newValue as? LoginStatus == LoginStatus.LoginDeleted && (oldValue as? LoginStatus) != LoginStatus.Success -> return@forEach
                // Each typed test returns false when either value is not of its type, letting the
                // pair fall through. Otherwise it makes its own asserts and returns true, which
                // ends handling of that key.
                testAccessInformation(oldValue, newValue) -> return@forEach
                testTwoFactorStatus(oldValue, newValue) -> return@forEach
                testFeatureLoadStatus(oldValue, newValue) -> return@forEach
                // When both sides are String or null, they are compared after StringUtils.unwrap
                // is applied to each.
                oldValue is String? && newValue is String? -> assert(StringUtils.unwrap(oldValue) == StringUtils.unwrap(newValue), person + ": String equatable eval failed for ." + key + " -- old | new = " + oldValue + " | " + newValue )
                // When either side is null or empty, both must be null or empty. So null against
                // [] passes, while [] against [a] fails. Two non-empty lists go on to the equality
                // branch.
                oldValue is List<*>? && newValue is List<*>? && (oldValue.isNullOrEmpty() || newValue.isNullOrEmpty()) -> {
                    assert(oldValue.isNullOrEmpty() && newValue.isNullOrEmpty(), person + ": List equatable eval failed for ." + key + " -- old | new = " + oldValue + " | " + newValue )
                }
                oldValue == null && newValue == null -> assert(false, "$key is not Equatable")
                else -> assert(oldValue == newValue, person + ": Equatable eval failed for ." + key + " -- old | new = " + oldValue + " | " + newValue)
            }
        }
    }

    private fun ReportableIssue.printToConsole() {
        Log.e("MyChart Authentication Validation", customDescription)
    }

    //region Access Information

    private data class Difference(val insertions: List<String>, val removals: List<String>)

    /**
     * Insertions are items of other that are not in thisList, and removals are items of thisList
     * that are not in other. For example, thisList [a, b] and other [b, c] give insertions [c] and
     * removals [a]. Each contains call scans a list, so the cost grows with the product of the two
     * sizes.
     */
    private fun difference(thisList: List<String>, other: List<String>): Difference {
        val result = arrayListOf<String>()
        for (item in other) if (!thisList.contains(item)) result.add(item)

        val removals = arrayListOf<String>()
        for (item in thisList) if (!other.contains(item)) removals.add(item)
        return Difference(result, removals)
    }
    /**
     * Claims the pair whenever both values are AccessInformation, even when they are equal, so
     * such values never reach the plain equality branch.
     */
    private fun testAccessInformation(oldValue: Any?, newValue: Any?): Boolean {
        val oldAccessInformation = oldValue as? AccessInformation ?: run { return false }
        val newAccessInformation = newValue as? AccessInformation ?: run { return false }
        // Here the new features are passed as thisList and the old as other. So in this message,
        // insertions are old-only features and removals are new-only features.
        if (!assert((oldAccessInformation == newAccessInformation), "OAuth_error: Access Information diff: " + difference(newAccessInformation.enabledFeatures, oldAccessInformation.enabledFeatures))) {
            // Removing duplicates and sorting drops any difference in order or repetition before
            // the second check. If the objects differ only in those respects, or only outside
            // enabledFeatures, both asserts below pass.
            val oldList = oldAccessInformation.enabledFeatures.toSet().sorted()
            val newList = newAccessInformation.enabledFeatures.toSet().sorted()
            difference(oldList, newList).let {diff ->
                assert(diff.insertions.isEmpty(), StringBuilder().apply {
                    // Fires when the new features hold entries that are absent from the old ones.
                    append("New response is missing 1+ (fewer than old response) security points: \n")
                        .append("Old:").append(oldAccessInformation).append('\n')
                        .append("New:").append(newAccessInformation)
                }.toString())
                // Fires when the old features hold entries that are absent from the new ones.
                assert(diff.removals.isEmpty(), StringBuilder().apply {
                    append("New response has 1+ (more than old response) additional security points not found in the old response: \n")
                        .append("Old:").append(oldAccessInformation).append('\n')
                        .append("New:").append(newAccessInformation)
                }.toString())
            }
        }
        return true
    }

    /**
     * Only a FAILED new status is flagged, and only when the old status is not FAILED as well. Any
     * other new status passes whatever the old one was.
     */
    private fun testFeatureLoadStatus(oldValue: Any?, newValue: Any?): Boolean {
        val oldFeatureLoadStatus = oldValue as? IAuthenticationComponentAPI.FeatureLoadStatus ?: run { return false }
        val newFeatureLoadStatus = newValue as? IAuthenticationComponentAPI.FeatureLoadStatus ?: run { return false }
        assert(newFeatureLoadStatus != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED || oldFeatureLoadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED, "Feature load status failed for the new service but did not for the old one ($oldFeatureLoadStatus)")
        return true
    }

    /**
     * Checks the new status against the group the old one belongs to. EnrollmentRequired and
     * Unknown must match exactly, and NotRequired and Disabled may stand in for each other. Any
     * other old value requires the new value to be LaunchActivity.
     */
    private fun testTwoFactorStatus(oldValue: Any?, newValue: Any?): Boolean {
        val oldTwoFactorAuthenticationStatus = oldValue as? TwoFactorAuthenticationStatus ?: run { return false }
        val newTwoFactorAuthenticationStatus = newValue as? TwoFactorAuthenticationStatus ?: run { return false }
        when (oldTwoFactorAuthenticationStatus) {
            TwoFactorAuthenticationStatus.EnrollmentRequired -> assert(
                newTwoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.EnrollmentRequired,
                "2FA formerly required enrollment but new OAuth service does not (value is $newTwoFactorAuthenticationStatus)")
            TwoFactorAuthenticationStatus.NotRequired, TwoFactorAuthenticationStatus.Disabled -> assert(
                (newTwoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.NotRequired || newTwoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.Disabled),
                "2FA formerly skipped 2FA but new OAuth lists as required (value is $newTwoFactorAuthenticationStatus)")
            TwoFactorAuthenticationStatus.Unknown -> assert(
                newTwoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.Unknown,
                "Old 2FA is listed as unknown, but new value is not (value is $newTwoFactorAuthenticationStatus)")
            else -> assert(
                newTwoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.LaunchActivity,
                "Old service indicates that standard 2FA should begin, but the new service does not (old = $oldTwoFactorAuthenticationStatus, new = $newTwoFactorAuthenticationStatus)")
        }
        return true
    }

    //endregion

    //region General packet comparison models

    //Filter out any unnecessary or unused properties to avoid false positives. Follows a naming convention of login, userData, then serverData
    private val commonPropertyLoginOmissions = listOf(
        "allowTrustedDevices",
        "communityConsentStatus",
        "homeUrl",
        "isAdmitted",
        "isCareCompanionEnrolled",
        "isFinlandEnv",
        "isInED",
        "launchedForTheUserContext",
        "loginState",
        "maskedEmail",
        "maskedPhone",
        "nowContextId",
        "photoBlobResourceTicket",
        "termsConditions",
        "twoFactorAllowedDestinations",
        "pushNotificationDetails")
    /**
     * Adds names excluded only from AuthenticateResponse maps. The patient propertyMap keeps its
     * own separate lists.
     */
    private val propertyExclusions = commonPropertyLoginOmissions + listOf(
        "patientData",
        "ticket",
        "ticketTimeout",
        "selectedEncryptionMethod",
        "webServerTechnology")

    /***
     * Uses reflection to collect the comparable properties of an AuthenticateResponse model and of its login, user and server data.
     *
     * @return a property map of a AuthenticateResponse object
     */
    @Suppress("UNCHECKED_CAST")
    private fun propertyMap(response: AuthenticateResponse): Map<String, Any?> {
        //Collect all of the members of each model
        val loginDataProps = AuthenticateResponse::class.memberProperties
            .filter { it.name in listOf("loginData, userData, serverData") }
        // ::class on each instance gives its runtime class, so a subclass of the declared type
        // adds its extra properties too.
        val loginProps = response.loginData::class.memberProperties
        val userProps = response.userData::class.memberProperties
        val serverProps = response.serverData::class.memberProperties

        //Remove anything that is listed in the exclusion list and any private properties
        return loginDataProps.plus(loginProps).plus(userProps).plus(serverProps)
            .filter { it.name !in propertyExclusions && it.visibility != KVisibility.PRIVATE }
            .associate { member ->
                //The property name is stored as a string. We'll need the heirarchy to interact with the object
                val sourceModel = member.toString()
                // The owning model is found from the property's toString text, which includes the
                // declaring class name. The value is then read from the matching sub-object, and
                // any other property is read from the response itself.
                val value: Any? = if(".LoginConfigData" in sourceModel) (member as KProperty1<LoginConfigData, Any?>).get(response.loginData)
                    else if (".MyChartUser" in sourceModel) (member as KProperty1<MyChartUser, Any?>).get(response.userData)
                    else if (".ServerConfigData" in sourceModel) (member as KProperty1<ServerConfigData, Any?>).get(response.serverData)
                    else (member as KProperty1<AuthenticateResponse, Any?>).get(response)
                // associate keeps the last value for each key. So a name shared by login, user and
                // server data ends up with the server data's value.
                return@associate member.name to value
            }
    }

    /**
     * Puts a Gson round-trip copy of the new userData into the response for the comparison. At the
     * end it restores the original object, so the caller's response again holds the same userData
     * reference.
     */
    fun validateNewLoginForInternalBuilds(newLoginAuthResponse: AuthenticateResponse, oldLoginAuthResponse: AuthenticateResponse) {
        val newLoginMyChartUserCopy = newLoginAuthResponse.userData
        val gson = GsonUtil.getGson(MyChartUser::class.java)
        // The comparison sees only the fields that the MyChartUser Gson writes and reads back. The
        // original object stays in newLoginMyChartUserCopy.
        newLoginAuthResponse.userData = gson.fromJson(gson.toJson(newLoginMyChartUserCopy), MyChartUser::class.java)
        var oldPropertyMap = propertyMap(oldLoginAuthResponse)
        var newPropertyMap = propertyMap(newLoginAuthResponse)
        if(!newLoginAuthResponse.userData.isPatient)                                             //Nicknames are not compared for non-patient accounts
        {
            oldPropertyMap = oldPropertyMap.filterKeys { it != "nickname" }
            newPropertyMap = newPropertyMap.filterKeys { it != "nickname" }

            // Each feature is added to the new side only when the old side has it. For example,
            // old {SHARE_EVERYWHERE} against new {} compares equal after the union.
            if (newLoginAuthResponse.userData.patientData.isEmpty()) {
                //Without patient data, these features from the old response are added to the new one before comparing
                if (oldLoginAuthResponse.userData.available2017Features.contains(EpicServicesAvailable2017.SHARE_EVERYWHERE)) newPropertyMap = newPropertyMap + ("available2017Features" to newLoginAuthResponse.userData.available2017Features.union(setOf(EpicServicesAvailable2017.SHARE_EVERYWHERE)))
                if (oldLoginAuthResponse.userData.available2024Features.contains(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH)) newPropertyMap = newPropertyMap + ("available2024Features" to newLoginAuthResponse.userData.available2024Features.union(setOf(
                    EpicServicesAvailable2024.MO_TRACK_MY_HEALTH)))
            }
        }
        // The label in each message is the new user's nickname, which must be non-null here.
        checkForMismatches(oldPropertyMap, newPropertyMap, newLoginAuthResponse.userData.nickname!!)
        newLoginAuthResponse.userData = newLoginMyChartUserCopy
    }

    //endregion

    //region Patient access models

    fun validateNewLoginForPatientAccesses(newUser: MyChartUser, oldMyChartPatients: List<MyChartPatient>) {
        // The new side is the user's own patientData list, and the old side is the fetched list,
        // with the user first when the user is a patient.
        val newPatientAccesses = newUser.patientData
        val oldPatientAccessesEnabled = oldMyChartPatients.filter {!it.relationshipID.isNullOrBlank()}.size
        val newPatientAccessesEnabled = newPatientAccesses.filter {!it.relationshipID.isNullOrBlank()}.size
        //A differing number of accesses with a relationship ID excuses a mismatch in the number of accesses
        val unexpectedDifference =  oldPatientAccessesEnabled != newPatientAccessesEnabled
        // Passes when the sizes match, or when the counts of accesses with a non-blank
        // relationshipID differ. For example, old 3 with 2 IDs against new 2 with 2 IDs fails,
        // while old 3 with 2 IDs against new 2 with 1 ID passes.
        assert(oldMyChartPatients.size == newPatientAccesses.size || unexpectedDifference, "Mismatch in number of patient accesses. Old (${oldMyChartPatients.size}) | new (${newPatientAccesses.size})")
        // Fields are compared only when the sizes are equal, pairing entries by position. A list
        // holding the same accesses in a different order therefore reports mismatches.
        if(oldMyChartPatients.size == newPatientAccesses.size) {
            oldMyChartPatients.zip(newPatientAccesses).forEach { (patA, patB) ->
                var oldPropertyMap = propertyMap(patA)
                val gson = GsonUtil.getGson(MyChartPatient::class.java)
                // Only the new entry goes through the Gson round trip. The old entry is read as it
                // is.
                val newPatientB: MyChartPatient = gson.fromJson(gson.toJson(patB), MyChartPatient::class.java)
                var newPropertyMap = propertyMap(newPatientB)
                var nickname = patB.nickname ?: ""
                // The logged-in user's own access is recognised by its accountId matching
                // newUser's.
                val isPatient = patB.accountId == newUser.accountId
                //Adjust the compared properties depending on the access:
                // 1) for the logged in patient, internalPatientID and nowContextId are not compared
                // 2) featureInformation is only compared when the features are fully loaded
                // 3) the logged in patient is labeled with "(patAccess)"
                if (isPatient) {
                    oldPropertyMap = oldPropertyMap.filterKeys { it != "internalPatientID" && it != "nowContextId" }
                    newPropertyMap = newPropertyMap.filterKeys { it != "internalPatientID" && it != "nowContextId" }
                    nickname = patB.nickname + " (patAccess)"
                }
                // Only the new entry's status decides whether featureInformation is dropped from
                // both maps.
                if (patB.featureLoadStatus != IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED) {
                    oldPropertyMap = oldPropertyMap.filterKeys { it != "featureInformation" }
                    newPropertyMap = newPropertyMap.filterKeys { it != "featureInformation" }
                }
                checkForMismatches(oldPropertyMap, newPropertyMap, nickname)
            }
        }
    }

    /**
     * Keeps a property when either its backing field or its getter is non-private, so a private
     * field with a public getter is still compared. Names in exceptions and the three extra names
     * are skipped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun propertyMap(patient: MyChartPatient): Map<String, Any?> {
        //Gets all internal public properties of the object that are not listed in the exclusion list
        val exceptions = listOf(
            "accessExpirationDate",
            "accessExpirationDateISO",
            "homeUrl",
            "isAdmitted",
            "isCareCompanionEnrolled",
            "isInED",
            "needsDataFromHomeDeployment",
            "photoBlobResourceTicket")
        val exclusions = exceptions +
                listOf("isContextForRedeemedOauthToken", "photo", "proxyRelationshipStatusString")
        return patient::class.memberProperties
            .filter {it.name !in exclusions && ((it.javaField != null && !Modifier.isPrivate(it.javaField!!.modifiers)) || (it.javaGetter != null && !Modifier.isPrivate(it.javaGetter!!.modifiers)))}
            .associate { member -> member.name to (member as KProperty1<MyChartPatient, Any?>).get(patient) }
    }
    //endregion

    internal fun fileToSplunkIfNecessary(user: MyChartUser, loginRequest: IAuthenticationComponentAPI.LoginRequest, messagePrefix: String) {
    }

}
