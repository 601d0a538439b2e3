package epic.mychart.android.library.api.classes

import android.app.Activity
import android.app.Application
import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI
import com.brivitra.patientengagement.education.EducationComponentAPI
import com.brivitra.patientengagement.checklist.ChecklistComponentAPI
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI
import com.brivitra.patientengagement.messaging.MessagingComponentAPI
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI
import com.brivitra.patientengagement.visits.VisitsComponentAPI
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponent
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.DeepLinkComponentApi
import epic.mychart.android.library.general.ApplicationComponentAPI
import epic.mychart.android.library.general.PersistentStorageComponentAPI
import epic.mychart.android.library.utilities.MyChartRefComponentAPI

/**
 * The library's entry for the host app: sets the library up when the app starts and keeps the
 * app-wide settings the host gives it.
 */
class WPAPIApplication private constructor(val androidApplication: Application) {

    /**
     * The activity that the idle timer opens when the idle time has passed.
     */
    var idleTimeoutActivityClass: Class<out Activity>? = null
        private set

    fun setIdleTimeoutActivityClass(activityClass: Class<out Activity>) {
        idleTimeoutActivityClass = activityClass
    }

    companion object {
        private var instance: WPAPIApplication? = null

        /**
         * Sets the library up for the given application. Called once, from Application.onCreate.
         */
        @JvmStatic
        fun initializeApplication(application: Application) {
            instance = WPAPIApplication(application)
            MyChartManager.initialize(application)
            registerOnce(ComponentAPIKey.Application) { ApplicationComponentAPI() }
            registerOnce(ComponentAPIKey.MyChartRef) { MyChartRefComponentAPI() }
            registerOnce(ComponentAPIKey.DeepLinkManager) { DeepLinkComponentApi() }
            registerOnce(ComponentAPIKey.PersistentStorage) { PersistentStorageComponentAPI() }
            registerOnce(ComponentAPIKey.InfectionControl) { InfectionControlComponentAPI() }
            registerOnce(ComponentAPIKey.ProblemList) { ProblemListComponentAPI() }
            registerOnce(ComponentAPIKey.WorkflowStep) { WorkflowStepComponent.getInstance() }
            registerOnce(ComponentAPIKey.CareTeam) { CareTeamComponentAPI() }
            registerOnce(ComponentAPIKey.Education) { EducationComponentAPI() }
            registerOnce(ComponentAPIKey.TestResults) { TestResultsComponentAPI() }
            registerOnce(ComponentAPIKey.Checklist) { ChecklistComponentAPI() }
            registerOnce(ComponentAPIKey.ContinuingCare) { ContinuingCareComponentAPI() }
            registerOnce(ComponentAPIKey.Messages) { MessagingComponentAPI() }
            registerOnce(ComponentAPIKey.Visits) { VisitsComponentAPI() }
            registerOnce(ComponentAPIKey.Onboarding) { OnboardingComponentAPI() }
            registerOnce(ComponentAPIKey.Authentication) { AuthenticationComponentAPI() }
            registerOnce(ComponentAPIKey.HomePage) { HomePageComponentAPI() }
            registerOnce(ComponentAPIKey.MyChartNow) { MyChartNowComponentAPI() }
            registerOnce(ComponentAPIKey.ToDo) { ToDoComponentAPI() }
        }

        /**
         * The provider outlives an Application (tests create one each), so a component is
         * registered only once.
         */
        private fun registerOnce(key: ComponentAPIKey, create: () -> IComponentAPI) {
            val components = ComponentAPIProvider.getComponentAPIProvider()
            if (components.get(key, IComponentAPI::class.java) == null) {
                components.register(key, create())
            }
        }

        @JvmStatic
        fun getApplication(): WPAPIApplication =
            instance ?: throw IllegalStateException("WPAPIApplication.initializeApplication has not been called")
    }
}
