package epic.mychart.android.library.general

import com.brivitra.patientengagement.authentication.login.models.IFeatureBit
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.timer.SessionTimer

/**
 * The signed-in session: the user, the organization they signed in to, and the patient whose
 * record is open (the person). There is at most one session; [start] begins it and [end] ends it.
 */
class MyChartSession private constructor(
    // Java reads it as getSignedInUser(), which leaves getUser() to the static form
    @get:JvmName("getSignedInUser") val user: MyChartUser,
    val organization: WebServer
) : MyChartPerson() {
    /**
     * A session that was never started: as a person it has no name (screens fall back to it when
     * no one is signed in).
     */
    constructor() : this(MyChartUser(), WebServer())

    /**
     * The index, in the user's patient list, of the patient whose record is open.
     */
    var patientIndex: Int = 0

    /**
     * True once the sign-in has finished all its steps.
     */
    var isFullyAuthenticated: Boolean = false

    fun isLoggedIn(): Boolean = instance === this

    fun getPatient(index: Int): ProfileSource? = user.patientData.getOrNull(index) as? ProfileSource

    /** The security points of the patient at that index of the user's patient list. */
    fun getSecurityPointsForPatient(index: Int): MyChartPerson? = user.patientData.getOrNull(index) as? MyChartPerson

    /** The person at that index of the user's patient list (0: the user's own record). */
    fun getUser(index: Int): MyChartPerson? = user.patientData.getOrNull(index) as? MyChartPerson

    /** Whether the user has a record of their own (the first of their patients), not only proxy access. */
    fun isPatient(): Boolean = user.patientData.isNotEmpty()

    /**
     * The person whose security points decide what is offered for the patient: the patient, or the
     * open record's person without one.
     */
    fun getSecurityPoints(patient: MyChartPerson?): MyChartPerson? = patient ?: currentPerson

    companion object {
        @JvmStatic
        var instance: MyChartSession? = null
            private set

        /**
         * Starts the session of the user at the organization, with the user's first patient open.
         */
        @JvmStatic
        fun start(user: MyChartUser, organization: WebServer): MyChartSession {
            val session = MyChartSession(user, organization)
            instance = session
            WebServer.selectServer(organization)
            ContextProvider.get().updateUsers(organization, listOf(user))
            ContextProvider.get().updatePatients(organization, user, user.patientData)
            SessionTimer.start()
            return session
        }

        /**
         * Ends the session; the organization stays selected.
         */
        @JvmStatic
        fun end() {
            instance = null
            SessionTimer.stop()
            // The patient's links to health apps and devices are looked up again in the next session.
            ExternalAccountRegistry.clearAll()
            // MyChartNow opens by itself again for a patient in a stay at the next sign-in.
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI::class.java)?.clearShown()
            ContextProvider.get().updateUsers(null, null)
        }

        @JvmStatic
        @get:JvmName("signedInUser")
        val currentUser: MyChartUser?
            get() = instance?.user

        @JvmStatic
        fun getCurrentUser(): MyChartUser? = currentUser

        /** The index of the open patient ([currentPatientIndex]), which the XML services take as the user id. */
        @JvmStatic
        fun getCurrentUserId(): Int = currentPatientIndex

        /** [isServiceAvailable] as some callers name it. */
        @JvmStatic
        fun isFeatureAvailable(service: IFeatureBit): Boolean = isServiceAvailable(service)

        /** The signed-in user, as Kotlin callers that take the session as the user name it (Java's getInstance() is the session). */
        @JvmName("getInstanceUser")
        fun getInstance(): MyChartUser? = currentUser

        /**
         * Whether an error of the session waits to be shown (the session keeps none for later).
         */
        @JvmStatic
        fun getPendingError(): Boolean = false

        /** The session ([instance]), as the appointment screens name it. */
        @JvmStatic
        fun getCurrent(): MyChartSession? = instance

        /** The person whose record is open ([currentPerson]). */
        @JvmStatic
        fun getActivePerson(): MyChartPerson? = currentPerson

        /**
         * The signed-in user, or null.
         */
        @JvmStatic
        val user: MyChartUser?
            get() = currentUser

        /**
         * The patient whose record is open ([currentPatient]), under the name some screens read it by.
         */
        @JvmStatic
        val patient: MyChartPatient?
            get() = currentPatient

        /**
         * The person whose security points decide what the screens offer.
         */
        /**
         * The signed-in account (the user).
         */
        @JvmStatic
        fun getCurrentAccount(): MyChartUser? = currentUser

        @JvmStatic
        fun getSecurityPoints(): MyChartPerson? = currentPerson

        /**
         * The signed-in session, whose patients are reached by their place in the user's list.
         */
        @JvmStatic
        fun getPatientList(): MyChartSession? = instance

        @JvmStatic
        val currentPatientIndex: Int
            get() = instance?.patientIndex ?: -1

        /**
         * The patient whose record is open.
         */
        @JvmStatic
        @get:JvmName("openPatient")
        val currentPatient: MyChartPatient?
            get() = instance?.let { it.getPatient(it.patientIndex) }

        @JvmStatic
        fun getCurrentPatient(): MyChartPatient? = currentPatient

        /**
         * The person whose record is open: the open patient, or the user when they have no patients.
         */
        @JvmStatic
        val currentPerson: MyChartPerson?
            get() = currentPatient ?: currentUser

        /**
         * The user and the patient whose record is open, as ContextProvider looks a patient's context up.
         */
        @JvmStatic
        val contextKey: MyChartUser?
            get() = currentUser

        @JvmStatic
        val contextValue: MyChartPatient?
            get() = currentPatient

        @JvmStatic
        val userContext: UserContext?
            get() = instance?.let { ContextProvider.get().getContext(it.organization, it.user) }

        /** The signed-in user's context ([userContext]), under the name some screens read it by. */
        @JvmStatic
        fun getCurrentUserContext(): UserContext? = userContext

        /**
         * The open patient's context ([currentPatientContext]), under the name some screens read it by.
         */
        @JvmStatic
        fun getPatientContext(): PatientContext? = currentPatientContext

        @JvmStatic
        val currentPatientContext: PatientContext?
            get() = instance?.let { session ->
                currentPatient?.let { ContextProvider.get().getContext(session.organization, session.user, it) }
            }

        /**
         * True when the signed-in user's server offers the service.
         */
        @JvmStatic
        fun isServiceAvailable(service: IFeatureBit): Boolean = MyChartPerson.featureAvailable(service, currentUser)

        /**
         * True when the person has the security point; false without a person.
         */
        @JvmStatic
        fun hasSecurityPoint(securityPoint: String, person: ProfileSource?): Boolean = person?.hasSecurityPoint(securityPoint) == true

        /**
         * The user or the patient of the session with the identifier.
         */
        @JvmStatic
        fun findPerson(identifier: String?): MyChartPerson? {
            val user = currentUser ?: return null
            if (user.getIdentifier() == identifier) {
                return user
            }
            return user.patientData.firstOrNull { it.getIdentifier() == identifier }
        }

        /**
         * Opens the record of the given person, when they are one of the user's patients.
         */
        @JvmStatic
        fun switchPerson(person: IPEPerson?): Boolean {
            val session = instance ?: return false
            val index = session.user.patientData.indexOfFirst { it.getIdentifier() == person?.getIdentifier() }
            if (index < 0) {
                return false
            }
            session.patientIndex = index
            return true
        }

        @JvmStatic
        fun getAuthenticationStatus(): WPAPIAuthenticationStatus = when {
            instance == null -> WPAPIAuthenticationStatus.NOT_AUTHENTICATED
            instance?.isFullyAuthenticated == true -> WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
            else -> WPAPIAuthenticationStatus.PARTIALLY_AUTHENTICATED
        }
    }
}
