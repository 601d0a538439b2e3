package epic.mychart.android.library.clinical;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.CareTeamResponse;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class whose purpose is to allow interaction with the server for gathering goals and care team
 * information
 */
public final class GoalService {

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private GoalService() {
    }

    /**
     * This interface is a listener that will call with information from the server after trying to
     * get goals
     */
    public interface GoalsListener {
        /**
         * Called when Goals were retrieved from the server successfully
         *
         * @param goals                 List of Goals retrieved from the server
         * @param areNotesEnabled       Boolean indicating whether sharing notes with providers is
         *                              enabled
         */
        void onGetGoals(List<Goal> goals, boolean areNotesEnabled);

        /**
         * Called when attempt to retrieve Goals from the server fails
         */
        void onNotGetGoals();
    }

    /**
     * This interface is a listener that will call with information from the server after trying to
     * get the care team
     */
    public interface CareTeamListener {
        /**
         * Called when Care Team Members information was retrieved from the server successfully
         *
         * @param careTeamMembers       List of CareTeamMembers retrieved from the server
         * @param statusMessages        Status messages returned with the care team
         */
        void onGetCareTeam(List<Provider> careTeamMembers, List<String> statusMessages);

        /**
         * Called when attempt to retrieve CareTeamMembers from the server fails
         */
        void onNotGetCareTeam();
    }

    /**
     * Return whether the user has permission to view the provider widget list
     * @return      Boolean indicating whether the user can view the provider widget list
     */
    public static boolean canViewProviderWidgetList() {
        // Checks the session's current user. The overload taking an IWPPatient checks the given
        // patient through MyChartPerson instead.
        return MyChartUser.hasSecurityPoint("PROVIDERWIDGETLIST", MyChartSession.getCurrentUser());
    }

    /**
     * Return whether the clinical information service is enabled
     * @return      Boolean indicating whether the clinical information service is enabled
     */
    public static boolean isClinicalInfoAvailable() {
        return MyChartSession.isServiceAvailable(EpicServicesAvailable2016.CLINICAL_INFO);
    }

    /**
     * Return whether the user has permission to view and review goals
     * @return      Boolean indicating whether the user can view and review goals information
     */
    public static boolean canReviewGoals() {
        return MyChartUser.hasSecurityPoint("GOALSREVIEW", MyChartSession.getCurrentUser());
    }

    /**
     * Return whether the user has permission to view the provider widget list
     * @param user      Patient (proxy) to be checked for security point
     * @return          Boolean indicating whether the user can view the provider widget list
     */
    public static boolean canViewProviderWidgetList(IWPPatient user) {
        return MyChartPerson.hasSecurityPoint("PROVIDERWIDGETLIST", user);
    }

    /**
     * Return whether the user has permission to view and review goals
     * @param user      Patient (proxy) to be checked for security point
     * @return          Boolean indicating whether the user can view and review goals information
     */
    public static boolean canReviewGoals(IWPPatient user) {
        return MyChartPerson.hasSecurityPoint("GOALSREVIEW", user);
    }

    /**
     * Get a patient's goals from the server
     *
     * @param selectedProviderID    Identifier sent as the ConditionID of the goals request
     * @param listener              Listener that will be called with the goals response
     */
    public static void getGoals(String selectedProviderID, final GoalsListener listener) {
        // Uses the session's current user id. The overload below sends the request for any given
        // user id.
        getGoals(MyChartSession.getCurrentUserId(), selectedProviderID, listener);
    }

    /**
     * Get a patient's goals from the server
     *
     * @param userId                Identifier of the user for which goals are being requested
     * @param selectedProviderID    Identifier sent as the ConditionID of the goals request
     * @param listener              Listener that will be called with the goals response
     */
    public static void getGoals(int userId, String selectedProviderID, final GoalsListener listener) {
        // No response class is set for this task, so the completed response is cast to the raw XML
        // String.
        CustomAsyncTask asyncTask = new CustomAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                handleGoalsResponse((String) response);
            }

            @Override
            public void onTaskFailed(ErrorInfo errorInfo) {
                // A null listener is allowed: the request is still sent and the results are
                // dropped. Failures that the ErrorInfo reports as already handled are not passed
                // on.
                if (listener != null && !errorInfo.wasHandled()) {
                    listener.onNotGetGoals();
                }
            }

            public void handleGoalsResponse(String xml) {
                if (listener != null) {
                    // The response's Goal elements become Goal objects. IsSharingNotesEnabled is
                    // read with Boolean.parseBoolean, so a missing property or any text other than
                    // "true" in any case gives false.
                    ObjectListResult objectListResult = XmlParserUtils.parseObjectListFromXml(xml, "Goal", Goal.class);
                    ArrayList<Goal> goals = objectListResult.getObjects();
                    boolean isSharingNotesEnabled = Boolean.parseBoolean((String) objectListResult.getProperties().get("IsSharingNotesEnabled"));
                    listener.onGetGoals(goals, isSharingNotesEnabled);
                }
            }
        });
        // This is the same namespace buildGoalsRequest writes the request in.
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        asyncTask.setAuthenticationRequired(true);

        //Build url and request for goals
        try {
            // An IOException while building or sending is reported through onNotGetGoals on the
            // calling thread, not through onTaskFailed.
            asyncTask.sendRequest("ClinicalInfo/GetGoals", buildGoalsRequest(selectedProviderID), userId);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onNotGetGoals();
            }
        }
    }

    /**
     * Get a patient's care team from the server
     *
     * @param listener              Listener that will be called with the care team response
     */
    public static void getCareTeam(final CareTeamListener listener) {
        getCareTeam(MyChartSession.getCurrentUserId(), listener);
    }

    /**
     * Get a patient's care team from the server
     *
     * @param userId                Identifier of the user for which care team is being requested
     * @param listener              Listener that will be called with the care team response
     */
    public static void getCareTeam(int userId, final CareTeamListener listener) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                // The cast relies on setResponseClass(CareTeamResponse.class) below.
                handleCareTeamResponse((CareTeamResponse) response);
            }

            @Override
            public void onTaskFailed(ErrorInfo errorInfo) {
                if (listener != null && !errorInfo.wasHandled()) {
                    listener.onNotGetCareTeam();
                }
            }

            public void handleCareTeamResponse(CareTeamResponse careTeamResponse) {
                if (listener != null) {
                    ObjectListResult objectListResult = XmlParserUtils.parseObjectListFromXml(careTeamResponse.getProvidersXml(), "Provider",
                            Provider.class);
                    ArrayList<Provider> careTeamMembers = objectListResult.getObjects();
                    // Providers are parsed from the response's XML, and the status messages are
                    // passed through as received.
                    listener.onGetCareTeam(careTeamMembers, careTeamResponse.getStatusMessages());
                }
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        asyncTask.setAuthenticationRequired(true);

        try {
            asyncTask.setResponseClass(CareTeamResponse.class);

            //Build url and request for care team
            final boolean isUNBFeatureEnabled =  MyChartSession.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
            asyncTask.sendRequest("ClinicalInfo/GetProviders", buildProvidersRequest(isUNBFeatureEnabled), userId);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onNotGetCareTeam();
            }
        }
    }

    /**
     * Builds request string for goals listener request
     *
     * @param selectedProviderID    Identifier sent as the ConditionID of the goals request
     * @return                      Goal listener request XML in String
     * @throws IOException          If the request could not be written
     */
    private static String buildGoalsRequest(String selectedProviderID) throws IOException {
        // Produces a GetGoalsRequest holding one ConditionID element with the value as given.
        XmlRequestBuilder xmlSerializer = new XmlRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetGoalsRequest");
        xmlSerializer.writeElement("ConditionID", selectedProviderID);
        xmlSerializer.endTag("GetGoalsRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    /**
     * Builds request string for providers
     *
     * @return                      Providers request XML in String
     * @throws IOException          If the request could not be written
     */
    private static String buildProvidersRequest(boolean showExternal) throws IOException {
        XmlRequestBuilder xmlSerializer = new XmlRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetProvidersRequest");
        // Sources and Actions are sent as empty elements, and isPrimaryStandalone is always false.
        // Only showExternal varies.
        xmlSerializer.writeElement("Sources", "");
        xmlSerializer.writeElement("Actions", "");
        xmlSerializer.writeElement("showExternal", Boolean.toString(showExternal));
        xmlSerializer.writeElement("isPrimaryStandalone", Boolean.toString(false));
        xmlSerializer.endTag("GetProvidersRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }
}
