package com.brivitra.patientengagement.core.component

/**
 * Whether the current person may use a component, and if not, why.
 */
enum class ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY
}
