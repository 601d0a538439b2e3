/*
 * Builds the to-do web calls. One implementation of IToDoWebServiceAPI is shared by all three
 * accessors, and each of its methods asks create for a configured WebService, adds the call's
 * parameters by name and returns it unsent. create works out the server URL, the patient index in
 * the path, the authorization token and the session headers from the patient context, falling back
 * to app-wide values where the context lacks them. It also sets JSON processing for both request
 * and response. Calls that read are marked background, while calls that change a task, a change
 * record or a setting are not.
 */
package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

/**
 * Builds the to-do's web service calls ({@code _2019/{patient index}/ToDo/...} on the patient's
 * Interconnect server), with the session's headers.
 */
public final class ToDoWebServiceFactory {

    /**
     * The implementation keeps no fields, so one shared instance is handed to every caller.
     */
    private static final IToDoWebServiceAPI API = new ToDoWebServiceAPI();

    private ToDoWebServiceFactory() {
    }

    /**
     * The three getters return the same instance, so any of them may be used.
     */
    public static IToDoWebServiceAPI getWebService() {
        return API;
    }

    public static IToDoWebServiceAPI getInstance() {
        return API;
    }

    public static IToDoWebServiceAPI getWebServiceApi() {
        return API;
    }

    private static final class ToDoWebServiceAPI implements IToDoWebServiceAPI {

        @Override
        public IWebService<GetToDoServiceResponse> getToDoItems(PatientContext patientContext, List<String> itemTypes) {
            // Passing true marks the read as a background call, which per create does not count as
            // user activity.
            WebService<GetToDoServiceResponse> webService = create(patientContext, "GetToDoItems", GetToDoServiceResponse.class, true);
            // The whole list is added under the single name ItemTypes.
            webService.addParameter("ItemTypes", itemTypes);
            return webService;
        }

        @Override
        public IWebService<GetPersistentTasksServiceResponse> getPersistentTasks(PatientContext patientContext) {
            // Takes no parameters beyond what the patient context puts in the URL and headers.
            return create(patientContext, "GetPersistentTasks", GetPersistentTasksServiceResponse.class, true);
        }

        @Override
        public IWebService<GetToDoChangesServiceResponse> getToDoChanges(PatientContext patientContext, int groupCount, int changesPerGroup) {
            WebService<GetToDoChangesServiceResponse> webService = create(patientContext, "GetToDoChanges", GetToDoChangesServiceResponse.class, true);
            // GroupCount bounds how many groups come back and ChangesPerGroup how many changes
            // each group holds. For example, 3 and 5 allow at most 15 changes.
            webService.addParameter("GroupCount", groupCount);
            webService.addParameter("ChangesPerGroup", changesPerGroup);
            return webService;
        }

        @Override
        public IWebService<SingleWebServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceLogInfo> instances) {
            // Unlike the other writes, logging passes true, so it is a background call.
            WebService<SingleWebServiceResponse> webService = create(patientContext, "LogTaskInstances", SingleWebServiceResponse.class, true);
            webService.addParameter("Instances", instances);
            return webService;
        }

        @Override
        public IWebService<SingleWebServiceResponse> updateTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int taskStatus, int educationStatus) {
            // Writes pass false, so each one counts as user activity.
            WebService<SingleWebServiceResponse> webService = create(patientContext, "UpdateTaskStatus", SingleWebServiceResponse.class, false);
            webService.addParameter("TaskId", taskId);
            webService.addParameter("TaskInstant", taskInstant);
            webService.addParameter("Status", taskStatus);
            webService.addParameter("EducationStatus", educationStatus);
            return webService;
        }

        @Override
        public IWebService<SingleWebServiceResponse> markChangeAsViewed(PatientContext patientContext, String changeId, String changeDAT, boolean isEncrypted) {
            WebService<SingleWebServiceResponse> webService = create(patientContext, "MarkChangeAsViewed", SingleWebServiceResponse.class, false);
            webService.addParameter("ChangeId", changeId);
            webService.addParameter("ChangeDAT", changeDAT);
            webService.addParameter("IsEncrypted", isEncrypted);
            return webService;
        }

        @Override
        public IWebService<GetPersonalizedGroupsServiceResponse> getPersonalizedGroups(PatientContext patientContext) {
            return create(patientContext, "GetPersonalizedGroups", GetPersonalizedGroupsServiceResponse.class, true);
        }

        @Override
        public IWebService<SingleWebServiceResponse> updateGroupReminderTime(PatientContext patientContext, String groupId, String time) {
            WebService<SingleWebServiceResponse> webService = create(patientContext, "UpdateGroupReminderTime", SingleWebServiceResponse.class, false);
            webService.addParameter("GroupId", groupId);
            // Time is sent as the string given, seconds after midnight GMT per the interface. For
            // example, "28800" means 08:00 GMT (8 × 3600).
            webService.addParameter("Time", time);
            return webService;
        }

        @Override
        public IWebService<SingleWebServiceResponse> updateAlertSetting(PatientContext patientContext, boolean alertWhenTimeZoneDiffers) {
            WebService<SingleWebServiceResponse> webService = create(patientContext, "UpdateAlertSetting", SingleWebServiceResponse.class, false);
            webService.addParameter("AlertWhenTimeZoneDiffers", alertWhenTimeZoneDiffers);
            return webService;
        }

        @Override
        public IWebService<SingleWebServiceResponse> updateNotificationTimeZone(PatientContext patientContext, String timeZoneId) {
            WebService<SingleWebServiceResponse> webService = create(patientContext, "UpdateNotificationTimeZone", SingleWebServiceResponse.class, false);
            webService.addParameter("TimeZoneId", timeZoneId);
            return webService;
        }
    }

    /**
     * A call of the named service for the patient; a background call does not count as user
     * activity.
     */
    private static <T> WebService<T> create(PatientContext patientContext, String service, Class<T> responseClass, boolean background) {
        WebService<T> webService = new WebService<>(background);
        // The user's own Interconnect URL is used when the context has a user. Otherwise, or when
        // that URL is null or blank, the app-wide Interconnect URL from UrlProvider applies.
        String instanceUrl = patientContext != null && patientContext.getUser() != null
                ? patientContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(instanceUrl)) {
            instanceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        String patientIndex = patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex
                ? "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() : "-1";
        // instanceUrl is concatenated directly, so it has to end with a slash for the path to
        // form.
        webService.setUrl(instanceUrl + "_2019/" + patientIndex + "/ToDo/" + service);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // The token type starts as the legacy ticket and switches to OAuth2 only when the
        // application component's session ticket prefix differs from the legacy one. Whenever that
        // component is present, its prefix is the one used in the header.
        TokenType tokenType = TokenType.MyChartLegacyTicket;
        String prefix = tokenType.getAuthHeaderPrefix();
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (app != null) {
            prefix = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!prefix.equals(TokenType.MyChartLegacyTicket.getAuthHeaderPrefix())) {
                tokenType = TokenType.OAuth2;
            }
        }
        // The authorization, locale and device headers need a user, so without one the call
        // carries none of them.
        if (patientContext != null && patientContext.getUser() != null) {
            webService.setAuthorization(prefix + patientContext.getUser().getToken(tokenType));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
        }
        // The website name header depends only on the organization being present, not on the user.
        if (patientContext != null && patientContext.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
        }
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response is parsed as JSON into responseClass, the type each API method declares.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, patientContext));
        return webService;
    }
}
