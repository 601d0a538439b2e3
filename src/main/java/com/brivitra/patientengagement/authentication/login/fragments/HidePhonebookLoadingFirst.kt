/*
 * Invoking reads the hideLoading property, whose getter hides the fragment's Phonebook loading
 * indicator; the Unit value exists only for that effect.
 */
package com.brivitra.patientengagement.authentication.login.fragments

internal class HidePhonebookLoadingFirst {
    private val LoginFragment.hideLoading: Unit
        get() {
            hideLoadingIndicator(LoadingIndicatorType.Phonebook)
        }

    private var fragment: LoginFragment

    constructor(fragment: LoginFragment) {
        this.fragment = fragment
    }

    operator fun invoke() = fragment.let { it.hideLoading }
}
