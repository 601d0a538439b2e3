/*
 * Invoking reads the showLoading property, whose getter shows the fragment's Phonebook loading
 * indicator; the Unit value exists only for that effect.
 */
package com.brivitra.patientengagement.authentication.login.fragments

internal class ShowPhonebookLoadingFirst {
    private val LoginFragment.showLoading: Unit
        get() {
            showLoadingIndicator(LoadingIndicatorType.Phonebook)
        }

    private var fragment: LoginFragment

    constructor(fragment: LoginFragment) {
        this.fragment = fragment
    }

    operator fun invoke() = fragment.let { it.showLoading }
}
