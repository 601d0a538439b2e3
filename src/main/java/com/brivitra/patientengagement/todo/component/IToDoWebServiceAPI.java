/*
 * Declares the to-do web calls. Each takes the patient context, which picks the server, patient
 * and credentials, and returns an IWebService that is built but not yet sent. Reads return typed
 * responses, while changes return a SingleWebServiceResponse, the type CompleteListener checks for
 * success.
 */
package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

/**
 * The to-do's services on the patient's Interconnect server.
 */
public interface IToDoWebServiceAPI {
    /** The items of the given kinds ({@code ToDoItemType} numbers). */
    IWebService<GetToDoServiceResponse> getToDoItems(PatientContext patientContext, List<String> itemTypes);

    IWebService<GetPersistentTasksServiceResponse> getPersistentTasks(PatientContext patientContext);

    /** The latest changes: up to the given number of groups, with up to the given number each. */
    IWebService<GetToDoChangesServiceResponse> getToDoChanges(PatientContext patientContext, int groupCount, int changesPerGroup);

    /**
     * Reports in one call what happened to several task instances, such as their being viewed.
     */
    IWebService<SingleWebServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceLogInfo> instances);

    /**
     * taskId and taskInstant together pick one occurrence, the same pair that TaskInstance
     * equality compares.
     */
    IWebService<SingleWebServiceResponse> updateTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int taskStatus, int educationStatus);

    IWebService<SingleWebServiceResponse> markChangeAsViewed(PatientContext patientContext, String changeId, String changeDAT, boolean isEncrypted);

    IWebService<GetPersonalizedGroupsServiceResponse> getPersonalizedGroups(PatientContext patientContext);

    /** The time is seconds after midnight, GMT. */
    IWebService<SingleWebServiceResponse> updateGroupReminderTime(PatientContext patientContext, String groupId, String time);

    /**
     * Sets whether the patient is alerted when the device's time zone differs from the reminder
     * time zone, the flag held in TimeZoneSetting.
     */
    IWebService<SingleWebServiceResponse> updateAlertSetting(PatientContext patientContext, boolean alertWhenTimeZoneDiffers);

    IWebService<SingleWebServiceResponse> updateNotificationTimeZone(PatientContext patientContext, String timeZoneId);
}
