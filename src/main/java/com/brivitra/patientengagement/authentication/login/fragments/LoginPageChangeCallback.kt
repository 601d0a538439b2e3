/*
 * Lets a ViewPager2 report each page selection to the wrapped LoginFragment: the base callback
 * runs first, then handlePageChanged gets the selected position.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.viewpager2.widget.ViewPager2

internal class LoginPageChangeCallback : ViewPager2.OnPageChangeCallback {
    private var fragment: LoginFragment

    constructor(fragment: LoginFragment) {
        this.fragment = fragment
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        fragment.handlePageChanged(position)
    }
}
