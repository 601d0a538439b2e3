/*
 * Describes a single change to a web session as a value: one SessionEventType plus the user,
 * patient and encounter contexts it concerns. The constructor is private, so every instance comes
 * from a companion factory that fixes the type and passes the caller's contexts through unchanged.
 * Only the clear-context factory ignores caller data and builds its own contexts. The properties
 * are read-only vals, so an event keeps the contexts it was built with.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Any event that affects the session
 */
class WebSessionEvent {
    /**
     * Each companion factory below produces one of these types, so a caller chooses the type by
     * choosing the factory.
     */
    enum class SessionEventType {
        INIT_SESSION,
        SWITCH_CONTEXT,
        CLEANUP_SESSION,
        LOGOUT_CLEANUP_SESSION,
        KEEP_ALIVE,
        /**
         * Setup the user for logout. Affects UserContext and PatientContext.
         */
        SET_UP_LOGOUT,

        /**
         * Clear the stored UserContext and PatientContext. Should be used during logout.
         */
        CLEAR_SESSION_CONTEXT,

        /**
         * Synchronize the user context and the patient context without updating any values that are null.
         */
        SYNCHRONIZE_SESSION_CONTEXT,

        /**
         * Synchronize the encounter context without updating any values that are null
         */
        SYNCHRONIZE_ENCOUNTER_CONTEXT,
    }

    /**
     * Set once at construction; it is the only field that tells apart events built from the same
     * contexts.
     */
    val eventType: SessionEventType

    /**
     * Never null, so even the clear-context event carries a UserContext, in that case a freshly
     * constructed one.
     */
    val userContext: UserContext

    /**
     * Nullable here and in every factory's parameters, so an event of any type can arrive without
     * a patient; the clear-context event always has null here.
     */
    val patientContext: PatientContext?

    val encounterContext: EncounterContext?

    private constructor(
        eventType: SessionEventType,
        userContext: UserContext,
        patientContext: PatientContext?,
        encounterContext: EncounterContext? = null
    ) {
        this.eventType = eventType
        this.userContext = userContext
        this.patientContext = patientContext
        this.encounterContext = encounterContext
    }

    /**
     * The private constructor makes these factories the only way to create an event; all share the
     * same three-context signature except the clear-context one, which takes no arguments.
     */
    companion object {
        fun getInitEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            // The encounter context is passed explicitly here and in every other factory, so the
            // constructor's null default is never relied on.
            return WebSessionEvent(
                SessionEventType.INIT_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }

        fun getSwitchContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.SWITCH_CONTEXT,
                userContext,
                patientContext,
                encounterContext
            )
        }

        fun getCleanUpEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.CLEANUP_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }


        fun getLogoutCleanUpEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.LOGOUT_CLEANUP_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }

        fun getKeepAliveEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.KEEP_ALIVE,
                userContext,
                patientContext,
                encounterContext
            )
        }

        fun getSyncContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.SYNCHRONIZE_SESSION_CONTEXT,
                userContext,
                patientContext,
                encounterContext)
        }

        fun getClearContextEvent(
        ): WebSessionEvent {
            // Discards any existing contexts: the event carries a new default UserContext and
            // nulls for patient and encounter, matching the enum's rule that this type clears the
            // stored contexts during logout.
            return WebSessionEvent(
                SessionEventType.CLEAR_SESSION_CONTEXT,
                UserContext(),
                null,
                null)
        }

        fun getSyncEncounterEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT,
                userContext,
                patientContext,
                encounterContext)
        }
    }
}
