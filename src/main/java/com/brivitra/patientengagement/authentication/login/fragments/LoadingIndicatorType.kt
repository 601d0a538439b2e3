package com.brivitra.patientengagement.authentication.login.fragments

/**
 * Defines which type of loading indicator to show when an async phonebook or login operation is running.
 */
internal enum class LoadingIndicatorType {
    /**
     * One value per kind of async operation, each selecting its own indicator.
     */
    Phonebook, Login, TokenLogin
}
