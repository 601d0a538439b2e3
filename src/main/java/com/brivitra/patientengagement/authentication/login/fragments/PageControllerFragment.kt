package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

/**
 * A fragment that shows its content as pages of a [ViewPager2], and hands the pages a controller
 * of type [T] to report to.
 */
abstract class PageControllerFragment<T> : Fragment() {
    /** What the pages report to; set by the subclass. */
    var pageController: T? = null
        protected set

    protected var viewPager: ViewPager2? = null

    /** The page the pager shows. */
    val currentPage: Int
        get() = viewPager?.currentItem ?: 0

    /** The pages the pager has made and that are shown, the current one among them. */
    val visibleFragments: List<Fragment>
        get() = childFragmentManager.fragments.filter { it.isAdded && !it.isHidden }

    fun scrollToPage(page: Int, smoothScroll: Boolean) {
        viewPager?.setCurrentItem(page, smoothScroll)
    }
}

/** Told when the pager moves to another page. */
interface PageController {
    fun handlePageChanged(position: Int)
}

/** What an organization's page asks of the screen that shows the organizations. */
interface OrganizationController {
    /** Opens the organization selection, to add an organization. */
    fun addOrganization()
}
