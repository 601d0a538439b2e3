/*
 * Static helpers that shape alert lists and build single alerts. The list cleaners change the
 * caller's list in place, and they walk it from the last index down so that a removal never shifts
 * an element that has not been visited yet. AlertCache runs removeDuplicateAppointments on each
 * freshly loaded list, and then runs removeHiddenAlerts when the list is not an alerts feed. The
 * factory methods build alert models from session, server and device state, and they return null
 * or an empty list when there is nothing to show.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.AppointmentAlert;
import epic.mychart.android.library.alerts.models.CountAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.EmptyAlert;
import epic.mychart.android.library.alerts.models.HtmlAlert;
import epic.mychart.android.library.alerts.models.NewFeatureAlert;
import epic.mychart.android.library.alerts.models.PriorityAppointmentAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.community.CommunityOnboardingActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.WebAppCapabilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class providing utilities relating to Alerts.
 */
public final class AlertUtils {
    private AlertUtils() {
    }

    /**
     * Checks an alert list for duplicate appointments, and removes them.
     *
     * @param alertList List of alerts.
     */
    static void removeDuplicateAppointments(List<Alert> alertList) {
        // Maps an appointment id to the alert kept for it so far; because the scan runs backwards,
        // the first entry stored for an id is the one that appears latest in the list.
        Map<String, Alert> contactAlertMap = new HashMap<>();

        for (int i = alertList.size() - 1; i >= 0; i--) {
            Alert alert = alertList.get(i);
            if (alert instanceof AppointmentAlert) {
                // Only single-count alerts with a non-empty appointment id take part; every other
                // alert is left untouched.
                if (alert.getCount() == 1) {
                    String contactId = ((AppointmentAlert) alert).getAppointmentId();
                    if (!StringUtil.isNullOrEmpty(contactId)) {
                        if (contactAlertMap.containsKey(contactId)) {
                            // A plain appointment alert never displaces one already kept, so among
                            // plain alerts the latest one for an id survives; remove(Object) drops
                            // the first element equal to this alert.
                            alertList.remove(alert);
                        } else {
                            contactAlertMap.put(contactId, alert);
                        }
                    }
                }
            } else if (alert instanceof PriorityAppointmentAlert) {
                if (alert.getCount() == 1) {
                    String contactId = ((PriorityAppointmentAlert) alert).getAppointmentId();
                    if (!StringUtil.isNullOrEmpty(contactId)) {
                        // This alert replaces any alert already kept for the same appointment.
                        if (contactAlertMap.containsKey(contactId)) {
                            // Either order ends with the priority alert: for [plain X, priority X]
                            // the priority alert is kept first and the plain-alert branch then
                            // drops the plain one, and for [priority X, plain X] the plain one is
                            // kept first and is removed here.
                            alertList.remove(contactAlertMap.get(contactId));
                        }
                        contactAlertMap.put(contactId, alert);
                    }
                }
            }
        }
    }

    /**
     * Removes hidden alerts in place and returns the DummyAlert of each one removed; the set drops
     * duplicates by equals, so its size can be less than the number removed.
     */
    @SuppressWarnings("unchecked")
    public static Set<DummyAlert> removeHiddenAlerts(List alertList) {
        Set<DummyAlert> hiddenAlerts = new HashSet<>();
        for (int i = alertList.size() - 1; i >= 0; i--) {
            // Every element is cast to Alert, so a non-Alert element throws ClassCastException.
            Alert alert = (Alert) alertList.get(i);
            if (alert.isHidden()) {
                hiddenAlerts.add(alert.getDummyAlert());
                alertList.remove(i);
            }
        }
        return hiddenAlerts;
    }

    /**
     * Converts a list of DummyAlerts to a list of Alerts.
     * @param context Application context.
     * @param dummyAlerts A list of DummyAlerts to convert to Alerts.
     * @return A list of Alerts.
     */
    static List<Alert> createAlerts(Context context, List<DummyAlert> dummyAlerts) {
        List<Alert> alerts = new LinkedList<>();
        // A null context gives an empty list even when dummyAlerts is not empty.
        if (context != null) {
            for (DummyAlert dummyAlert : dummyAlerts) {
                AlertType alertType = dummyAlert.getAlertType();
                Alert alert = alertType.createAlert(context, dummyAlert);
                // The alert type may return null instead of an alert; those results are dropped,
                // so the output can be shorter than the input.
                if (alert != null) {
                    alerts.add(alert);
                }
            }
        }

        return alerts;
    }

    /**
     * Determines whether a passed in feature is enabled or not.
     * @param featureKey Feature to check for.
     * @return Whether the feature is enabled.
     */
    static boolean isFeatureKeyEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey featureKey) {
        // Only FamilyAccess can report enabled, and only while the family access feature is on;
        // every other key returns false.
        switch (featureKey) {
            case FamilyAccess:
                return BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled();
            default:
                return false;
        }
    }

    static Alert createHtmlAlert(int drawable, String htmlContent) {
        return new HtmlAlert(drawable, htmlContent);
    }

    /**
     * Creates an empty Alert.
     * @return An empty Alert.
     */
    public static Alert createEmptyAlert() {
        return new EmptyAlert(0);
    }

    /**
     * Creates a {@link CountAlert} that summarizes the given list for a patient.
     *
     * @param context Application context.
     * @param smartLinkTiles List of items to summarize.
     * @param patientIndex Id for the patient for which to create the alert.
     * @return A {@link CountAlert} for the list.
     */
    public static Alert createCountAlert(Context context, List smartLinkTiles, int patientIndex) {
        // The alert's count is the list size, so an empty list gives a count of zero next to
        // whatever summary text is built.
        String alertText = StringUtil.buildListSummary(context, smartLinkTiles);
        return new CountAlert(alertText, smartLinkTiles.size(), patientIndex);
    }

    static Alert createNewFeatureAlert(Context context, IWPNewFeatureAlert.WPAPINewFeatureKey featureKey) {
        // Each case either returns a built alert or breaks out to the final null, so callers must
        // handle null for keys with nothing to show.
        switch (featureKey) {
            case FamilyAccess: {
                // Check if family access is enabled and the alert has not been viewed.
                if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !DeviceAuthManager.isNewFeatureAlertSet(String.valueOf(featureKey))) {
                    // If no intent is returned, no alert is made and the method falls through to
                    // null.
                    Intent intent = WebFamilyAccessActivity.createIntent(context);
                    if (intent != null) {
                        // The server's brand name is used when present; otherwise the app name
                        // fills the text.
                        String brandName = WebServer.currentServer.getMyChartBrandName();
                        if (StringUtil.isNullOrEmpty(brandName)) {
                            brandName = context.getString(R.string.app_name);
                        }
                        return new NewFeatureAlert(context.getString(R.string.wp_family_access_onboarding_alert_text, brandName),
                                R.drawable.wp_icon_familyaccess_colored, intent, -1, featureKey);
                    }
                }
                break;
            }
            case HappyTogether:
                EpicServicesAvailable2017 service = EpicServicesAvailable2017.HAPPY_TOGETHER;
                boolean isServiceAvailable = MyChartSession.isServiceAvailable(service);
                Intent intent = null;
                // When external account management is available, the intent is chosen without
                // checking whether the onboarding alert was already seen: the onboarding screen if
                // account management is not available on the web, otherwise the web screen. The
                // flag passed to the capability check is true for a non-patient user.
                if (MyChartSession.isServiceAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
                    boolean isHappyTogetherOnWeb = WebAppCapabilities.isManageMyAccountsAvailable(!MyChartSession.getCurrentUser().isPatient());
                    if (!isHappyTogetherOnWeb){
                        intent = CommunityOnboardingActivity.createIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                    }
                    else {
                        intent = WebCommunityManageMyAccountsActivity.createIntentWithToast(context, true);
                    }
                }
                else if (isServiceAvailable && !DeviceAuthManager.isNewFeatureAlertSet(String.valueOf(service))) {
                    // Show the first-time activity
                    intent = CommunityOnboardingActivity.createIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                }

                // The intent is still null when neither service applies or when the basic
                // service's alert is already marked as set, so null is returned.
                if (intent != null) {
                    String brandName = WebServer.currentServer.getMyChartBrandName();
                    if (StringUtil.isNullOrEmpty(brandName)) {
                        brandName = context.getString(R.string.app_name);
                    }
                    return new NewFeatureAlert(context.getString(R.string.wp_alert_happy_together_onboarding, brandName),
                            R.drawable.wp_colored_external_data_icon, intent, -1, featureKey);
                }
                break;
            default:
                break;
        }
        return null;
    }
}
