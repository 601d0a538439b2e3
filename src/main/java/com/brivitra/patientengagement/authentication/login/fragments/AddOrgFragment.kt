/*
 * Builds the add-organization page entirely in code, as a centered vertical layout with one
 * button. The button's click is handed to the organization page controller of the parent fragment.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R

/**
 * The last page of the organization cards: a button to add another organization.
 */
class AddOrgFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                id = R.id.wp_add_org_button
                setText(R.string.wp_login_add_organization)
                setOnClickListener {
                    // The cast is unchecked because the type argument is erased. When the parent
                    // is not a PageControllerFragment or has no controller, the click does
                    // nothing.
                    @Suppress("UNCHECKED_CAST")
                    ((parentFragment as? PageControllerFragment<OrganizationController?>)?.pageController)?.addOrganization()
                }
            })
        }
    }
}
