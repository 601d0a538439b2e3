/*
 * Shows the home page onboarding fragment inside this layout and passes its dismissal on to a
 * caller. showOnboarding keeps the caller's listener and gives the fragment this view as its
 * listener, plus any component host taken from the context. onboardingDismissed removes the
 * fragment and forwards the result, so showOnboarding must run first.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.homepage.R

/**
 * View used to pass along the hosting component back to the onboarding view
 */
class HomePageOnboardingIntermediateView constructor(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet), IOnboardingListener {

    private var onboardingListener: IOnboardingListener? = null
    private var userContext: UserContext? = null
    private var componentHost: IComponentHost? = null

    init {
        setComponentHost(context)
    }

    /**
     * componentHost stays null unless the creating context implements IComponentHost.
     */
    private fun setComponentHost(context: Context) {
        if (context is IComponentHost) {
            componentHost = context
        }
    }

    fun showOnboarding(userContext: UserContext?, onboardingListener: IOnboardingListener?) {
        this.userContext = userContext
        this.onboardingListener = onboardingListener
        // The cast throws unless this view lives in an AppCompatActivity.
        val fm: FragmentManager = (context as AppCompatActivity).supportFragmentManager
        val onboardingFragment = HomePageOnboardingFragment()
        onboardingFragment.initialize(this.userContext, this, componentHost)
        val transaction = fm.beginTransaction()
        // Replace drops any fragment already in the container, so repeated calls leave one
        // onboarding fragment.
        transaction.replace(R.id.wp_hmp_onboarding_fragment, onboardingFragment)
        transaction.commit()
    }

    override fun onboardingDismissed(onboardingActionCompleted: Boolean) {
        val fm: FragmentManager = (context as AppCompatActivity).supportFragmentManager
        val onboardingFragment = fm.findFragmentById(R.id.wp_hmp_onboarding_fragment)
        // With no fragment in the container, only the listener is notified.
        if (onboardingFragment != null)
        {
            val transaction = fm.beginTransaction()
            transaction.remove(onboardingFragment).commit()
        }
        onboardingListener!!.onboardingDismissed(onboardingActionCompleted)
    }
}
