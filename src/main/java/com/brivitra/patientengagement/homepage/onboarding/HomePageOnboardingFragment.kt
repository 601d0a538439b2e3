/*
 * Builds the welcome as a ComposeView whose content the onboarding component supplies, filled with
 * this module's strings and the user's nickname. initialize must run before the view is created,
 * because the user and listener come only from it and are kept in neither arguments nor saved
 * state. The listener hears onboardingDismissed(false) when there is no component and
 * onboardingDismissed(true) from the step's button.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.onboardingApi
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.homepage.R

/**
 * The home page's welcome, shown the first time the user reaches the home page: one onboarding
 * step (drawn by the onboarding component) whose button dismisses it. Without the onboarding
 * component the welcome is skipped. The component host is not needed here.
 */
class HomePageOnboardingFragment : Fragment() {

    private var userContext: UserContext? = null
    private var listener: IOnboardingListener? = null

    fun initialize(userContext: UserContext?, listener: IOnboardingListener?, componentHost: IComponentHost?) {
        this.userContext = userContext
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val api = onboardingApi
        val view = ComposeView(requireContext())
        if (api == null) {
            // Posted instead of called at once, so the listener runs after onCreateView has
            // returned the empty view.
            view.post { listener?.onboardingDismissed(false) }
            return view
        }
        // A missing user or nickname leaves an empty name in the caption.
        val name = userContext?.user?.getNickname(requireContext(), true).orEmpty()
        // A single step that is both the current and the only step, with the progress indicator
        // off.
        val details = IOnboardingComponentAPI.OnboardingDetails(
            currentStep = IOnboardingComponentAPI.OnboardingStep.HOME_PAGE_WELCOME,
            onboardingSteps = listOf(IOnboardingComponentAPI.OnboardingStep.HOME_PAGE_WELCOME),
            headerTitle = getString(R.string.wp_home_onboarding_title),
            bodyCaption = getString(R.string.wp_home_onboarding_caption, name),
            bodyContent = getString(R.string.wp_home_onboarding_content),
            positiveButtonText = getString(R.string.wp_home_onboarding_button),
            positiveButtonAction = { listener?.onboardingDismissed(true) },
            showProgressIndicator = false,
        )
        view.setContent { api.OnboardingStepView(details) }
        return view
    }
}
