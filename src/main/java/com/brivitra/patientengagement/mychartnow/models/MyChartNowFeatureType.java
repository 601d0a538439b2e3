/*
 * Maps each bedside feature to the strings that identify it and to the behaviour behind it: which
 * fragment to open, whether the current encounter or patient may use it, which icons and display
 * name to show, and how it is presented. Each constant's SerializedName string is both its Gson
 * form and the descriptor that enumFromActivity matches against. Nearly every override follows one
 * pattern: fetch the feature's component API from the shared ComponentAPIProvider on each call,
 * return null or false if that component is not registered, and otherwise delegate. Constants fall
 * back to the base methods for anything they do not override, and those defaults are no fragment,
 * no access, the missing icon and NEW_WORKFLOW navigation.
 */
package com.brivitra.patientengagement.mychartnow.models;

import static com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment.ButtonStyle.CLOSE;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Constants use constant-specific class bodies, so each override applies to one feature only. The
 * SerializedName values matter twice: Gson reads and writes the constants by those strings, and
 * getFeatureActivityDescriptor reads the same annotation by reflection to resolve descriptors.
 * Renaming a constant keeps both working as long as the annotation stays, because the lookup goes
 * through type.name().
 */
public enum MyChartNowFeatureType {
    @SerializedName("WB_PROBLEMS")
    Problems {
        // Prioritized the ED problem list if ED

        /**
         * Prioritized the Emergency Context version of problem list if patient is currently in the emergency room
         * @param patientContext the {@link PatientContext} for the patient being presented
         * @param encounterContext the {@link EncounterContext} being used, if any
         * @param activity The activity from which the method is called
         * @param activityDescriptor the activity descriptor from the Work Flow Engine
         * @return the proper problem list fragment based off of Hospital / out patient context
         */
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            // The provider returns null when the ProblemList component is not available, and in
            // that case no fragment is opened.
            final IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if(problemListAPI == null){
                return null;
            }
            // Checked before the context id is read on the next line, so a patient context with no
            // patient yields no fragment rather than a NullPointerException.
            if(patientContext.getPatient() == null){
                return null;
            }
            // Objects.equals keeps a null context id safe. Only the exact string "2" selects the
            // ED fragment; null, any other id or "2" with spaces all fall through to the parent
            // fragment.
            if(Objects.equals(patientContext.getPatient().getNowContextId(), "2")){
                return problemListAPI.getEDProblemListFragment(encounterContext, activityDescriptor);
            }
            return problemListAPI.getProblemListParentFragment(encounterContext, activityDescriptor);
        }


        /**
         * Checks whether the encounter specific problem list is accessible
         *
         * @param encounterContext the {@link EncounterContext} for the bed being inspected
         * @return true if the nested problem list fragment should be displayed
         */
        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if(problemListAPI == null){
                return false;
            }
            // Access counts only as the exact ACCESS_ALLOWED result; any other
            // ComponentAccessResult, including one passed for a null encounter, makes this false.
            return problemListAPI.hasAccessForEncounterSpecificProblemList(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        /**
         * Checks to see if outpatient problems are available
         *
         * @param patientContext the {@link PatientContext} for the patient being inspected
         * @return true if outpatient problems are available
         */
        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            final IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if(problemListAPI == null){
                return false;
            }
            // Patient-level access asks a different API question (outpatient problem list) than
            // the encounter-level check above, so the two results can differ for the same person.
            return problemListAPI.hasAccessForOutpatientProblemList(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        /**
         * Marks this activity as a '+' button only
         */
        @Override
        public boolean isButtonPlus(){
            // Problems is the only constant that overrides this to return true.
            return true;
        }
    },
    @SerializedName("WB_MEDICATIONS")
    Medications {
        /**
         * @return the resource id of the medications icon
         */
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_medications; }

        /**
         * @return the resource id of the classic medications icon
         */

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_medications_classic; }

        // Always opens the encounter-specific medications fragment; the patient context is
        // accepted but not used here.
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IMedicationsComponentAPI medsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if(medsAPI == null){
                return null;
            }
            return medsAPI.getEncounterSpecificMedicationsParentFragment(encounterContext, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IMedicationsComponentAPI medsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if(medsAPI == null){
                return false;
            }
            // The encounter check needs only the Medications component, while the patient check
            // below also needs the MedicationsBridging component.
            return medsAPI.hasAccessForEncounterSpecificMedications(encounterContext)
                    == ComponentAccessResult.ACCESS_ALLOWED;

        }


        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            // The bridging component is consulted first. If it is missing, or if it asks to
            // disable outpatient medications, access is denied before the Medications component is
            // even fetched.
            final IMedicationsBridgingComponentAPI medBridgingApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            if(medBridgingApi == null){
                return false;
            }
            if(medBridgingApi.shouldDisableOutpatientMeds()){
                return false;
            }
            // Only reached when bridging allows outpatient medications; a missing Medications
            // component still denies access.
            final IMedicationsComponentAPI medicationsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if(medicationsAPI == null){
                return false;
            }
            // Example: bridging present and not disabling, Medications present and returning
            // ACCESS_ALLOWED gives true; the same case with shouldDisableOutpatientMeds() true
            // gives false.
            return medicationsAPI.hasAccessForOutpatientMedications(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }


    },
    /**
     * Schedule has no hasSecurityForPatient override, so it reports no patient-level access, and
     * it keeps the missing icons.
     */
    @SerializedName("WB_SCHEDULE")
    Schedule {
        // Return the happening soon timeline widget
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            IHappeningSoonComponentAPI happeningSoonAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if(happeningSoonAPI == null){
                return null;
            }
            // Only the encounter context is passed; the activity descriptor and the Context are
            // not forwarded for this feature.
            return happeningSoonAPI.getHappeningSoonTimelineWidgetteFragment(encounterContext);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IHappeningSoonComponentAPI happeningSoonApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if(happeningSoonApi == null){
                return false;
            }
            return happeningSoonApi.hasAccessForHappeningSoon(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        /**
         * Checks to see if schedule is a widget
         *
         * @return true as schedule is shown as a widget
         */
        @Override
        public boolean isWidget(){
            // Schedule, CareTeam and WorkflowStep are the constants that report themselves as
            // widgets.
            return true;
        }

    }, @SerializedName("WB_CARETEAM")
    CareTeam {
        // Return the treatment team widget
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if(careTeamAPI == null){
                return null;
            }
            // The launched fragment is the treatment team view, driven by the encounter, not the
            // patient context.
            return careTeamAPI.getTreatmentTeamFragment(encounterContext, activityDescriptor);
        }
        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            // Short-circuit order means the API is only queried once it is known to be non-null.
            return careTeamAPI != null && careTeamAPI.hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            final ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            // The patient-level check asks hasAccessForCareTeam, a different call from the
            // treatment-team check used for encounters.
            return careTeamAPI != null && careTeamAPI.hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget(){
            return true;
        }

    }, @SerializedName("WB_RESULTS")
    Results {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_testresults; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_testresults_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment( @NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if(testResultsAPI == null){
                return null;
            }
            // The trailing false is passed through to the TestResults component unchanged; the
            // same flag appears in the Education and Consents launches.
            return testResultsAPI.getInpatientTestResultsFragment(encounterContext, activityDescriptor, false);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if(testResultsAPI == null){
                return false;
            }
            return testResultsAPI.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            final ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if(testResultsAPI == null){
                return false;
            }
            return testResultsAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes(){
            // Both new-lab alert types count for the patient-wide badge. Arrays.asList builds a
            // new fixed-size list on each call, so callers cannot add to or remove from it.
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes(){
            // Only the inpatient lab alert applies within an encounter. The singleton list cannot
            // be modified.
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

    }, @SerializedName("WB_EDUCATION")
    Education {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_education; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_education_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IEducationComponentAPI educationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if(educationAPI == null){
                return null;
            }
            // Opens the inpatient education titles list for the encounter; the patient context is
            // not used.
            return educationAPI.getInpatientEducationTitlesFragment(encounterContext, activityDescriptor, false);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IEducationComponentAPI educationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if(educationAPI == null){
                return false;
            }
            // Encounter access uses the inpatient education check, while the patient check below
            // uses the outpatient one.
            return educationAPI.hasAccessForInpatientEducation(encounterContext)
                    == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            final IEducationComponentAPI educationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if(educationAPI == null){
                return false;
            }
            return educationAPI.hasAccessForOutpatientEducation(patientContext)
                    == ComponentAccessResult.ACCESS_ALLOWED;
        }


    }, @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_questionnaires; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_questionnaires_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IQuestionnairesComponentAPI questionnairesAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if(questionnairesAPI == null){
                return null;
            }
            // Unlike most constants, this one passes the Context to the component, which may need
            // it to build the fragment.
            return questionnairesAPI.getInpatientQuestionnairesFragment(encounterContext, activity, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IQuestionnairesComponentAPI questionnairesAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // A null encounter returns false here without asking the component, unlike Problems or
            // Medications, which pass a null encounter through to their APIs.
            return questionnairesAPI != null && encounterContext != null && questionnairesAPI.hasAccessForInpatientQuestionnaires(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext){
            final IQuestionnairesComponentAPI questionnairesAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // The same null guard applies on the patient side: a null patient context is denied
            // before any API call.
            return questionnairesAPI != null && patientContext != null && questionnairesAPI.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    }, @SerializedName("WB_CONTINUINGCARE") ContinuingCare {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_continuingcare; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_continuingcare_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IContinuingCareComponentAPI continuingCareAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            if(continuingCareAPI == null){
                return null;
            }
            // The ContinuingCare component gets the encounter, the Context and the descriptor.
            return continuingCareAPI.getContinuingCareFragment(encounterContext, activity, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IContinuingCareComponentAPI continuingCareAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            // ContinuingCare does not override hasSecurityForPatient, so it is only ever available
            // at encounter level.
            return continuingCareAPI != null && encounterContext != null && continuingCareAPI.hasAccessForContinuingCare(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    },  @SerializedName("WB_MESSAGES") Messages {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_messages; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_messages_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if(messagingAPI == null){
                return null;
            }
            // Opens the inpatient message list; Messages, like ContinuingCare and Requests, has no
            // patient-level access.
            return messagingAPI.getInpatientMessageListFragment(encounterContext, activity, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // A missing component or a null encounter both give false before any access check
            // runs.
            return messagingAPI != null && encounterContext != null && messagingAPI.hasAccessForInpatientMessages(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    },  @SerializedName("WB_CONSENTS") Consents {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_mydocuments; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_mydocuments_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if(myDocumentsAPI == null){
                return null;
            }
            // Consents launches through the MyDocuments component with the same trailing false
            // flag that Results and Education pass.
            return myDocumentsAPI.getInpatientMyDocumentsFragment(encounterContext, activity, activityDescriptor, false);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            // Both checks call hasAccessForMyDocuments; which overload runs depends on whether an
            // EncounterContext or a PatientContext is passed.
            return myDocumentsAPI != null && encounterContext != null && myDocumentsAPI.hasAccessForMyDocuments(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext){
            final IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            // A null patient context is rejected before the component call.
            return myDocumentsAPI != null && patientContext != null && myDocumentsAPI.hasAccessForMyDocuments(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    },  @SerializedName("WB_REQUESTS") Requests {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_requests; }

        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_requests_classic; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IRequestsComponentAPI requestsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            if(requestsAPI == null){
                return null;
            }
            // Forwards the encounter, the Context and the descriptor to the Requests component.
            return requestsAPI.getRequestsFragment(encounterContext, activity, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            final IRequestsComponentAPI requestsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            // Same null-guard pattern as Messages; there is no patient-level override.
            return requestsAPI != null && encounterContext != null && requestsAPI.hasAccessForRequests(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    }, @SerializedName("WB_CUSTOM_FDI") Custom {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_custom_fdi; }

        // Custom has no getLaunchFragment override, so it yields no fragment. It is opened through
        // launchDeepLinkActivity instead.
        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_custom_fdi_classic; }

        // Always available for an encounter
        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            return true;
        }

        // Always available for a patient
        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            return true;
        }

        // Custom is the only constant that overrides this. It hands control to the deep-link
        // component instead of returning a fragment.
        @Override
        public void launchDeepLinkActivity(@NonNull Context activity, @NonNull IPEPerson targetPerson, @NonNull String launchLocationId) {
            // If the deep-link component is not registered, the method does nothing and gives no
            // error.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkAPI != null) {
                // The target person's identifier is passed under the WprId key so the deep link
                // knows which person it is for.
                Map<DeepLinkParam, Serializable> deepLinkParams = new HashMap<>();
                deepLinkParams.put(DeepLinkParam.WprId, targetPerson.getIdentifier());
                Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
                // SwitchPersonContext is the only option set, so the deep link runs for the target
                // person rather than the current one.
                deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
                // The launch location id is passed as the deep-link location, together with the
                // parameter map and the option set built above.
                deepLinkAPI.execute(activity, launchLocationId, deepLinkParams, deepLinkOptions);
            }
        }

    }, @SerializedName("WB_PROXY_ACCESS") ProxyAccess {
        // ProxyAccess overrides only getIcon, so its classic icon is the base missing icon.
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_proxyaccess; }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            final IFriendsAndFamilyComponentAPI friendsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.FriendsAndFamily, IFriendsAndFamilyComponentAPI.class);
            if(friendsAPI == null){
                return null;
            }
            // CLOSE is the button style passed for the web view; Checklist and
            // FriendsAndFamilyUpdates pass the same style.
            return friendsAPI.getFriendsAndFamilyAccessFragment(encounterContext, activityDescriptor, CLOSE);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            final IFriendsAndFamilyComponentAPI friendsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.FriendsAndFamily, IFriendsAndFamilyComponentAPI.class);
            if(friendsAPI == null){
                return false;
            }
            // ProxyAccess has no patient-level override, so it is checked only against the
            // encounter.
            return friendsAPI.hasAccessForFriendsAndFamilyAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    }, @SerializedName("WB_ONBOARDINGVIDEO") OnboardingVideo {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_moviecamera;}

        // The classic icon is set to the missing icon explicitly, which gives the same result as
        // the base default.
        @DrawableRes
        @Override
        public int getClassicIcon(){return R.drawable.wp_now_icon_missing; }

        // OnboardingVideo is the only constant that overrides this; all others use NEW_WORKFLOW.
        @Override
        public NavigationType getNavigationType(){return NavigationType.ALERT;}

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor) {
            // If the MyChartNow component is missing, none of the steps below run and null is
            // returned.
            final IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            EmbeddedVideoFragment onboardingVideoFragment = null;
            if(myChartNowAPI != null){

                // Building this fragment has side effects. When the patient's context id maps to a
                // known NowContextID, the video for that context is marked handled and a view is
                // logged, so every call counts as a viewing.
                if (patientContext.getPatient() != null) {
                    // An unknown or null id gives a null NowContextID, and then both the handled
                    // mark and the view log are skipped. The fragment is still created below.
                    NowContextID specificContext = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
                    if (specificContext != null) {
                        String videoKey = specificContext.getOnboardingVideoKey();
                        VideoResponseViewModel.setVideoHandled(videoKey);
                        VideoResponseViewModel.logVideoView(videoKey);
                    }
                }
                // The URL comes from the component on each call. hasSecurityForEncounter only
                // allows this feature when that URL is not blank.
                onboardingVideoFragment = EmbeddedVideoFragment.getInstance(myChartNowAPI.getMyChartNowOnboardingURL());
                // STYLE_NO_TITLE removes the dialog title. A theme of 0 lets DialogFragment choose
                // its default theme for that style.
                onboardingVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // The badge key is the same string as this constant's SerializedName. Clearing it
                // while building the fragment removes the feature's badge once the video is
                // opened.
                myChartNowAPI.invalidateFeatureBadge(activity, encounterContext, "WB_ONBOARDINGVIDEO");
            }

            return onboardingVideoFragment;
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            final IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowAPI == null) {
                return false;
            }
            // The encounter context is ignored here. Access depends only on whether the component
            // exists and gives an onboarding URL that is not null, empty or whitespace.
            return !StringUtils.isNullOrWhiteSpace(myChartNowAPI.getMyChartNowOnboardingURL());
        }

    }, @SerializedName("WB_AVS") AfterVisitSummary {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_paperstack; }

        // AfterVisitSummary has no case in the base getDefaultName switch, so this override is
        // what supplies its name.
        @Override
        public String getDefaultName(@NonNull Context activity, @Nullable PatientContext patientContext){
            return activity.getString(R.string.wp_now_activity_name_avs);
        }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext,@Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            IVisitsComponentAPI visitsApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if(visitsApi == null){
                return null;
            }
            // The false flag is passed through to getBedsideAfterVisitSummaryFragment unchanged.
            // AfterVisitSummary and Notes both use the Visits component.
            return visitsApi.getBedsideAfterVisitSummaryFragment(encounterContext, false, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            IVisitsComponentAPI visitsApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if(visitsApi == null){
                return false;
            }
            // The AVS check is separate from the visit-notes check in Notes, even though both use
            // the same component.
            return visitsApi.hasAccessForAfterVisitSummary(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    }, @SerializedName("WB_WORKFLOW_STEP") WorkflowStep {
        @Override
        public String getDefaultName(@NonNull Context activity, @Nullable PatientContext patientContext) {
            // Resources.getString returns the same string Context.getString would for this id.
            return activity.getResources().getString(R.string.wp_now_activity_name_workflow_step);
        }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor) {
            IWorkflowStepComponentAPI workflowStepApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);

            if (workflowStepApi == null) {
                return null;
            }

            // Like Schedule, only the encounter context reaches the component; the descriptor is
            // not used.
            return workflowStepApi.getWorkflowStepWidgetteFragment(encounterContext);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            IWorkflowStepComponentAPI workflowStepApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);

            if (workflowStepApi == null) {
                return false;
            }

            // WorkflowStep has no patient-level override, so it is offered only for an encounter.
            return workflowStepApi.hasAccessForWorkflowStep(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget() {
            return true;
        }
    }, @SerializedName("WB_CHECKLIST") Checklist {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_checklist; }

        @Override
        public String getDefaultName(@NonNull Context activity, @Nullable PatientContext patientContext){
            // Checklist also has no case in the base switch, so this override is required for it
            // to have a name.
            return activity.getString(R.string.wp_now_activity_name_checklist);
        }

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext,@Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){
            IChecklistComponentAPI checklistAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
            if(checklistAPI == null){
                return null;
            }
            // Passes the encounter, the descriptor and the CLOSE button style to the Checklist
            // component.
            return checklistAPI.getChecklistFragment(encounterContext, activityDescriptor, CLOSE);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){
            IChecklistComponentAPI checklistAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
            if(checklistAPI == null){
                return false;
            }
            // Any result other than ACCESS_ALLOWED, or a missing component, hides the checklist.
            return checklistAPI.hasAccessForChecklist(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    }, @SerializedName("WB_NOTES")
    Notes {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_notes;}

        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor) {
            IVisitsComponentAPI visitsApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsApi == null) {
                return null;
            }
            // Uses the Visits component, like AfterVisitSummary, but opens the bedside visit notes
            // fragment.
            return visitsApi.getBedsideVisitNotesFragment(encounterContext, activityDescriptor);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            IVisitsComponentAPI visitsApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsApi == null) {
                return false;
            }
            // Notes does not override hasSecurityForPatient, so it has no patient-level access.
            return visitsApi.hasAccessForBedsideVisitNotes(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    }, @SerializedName("WB_UPDATES") FriendsAndFamilyUpdates {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_friends_and_family_updates;}

        /**
         * Returns the nested updates from Friends and Family fragment
         * @param patientContext the {@link PatientContext} for the patient being presented
         * @param encounterContext the {@link EncounterContext} being used, if any
         * @param activity The activity from which the method is called
         * @param activityDescriptor the activity descriptor from the Work Flow Engine
         * @return the appropriate fragment based off the input parameters
         */
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor) {
            IFriendsAndFamilyComponentAPI friendsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.FriendsAndFamily, IFriendsAndFamilyComponentAPI.class);
            if (friendsAPI == null) {
                return null;
            }
            // The updates fragment comes from the same FriendsAndFamily component as ProxyAccess,
            // with the same CLOSE style.
            return friendsAPI.getFriendsAndFamilyUpdatesFragment(encounterContext, activityDescriptor, CLOSE);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            IFriendsAndFamilyComponentAPI friendsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.FriendsAndFamily, IFriendsAndFamilyComponentAPI.class);
            if (friendsAPI == null) {
                return false;
            }
            // The updates check is distinct from ProxyAccess's access check, so the two features
            // can be enabled separately.
            return friendsAPI.hasAccessForFriendsAndFamilyUpdates(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    }, @SerializedName("WB_CARE_COMPANION") ToDo {
        @DrawableRes
        @Override
        public int getIcon(){return R.drawable.wp_now_icon_todo;}

        /**
         * Gets the Care Companion fragment launched from the bedside menu
         * @param patientContext the {@link PatientContext} for the patient being presented
         * @param encounterContext the {@link EncounterContext} being used, if any
         * @param activity The activity from which the method is called
         * @param activityDescriptor the activity descriptor from the Work Flow Engine
         * @return The Care Companion Fragment designed for the Patient to view their to-do list
         */
        @Nullable
        @Override
        public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor) {
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoAPI == null) {
                return null;
            }
            // Unlike every other launch, this passes the patient context rather than the
            // encounter. It always uses two empty strings, two false flags and the BEDSIDE_MENU
            // source.
            return toDoAPI.getToDoFragment(patientContext, activity, "", "", false, false, IToDoComponentAPI.ToDoSourceActivity.BEDSIDE_MENU);
        }

        @Override
        public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext) {
            return hasSecurityForPatient(encounterContext);
        }

        /**
         * Checks for the access specific to the Care Companion API (ToDo Item)
         * @param patientContext the {@link PatientContext} for the patient being presented
         * @return A boolean as to if the advancement is allowed for the given context
         */
        @Override
        public boolean hasSecurityForPatient(@Nullable PatientContext patientContext) {
            IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoAPI == null) {
                return false;
            }
            return toDoAPI.hasAccessForToDo(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    };

    /**
     * The default navigation type is NEW_WORKFLOW
     */
    public NavigationType getNavigationType(){return NavigationType.NEW_WORKFLOW;}

    /**
     * Constants that do not override this show the missing icon. Examples are Problems, Schedule,
     * CareTeam, WorkflowStep and Custom's classic path only if it were removed.
     */
    @DrawableRes
    public int getIcon(){return R.drawable.wp_now_icon_missing; }

    @DrawableRes
    public int getClassicIcon(){return R.drawable.wp_now_icon_missing; }

    /**
     * The display name is chosen in one switch over this. AfterVisitSummary and Checklist override
     * the method and have no case here.
     */
    public String getDefaultName(@NonNull Context activity, @Nullable PatientContext patientContext){
        switch (this) {
            case Problems:
                return activity.getString(R.string.wp_now_activity_name_problems);
            case Medications:
                return activity.getString(R.string.wp_now_activity_name_medications);
            case Schedule:
                return activity.getString(R.string.wp_now_activity_name_schedule);
            case CareTeam:
                // Proxy viewers get a special CareTeam title. A null patient context or a
                // non-proxy context falls to the plain care-team name.
                if (patientContext != null && patientContext.isPatientProxy()) {
                    // The nickname is only used when the patient has a known Now context
                    String nickname;
                    // The nickname is read only when there is a patient whose context id maps to a
                    // NowContextID; an unknown or null id forces the empty nickname.
                    if (patientContext.getPatient() != null
                            && NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                        nickname = patientContext.getPatient().getNickname();
                    } else {
                        nickname = "";
                    }
                    // Example: a proxy viewer, a known context and a nickname that is not blank
                    // gives the proxy title with the nickname as its format argument. A blank or
                    // whitespace nickname gives the no-name proxy title instead.
                    if (!StringUtils.isNullOrWhiteSpace(nickname)) {
                        return activity.getString(R.string.wp_now_activity_name_care_team_proxy, nickname);
                    }
                    return activity.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
                }
                return activity.getString(R.string.wp_now_activity_name_care_team);
            case Results:
                return activity.getString(R.string.wp_now_activity_name_results);
            case Education:
                return activity.getString(R.string.wp_now_activity_name_education);
            case Questionnaires:
                return activity.getString(R.string.wp_now_activity_name_questionnaires);
            case ContinuingCare:
                return activity.getString(R.string.wp_now_activity_name_continuing_care);
            case Messages:
                return activity.getString(R.string.wp_now_activity_name_messages);
            case Consents:
                return activity.getString(R.string.wp_now_activity_name_mydocuments);
            case Requests:
                return activity.getString(R.string.wp_now_activity_name_requests);
            case Custom:
                return activity.getString(R.string.wp_now_activity_name_custom);
            case OnboardingVideo:
                return activity.getString(R.string.wp_now_activity_name_onboarding_video_generic);
            case WorkflowStep:
                return activity.getString(R.string.wp_now_activity_name_workflow_step);
            case ProxyAccess:
                return activity.getString(R.string.wp_now_activity_name_proxy_access);
            case Notes:
                return activity.getString(R.string.wp_now_activity_name_notes);
            case FriendsAndFamilyUpdates:
                return activity.getString(R.string.wp_now_activity_name_friendsandfamilyupdates);
            case ToDo:
                return activity.getString(R.string.wp_now_activity_name_todo);
            // Returns null for any constant without a case and without its own override, so
            // callers must handle a missing name.
            default:
                return null;
        }
    }

    /**
     * The default produces no fragment. Custom relies on this and is launched through
     * launchDeepLinkActivity instead.
     */
    @Nullable
    public Fragment getLaunchFragment(@NonNull  PatientContext patientContext, @Nullable final EncounterContext encounterContext, @NonNull Context activity, @NonNull String activityDescriptor){ return null; }

    /**
     * Access is denied unless a constant overrides this check.
     */
    public boolean hasSecurityForEncounter(@Nullable EncounterContext encounterContext){ return false; }

    /**
     * Constants that do not override this, such as Schedule, Messages, Requests, Notes and
     * WorkflowStep, are never available at patient level.
     */
    public boolean hasSecurityForPatient(@Nullable PatientContext patientContext){ return false; }

    /**
     * Widget status is off by default; only Schedule, CareTeam and WorkflowStep turn it on.
     */
    public boolean isWidget(){ return false; }

    /**
     * Null rather than an empty list means no alert types; only Results overrides this, so callers
     * must check for null.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes(){ return null; }

    /**
     * Null by default as well; Results is the only constant that lists an encounter-specific alert
     * type.
     */
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes(){ return null; }

    /**
     * @return true if the activity represents the action of a "+" button only.
     */
    public boolean isButtonPlus(){return false;}

    /**
     * Launches a specific activity depending on what the workflow item's activity descriptor is. The default implementation does nothing.
     */
    public void launchDeepLinkActivity(@NonNull Context context, @NonNull IPEPerson person, @NonNull String activityDescriptor) {}

    /**
     * Queries for an activity given a string descriptor
     * @param activityDescriptor The string passing back by the execute item which you want to map to an activity
     * @return an Enum Value, or null if no activity matches
     */
    @Nullable
    public static MyChartNowFeatureType enumFromActivity(@Nullable String activityDescriptor)  {
        // Null, empty or whitespace descriptors return null at once, without scanning the
        // constants.
        if(StringUtils.isNullOrWhiteSpace(activityDescriptor)){
            return null;
        }

        // Scans the constants in declaration order and reads each one's annotation by reflection,
        // so the cost grows with the number of constants on every call.
        for (final MyChartNowFeatureType type : MyChartNowFeatureType.values()) {
            final String activity = getFeatureActivityDescriptor(type);
            // The match ignores case, so "wb_results" and "WB_RESULTS" both give Results. A
            // constant without a SerializedName can never match.
            if(activity != null && activity.equalsIgnoreCase(activityDescriptor)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Reads the SerializedName string for a constant, for example Problems gives "WB_PROBLEMS".
     * The type must not be null, because type.name() is called on it.
     */
    public static String getFeatureActivityDescriptor(final MyChartNowFeatureType type) {
        SerializedName serializedName = null;
        try {
            // Enum constants are public static fields named after the constant, so
            // getField(type.name()) finds the field that holds the annotation. Gson's
            // SerializedName is kept at runtime, so getAnnotation can see it.
            serializedName = MyChartNowFeatureType.class.getField(type.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e){
            //do nothing, return null
        }

        // A field with no SerializedName annotation, or a failed field lookup, leaves this null
        // and the method returns null.
        if (serializedName != null) {
            return serializedName.value();
        }

        return null;
    }


}
