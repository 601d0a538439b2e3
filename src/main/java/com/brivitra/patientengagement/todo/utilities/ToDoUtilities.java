/*
 * Answers the to-do's access questions from two sources: security point strings held by the
 * patient, checked through has, and features of the organization, checked through hasFeature. Each
 * public check is a single point, an either-or of two points, or a point combined with a feature.
 * A null context, patient or organization makes the matching part false rather than throwing. The
 * class also holds the shared title string, the long load-error toast and the call that tells the
 * home page its feed is out of date.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.R;

/**
 * What the patient may see and change in the to-do (the patient's security points and the
 * organization's features), and the to-do's shared messages.
 */
public final class ToDoUtilities {

    /** The to-do itself (for organizations with the home page). */
    static final String SECURITY_TODO = "TODO";
    /** The to-do as the patient's own tasks. */
    static final String SECURITY_TASKS = "TODO_TASKS";
    /** The to-do of organizations without the home page (the older item list). */
    static final String SECURITY_TODO_LIST = "TODO_LIST";
    /**
     * Security points for the individual item kinds and for reminders, each matched by name
     * against the patient's points.
     */
    static final String SECURITY_APPOINTMENTS = "TODO_APPOINTMENTS";
    static final String SECURITY_HEALTH_ADVISORIES = "TODO_HEALTH_ADVISORIES";
    static final String SECURITY_UPCOMING_ORDERS = "TODO_UPCOMING_ORDERS";
    static final String SECURITY_QUESTIONNAIRES = "TODO_QUESTIONNAIRES";
    static final String SECURITY_REMINDERS = "TODO_REMINDERS";
    static final String SECURITY_EDIT_REMINDERS = "TODO_EDIT_REMINDERS";

    private ToDoUtilities() {
    }

    /**
     * Null-checked at each step, so a missing context or patient gives false instead of an
     * exception.
     */
    private static boolean has(@Nullable PatientContext patientContext, String securityPoint) {
        return patientContext != null && patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint(securityPoint);
    }

    private static boolean hasFeature(@Nullable PatientContext patientContext, SupportedFeature feature) {
        // Same null handling as has, but for the organization and its features.
        return patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(feature);
    }

    public static boolean hasToDoSecurity(PatientContext patientContext) {
        return has(patientContext, SECURITY_TODO);
    }

    public static boolean hasToDoAlternateSecurity(PatientContext patientContext) {
        return has(patientContext, SECURITY_TASKS);
    }

    public static boolean hasNonHomePageToDoSecurity(PatientContext patientContext) {
        return has(patientContext, SECURITY_TODO_LIST);
    }

    public static boolean hasNonHomePageAlternateSecurity(PatientContext patientContext) {
        // True with either the appointments point or the health advisories point; upcoming orders
        // are checked on their own by hasNonHomePageExtraSecurity.
        return has(patientContext, SECURITY_APPOINTMENTS) || has(patientContext, SECURITY_HEALTH_ADVISORIES);
    }

    public static boolean hasNonHomePageExtraSecurity(PatientContext patientContext) {
        return has(patientContext, SECURITY_UPCOMING_ORDERS);
    }

    public static boolean isTasksEnabled(@Nullable PatientContext patientContext) {
        // Needs both the patient's tasks point and the organization's TO_DO feature; either one
        // alone gives false.
        return has(patientContext, SECURITY_TASKS) && hasFeature(patientContext, SupportedFeature.TO_DO);
    }

    public static boolean hasTaskAccess(PatientContext patientContext) {
        // Checks the same point as hasToDoSecurity.
        return has(patientContext, SECURITY_TODO);
    }

    /** Questionnaire series that stay on the list (persistent tasks). */
    public static boolean isPersistentTasksEnabled(@Nullable PatientContext patientContext) {
        return has(patientContext, SECURITY_QUESTIONNAIRES);
    }

    public static boolean isAppointmentsEnabled(PatientContext patientContext) {
        return has(patientContext, SECURITY_APPOINTMENTS);
    }

    public static boolean isHealthAdvisoriesEnabled(PatientContext patientContext) {
        return has(patientContext, SECURITY_HEALTH_ADVISORIES);
    }

    public static boolean isUpcomingOrdersEnabled(PatientContext patientContext) {
        return has(patientContext, SECURITY_UPCOMING_ORDERS);
    }

    public static boolean hasNotificationAccess(@Nullable PatientContext patientContext) {
        return has(patientContext, SECURITY_REMINDERS);
    }

    public static boolean canEditNotifications(@Nullable PatientContext patientContext) {
        return has(patientContext, SECURITY_EDIT_REMINDERS);
    }

    public static boolean canEditAlertWhenTimeZoneDiffers(@Nullable PatientContext patientContext) {
        // Unlike canEditNotifications, this also needs the organization's notification-settings
        // feature.
        return has(patientContext, SECURITY_EDIT_REMINDERS) && hasFeature(patientContext, SupportedFeature.MYC3_NOTIFICATION_SETTINGS);
    }

    public static String getToDoTitle(Context context) {
        return context.getString(R.string.wp_todo_title);
    }

    public static void showLoadError(@Nullable Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            Toast.makeText(activity, R.string.wp_todo_load_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A change was marked as viewed: the home page's feed (which counts them) is out of date.
     */
    public static void onChangeViewed(Context context) {
        // The home page component may not be registered, and then nothing is notified.
        IHomePageComponentAPI homePage = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePage != null) {
            homePage.notifyFeedInvalidated(context);
        }
    }
}
