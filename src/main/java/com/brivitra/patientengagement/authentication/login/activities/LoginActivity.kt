/*
 * Hosts the login screen by placing a LoginFragment in the frame. When the launching intent names
 * an org, it also starts a login workflow for that org right away, and the intent's SignUp flag
 * picks the sign-up workflow over the standard one.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData

/**
 * Activity that shows the UI for signing in the user to a specific org.
 */
class LoginActivity : PreloginActivity() {
    private val initialLoginWorkflow: LoginWorkflowData?
        get() {
            // A missing or blank OrgSelected extra gives null, so no workflow is launched and only
            // the fragment is shown.
            val orgId = intent.getStringExtra("OrgSelected")?.takeUnless { it.isBlank() } ?: return null
            val workflow = when (intent.getBooleanExtra("SignUp", false)) {
                true -> LoginWorkflowData.Workflow.SignUp
                else -> LoginWorkflowData.Workflow.Standard
            }
            return LoginWorkflowData(orgId, workflow)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wp_login_activity)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.wp_fragment_frame, LoginFragment())
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()

        // The getter re-reads the intent on every access, so this launch happens each time
        // onCreate runs.
        initialLoginWorkflow?.let { LoginFragment.launchLoginWorkflow(this, it) }
    }
}
