package com.brivitra.patientengagement.todo.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IToDoComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ToDoComponentAPI : IToDoComponentAPI {
    /**
     * Acts only on a non-null, successful response; every other response is ignored here.
     */
    class ChangeViewedListener(private val context: Context) :
        OnWebServiceCompleteListener<SingleWebServiceResponse> {
        fun handleResponse(webServiceResponse: SingleWebServiceResponse?) {
            if (webServiceResponse != null && webServiceResponse.isSuccessful()) {
                ToDoUtilities.onChangeViewed(context)
            }
        }

        override fun onWebServiceComplete(response: SingleWebServiceResponse?) {
            handleResponse(response)
        }

    }

    /**
     * position is handed to the manager; a null ltkId or instant is still added as a parameter.
     */
    override fun getLinkTaskDetailWebViewFragment(
        patientContext: PatientContext,
        context: Context,
        ltkId: String?,
        instant: String?,
        position: Int
    ): MyChartWebViewFragment {
        val args = arrayListOf<Parameter>()
        args.add(Parameter("ltkID", ltkId))
        args.add(Parameter("ltkInstant", instant))

        val myChartWebArgs = MyChartWebArgs(
            patientContext,
            patientContext, "linktask", args, PEOrganizationInfo()
        )

        return MyChartWebViewFragment.newInstance(
            myChartWebArgs, ToDoWebViewFragmentManager(patientContext, position), ToDoUtilities.getToDoTitle(
                context
            ), MyChartWebViewFragment.ButtonStyle.CLOSE
        )
    }

    /**
     * Unlike getFragmentArgumentsForChangeDetails, these values go into the parameters without URL
     * encoding.
     */
    override fun getToDoChangeDetailsWebViewFragment(
        patientContext: PatientContext,
        context: Context,
        changeId: String,
        changeDAT: String?
    ): MyChartWebViewFragment {

        val args = arrayListOf<Parameter>()
        args.add(Parameter("view", "changes"))
        args.add(Parameter("changeId", changeId))
        args.add(Parameter("changeDAT", changeDAT))

        val myChartWebArgs = MyChartWebArgs(
            patientContext, patientContext,
            "todochangedetails", args, PEOrganizationInfo()
        )
        return MyChartWebViewFragment.newInstance(
            myChartWebArgs,
            ToDoWebViewFragmentManager(patientContext),
            ToDoUtilities.getToDoTitle(context),
            MyChartWebViewFragment.ButtonStyle.CLOSE
        )
    }

    /**
     * Builds the same change-details arguments as a bundle instead of a fragment, with URL-encoded
     * ids, an isEncrypted flag and no fragment manager. It returns null rather than a partly built
     * bundle if encoding throws.
     */
    override fun getFragmentArgumentsForChangeDetails(
        patientContext: PatientContext, context: Context, changeId: String,
        changeDAT: String?, isEncrypted: Boolean
    ): Bundle? {


        val args = arrayListOf<Parameter>()
        try {
            args.add(
                Parameter(
                    "view",
                    "changes"
                )
            )
            args.add(
                Parameter(
                    "changeId",
                    URLEncoder.encode(changeId, "UTF-8")
                )
            )
            args.add(
                Parameter(
                    "changeDAT",
                    changeDAT?.let { URLEncoder.encode(it, "UTF-8") }
                )
            )
            args.add(
                Parameter(
                    "isEncrypted",
                    if (isEncrypted) "1" else "0"
                )
            )

            val myChartWebArgs = MyChartWebArgs(
                patientContext,
                patientContext, "todochangedetails", args
            )

            val fragmentArgs = Bundle()
            // These keys are literals, so they must stay in step with whatever reads this bundle.
            fragmentArgs.putParcelable(
                "MyChartWebViewFragment.KEY_WEBVIEW_ARGS",
                myChartWebArgs
            )

            fragmentArgs.putString(
                "MyChartWebViewFragment.KEY_TITLE",
                ToDoUtilities.getToDoTitle(context)
            )

            fragmentArgs.putInt(
                "MyChartWebViewFragment.KEY_BUTTON_STYLE",
                MyChartWebViewFragment.ButtonStyle.CLOSE.value
            )

            return fragmentArgs
        } catch (ex: UnsupportedEncodingException) {
            return null
        }

    }

    override fun getToDoChangesFragment(
        patientContext: PatientContext?, context: Context
    ): Fragment {
        // The !! on the web path cannot throw, because isToDoEnabled returns true only for a
        // non-null context.
        return if (!isToDoEnabled(patientContext)) {
            // The !! throws if the factory returns null.
            ToDoFragmentFactory.newViewFragment(patientContext, true, false, false)!!
        } else buildWebFragment(patientContext!!, context, viewToPreauthenticate = "changes")
    }


    override fun getToDoFragment(
        patientContext: PatientContext?,
        context: Context,
        deepLinkTaskID: String,
        deepLinkTaskInst: String?,
        showSuggestedTasks: Boolean,
        hideCloseButton: Boolean,
        sourceActivity: IToDoComponentAPI.ToDoSourceActivity
    ): Fragment {
        return if (!isToDoEnabled(patientContext)) {
            // Deep-link ids reach the native fragment as given; on the web path, buildWebFragment
            // uses them only when both are non-empty.
            ToDoFragmentFactory.newTaskFragment(patientContext, deepLinkTaskID, deepLinkTaskInst)!!
        } else buildWebFragment(
            patientContext!!,
            context,
            deepLinkTaskID = deepLinkTaskID,
            deepLinkTaskInst = deepLinkTaskInst,
            showSuggestedTasks = showSuggestedTasks,
            hideCloseButton = hideCloseButton,
            sourceActivity = sourceActivity
        )
    }

    override fun getToDoManageRemindersFragment(
        patientContext: PatientContext, context: Context
    ): Fragment {
        return if (!isToDoEnabled(patientContext)) {
            ToDoFragmentFactory.newViewFragment(patientContext, false, true, false)!!
        } else buildWebFragment(
            patientContext,
            context,
            viewToPreauthenticate = "managereminders"
        )
    }

    override fun getToDoOverdueFragment(
        patientContext: PatientContext?, context: Context
    ): Fragment {
        return if (!isToDoEnabled(patientContext)) {
            // The positional true is showOverdueTasks, which adds view=tasks and overdue=true.
            ToDoFragmentFactory.newOverdueFragment(patientContext)!!
        } else buildWebFragment(patientContext!!, context, true)
    }

    override fun getToDoProgressFragment(
        patientContext: PatientContext?, context: Context
    ): Fragment {
        return if (!isToDoEnabled(patientContext)) {
            ToDoFragmentFactory.newViewFragment(patientContext, false, false, true)!!
        } else buildWebFragment(patientContext!!, context, viewToPreauthenticate = "progress")
    }

    /**
     * The checks run in order: a missing patient or organization gives NOT_AUTHENTICATED, then
     * security, then the TO_DO feature. Example: an organization without HOME_PAGE, and a user
     * holding only the non-home-page extra security, gives ACCESS_ALLOWED when TO_DO is available
     * and MISSING_SERVER_UPDATE when it is not.
     */
    override fun hasAccessForToDo(patientContext: PatientContext?): ComponentAccessResult {
        val patient = patientContext?.patient ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val org = patientContext.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        var hasAccess = ToDoUtilities.hasToDoSecurity(patientContext) || ToDoUtilities.hasToDoAlternateSecurity(patientContext)
        // The non-home-page securities count only when the main checks fail and HOME_PAGE is
        // unavailable.
        if (!hasAccess && !org.isFeatureAvailable(SupportedFeature.HOME_PAGE))
        {
            hasAccess = (ToDoUtilities.hasNonHomePageToDoSecurity(patientContext)|| ToDoUtilities.hasNonHomePageAlternateSecurity(patientContext)
                    || ToDoUtilities.hasNonHomePageExtraSecurity(patientContext))
        }
        if (!hasAccess) {
            return ComponentAccessResult.MISSING_SECURITY
        }

        // org access
        return if (org.isFeatureAvailable(SupportedFeature.TO_DO)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    /**
     * Any core result other than ACCESS_ALLOWED, including MISSING_SECURITY, is reported here as
     * MISSING_SERVER_UPDATE; the sibling methods pass the core result through instead.
     */
    override fun hasAccessForToDoChangesDetail(patientContext: PatientContext?): ComponentAccessResult {
        val org = patientContext?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val hasAccessForCore: ComponentAccessResult = hasAccessForToDo(patientContext)
        return if (hasAccessForCore == ComponentAccessResult.ACCESS_ALLOWED
            && org.isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    /**
     * Passes through the core result unchanged when it denies access, then requires MO_TO_DO.
     */
    override fun hasAccessForToDoLinkTask(patientContext: PatientContext?): ComponentAccessResult {
        val org = patientContext?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val hasAccessForCore: ComponentAccessResult = hasAccessForToDo(patientContext)
        return if (hasAccessForCore != ComponentAccessResult.ACCESS_ALLOWED) {
            hasAccessForCore
        } else if (org.isFeatureAvailable(SupportedFeature.MO_TO_DO)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    override fun hasAccessForToDoManageReminders(patientContext: PatientContext?): ComponentAccessResult {
        val org = patientContext?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val hasAccessForCore: ComponentAccessResult = hasAccessForToDo(patientContext)
        if (hasAccessForCore != ComponentAccessResult.ACCESS_ALLOWED) {
            return hasAccessForCore
        }
        // Any one of these three features is enough.
        val isSecuritySettingAvailable =
            (org.isFeatureAvailable(SupportedFeature.MO_TO_DO)
                    || org.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)
                    || org.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION))

        return if (!isSecuritySettingAvailable) {
            ComponentAccessResult.MISSING_SERVER_UPDATE
        } else ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun hasAccessForToDoProgress(patientContext: PatientContext?): ComponentAccessResult {
        val org = patientContext?.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val hasAccessForCore: ComponentAccessResult = hasAccessForToDo(patientContext)
        return if (hasAccessForCore != ComponentAccessResult.ACCESS_ALLOWED) {
            hasAccessForCore
        } else if (org.isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SERVER_UPDATE
    }

    /**
     * The change is marked viewed asynchronously; ChangeViewedListener reacts only to success, and
     * failures go to the error listener.
     */
    override fun markChangeAsViewed(
        patientContext: PatientContext, context: Context, changeId: String?,
        changeDAT: String?, isEncrypted: Boolean
    ) {
        val changeViewedListener = ChangeViewedListener(
            context
        )
        val responseErrorAlertListener = ErrorListener()
        ToDoWebServiceFactory.getWebService()
            .markChangeAsViewed(patientContext, changeId, changeDAT, isEncrypted).setCompleteListener(changeViewedListener)
            .setErrorListener(responseErrorAlertListener).run()
    }

    override fun updateTaskStatus(
        patientContext: PatientContext, context: Context, taskID: String?,
        taskInstant: String?, taskStatus: Int, educationStatus: Int
    ) {
        // Without a patient, this returns without making any web service call.
        if (patientContext.patient == null) {
            return
        }
        val responseErrorAlertListener = ContextErrorListener(context)
        val responseCompleteListener = CompleteListener()
        ToDoWebServiceFactory.getWebService()
            .updateTaskStatus(
                patientContext, taskID, taskInstant, taskStatus, educationStatus
            ).setCompleteListener(responseCompleteListener).setErrorListener(responseErrorAlertListener).run()
    }

    /**
     * Both features are required; a null context or organization gives false.
     */
    private fun isToDoEnabled(patientContext: PatientContext?): Boolean {
        val org = patientContext?.organization
        return org != null && org.isFeatureAvailable(SupportedFeature.MO_TO_DO)
                && org.isFeatureAvailable(SupportedFeature.HOME_PAGE)
    }

    /**
     * Query parameters are picked by the first matching case: overdue, then suggested, then a deep
     * link, then a view. Example: showOverdueTasks=true together with a deepLinkTaskID yields only
     * view=tasks and overdue=true. srcActivity is added on its own, for any source other than
     * OTHER.
     */
    private fun buildWebFragment(
        patientContext: PatientContext,
        callingContext: Context,
        showOverdueTasks: Boolean = false,
        deepLinkTaskID: String? = null,
        deepLinkTaskInst: String? = null,
        viewToPreauthenticate: String? = null,
        showSuggestedTasks: Boolean = false,
        hideCloseButton: Boolean = false,
        sourceActivity: IToDoComponentAPI.ToDoSourceActivity = IToDoComponentAPI.ToDoSourceActivity.OTHER
    ): MyChartWebViewFragment {
        val manager = ToDoWebViewFragmentManager(patientContext)
        val extraQS = ArrayList<Parameter>()
        if (showOverdueTasks) {
            extraQS.add(Parameter("view", "tasks"))
            extraQS.add(Parameter("overdue", "true"))
        } else if (showSuggestedTasks) {
            extraQS.add(Parameter("suggestedTasks", "1"))
        } else if (!StringUtils.isNullOrEmpty(deepLinkTaskID) && !StringUtils.isNullOrEmpty(deepLinkTaskInst)) {
            extraQS.add(Parameter("taskId", deepLinkTaskID))
            extraQS.add(Parameter("taskInstant", deepLinkTaskInst))
        } else if (!StringUtils.isNullOrEmpty(viewToPreauthenticate)) {
            extraQS.add(Parameter("view", viewToPreauthenticate))
        }
        if (sourceActivity != IToDoComponentAPI.ToDoSourceActivity.OTHER) {
            // The value is the enum's toString() result.
            extraQS.add(Parameter("srcActivity", sourceActivity.toString()))
        }
        val myChartWebArgs = MyChartWebArgs(
            patientContext, patientContext, "todo", extraQS, PEOrganizationInfo()
        )
        val todoFragment = MyChartWebViewFragment.newInstance(
            myChartWebArgs, manager, ToDoUtilities.getToDoTitle(
                callingContext
            ), if (hideCloseButton) MyChartWebViewFragment.ButtonStyle.NONE else MyChartWebViewFragment.ButtonStyle.CLOSE, true
        )
        // Adds the patient context to the arguments newInstance created, or to a new bundle if
        // none exist, and sets the result back on the fragment.
        val fragment: Bundle = todoFragment.arguments ?: Bundle()
        fragment.putParcelable("ToDo_PatientContext", patientContext)
        todoFragment.arguments = fragment
        return todoFragment
    }

}
