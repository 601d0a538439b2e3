/*
 * Creates Android notification channels on demand, builds notifications through one shared
 * builder, and posts them grouped by organization id so that each org's notifications collapse
 * under a summary. Each send method either takes a channel id or gets one from an ensure method,
 * then hands title, text, org id and tap intent to buildNotificationWithActions. That builder
 * sends taps and action buttons through NotificationActivity. Every send method posts through
 * notifyAndRefreshGroup, which posts the notification and then lets updateGroupSummary add or
 * retitle the group's summary under an id derived from the org id. No group state is kept here: it
 * is read back each time from the system's active notifications, while org names and defaults come
 * from the cached phonebook and the current web server.
 */
package epic.mychart.android.library.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectListResult;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels;
import epic.mychart.android.library.prelogin.AffiliatedOrgs;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper. Fixed notification ids used here are 50000 (health links), 50004
 * (application error), 50005 (appointment arrival) and 50006 (Bluetooth), plus 60000 and up for
 * group summaries. Other notifications get random ids.
 */
public class NotificationUtil {

    /**
     * Private so the class cannot be instantiated.
     */
    private NotificationUtil() {}

    /**
     * Unwraps each StatusBarNotification posted by this app into its Notification, so callers can
     * read group keys, flags and extras. Group summaries are included.
     */
    @NonNull
    private static Notification[] getActiveNotificationList(@NonNull Context context) {
        return Arrays.stream(NotificationUtil.getNotificationManager(context).getActiveNotifications())
                .map(StatusBarNotification::getNotification).toArray(Notification[]::new);
    }

    /**
     * The count includes a group's summary notification if one is posted, so one child plus its
     * summary counts as 2.
     */
    private static int countGroupNotifications(@NonNull Context context, @NonNull String groupName) {
        return getGroupNotifications(context, groupName).length;
    }

    /**
     * Matches with Objects.equals, so a null group name would match notifications posted without a
     * group.
     */
    @NonNull
    private static Notification[] getGroupNotifications(@NonNull Context context, @NonNull String groupName) {
        return Arrays.stream(getActiveNotificationList(context))
                .filter(notification -> Objects.equals(notification.getGroup(), groupName))
                .toArray(Notification[]::new);
    }

    /**
     * Idempotent: the channel is only created when the system does not already have one with this
     * id. On Android, settings such as importance and lock-screen visibility only take effect at
     * creation, so changing them here would not alter an existing installation's channel. Returns
     * an empty string when no NotificationManager is available.
     */
    @NonNull
    public static String ensureGeneralChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        // The same id is also the key the system uses to persist the user's own settings for this
        // channel.
        String channelId = "wp_general_notification_channel";
        NotificationChannel channel = manager
                .getNotificationChannel(channelId);

        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_general_notification_category_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Default importance with lights off and a badge shown; the lock screen hides private
            // content.
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * Same create-once pattern as the general channel, but at high importance, so these
     * notifications can peek onto the screen. Used for health-data sync messages and the
     * action-map notifications.
     */
    @NonNull
    public static String ensureHealthDataChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        String channelId = "wp_health_data_notification_channel";
        NotificationChannel channel = manager
                .getNotificationChannel(channelId);

        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_health_data_notification_category_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * May return null, which is why every caller checks the result before use.
     */
    public static NotificationManager getNotificationManager(@NonNull Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * Create-once channel for to-do notifications at default importance. Returns an empty string
     * when no manager is available.
     */
    @NonNull
    public static String ensureTodoChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        String channelId = "wp_todo_notification_channel";
        NotificationChannel channel = manager
                .getNotificationChannel(channelId);

        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_todo_notification_category_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * Low-importance channel with no badge, used only by sendVideoVisitNotification for its
     * ongoing waiting-room notification.
     */
    @NonNull
    private static String ensureVideoVisitChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        String channelId = "wp_video_visit_notification_channel";
        NotificationChannel channel = manager.getNotificationChannel(channelId);

        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_videovisit_notification_category_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * Refresh the summary of each notification group, creating a new one if necessary.
     *
     * @param context Context to use to get systems services and resources
     */
    public static void refreshGroupSummaries(@NonNull Context context) {
        // Nothing can be read or posted without a NotificationManager.
        if (NotificationUtil.getNotificationManager(context) == null) return;

        Notification[] notifications = NotificationUtil.getActiveNotificationList(context);
        // A set, so updateGroupSummary runs once per distinct group however many notifications
        // share it. Notifications with no group add a null entry, which updateGroupSummary's
        // empty-name check is meant to stop.
        Set<String> groups = new HashSet<>();

        for (Notification notification : notifications) {
            groups.add(notification.getGroup());
        }

        groups.forEach(groupName -> NotificationUtil.updateGroupSummary(context, groupName));
    }

    /**
     * Silent channel: the vibration pattern is a single zero-length entry and the sound is
     * cleared. Its lock-screen visibility is secret, so the ongoing arrival notification is hidden
     * on the lock screen altogether.
     */
    @NonNull
    public static String ensureApptArrivalChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        String channelId = "wp_appt_arrival_notification_channel";
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_appointment_arrival_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.wp_appointment_arrival_notification_channel_description));
            channel.setShowBadge(true);
            // A one-element pattern of 0 milliseconds gives no vibration.
            channel.setVibrationPattern(new long[]{0L});
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * High-importance channel for the ongoing Bluetooth service notification, with a description
     * shown in system settings.
     */
    @NonNull
    public static String ensureBluetoothChannel(@NonNull Context context) {
        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return "";

        String channelId = "wp_bluetooth_notification_channel";
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId,
                    context.getString(R.string.wp_bluetooth_service_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.wp_bluetooth_service_notification_channel_description));
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        return channelId;
    }

    /**
     * Get the default org id to use if none is provided.
     * This will return the base org id of the web server that the user is currently logged in to,
     * or "epic.mychart" if this is a branded app or there isn't one.
     *
     * @return The base org id of the current web server, or "epic.mychart".
     */
    public static String getDefaultOrgId() {
        // Branded apps, and sessions with no current server, always group under the fallback org
        // id.
        if (MyChartManager.isBrandedApp() || (WebServer.currentServer == null)) {
            return "epic.mychart";
        }
        // Reduces the current server's org id to its base form, so notifications for affiliated
        // orgs share a group.
        return StringUtils.getBaseOrgId(WebServer.currentServer.getOrgId());
    }

    /**
     * Draws from the whole int range, so ids can be negative. A fresh id is used for each
     * notification that should not replace an earlier one.
     */
    private static int generateNotificationId() {
        return new Random().nextInt();
    }

    /**
     * True when any active notification in the group carries FLAG_GROUP_SUMMARY.
     */
    private static boolean hasGroupSummary(@NonNull Context context, @NonNull String groupName) {
        return Arrays.stream(getGroupNotifications(context, groupName))
                .anyMatch(NotificationUtil::isGroupSummary);
    }

    /**
     * Posts under the (tag, id) pair. Posting again with the same pair replaces the earlier
     * notification, and a different tag with the same id does not.
     */
    private static void notifyWithTag(@NonNull Context context, @Nullable String tag, int id, @NonNull Notification notification) {
        NotificationManager notificationManager = NotificationUtil.getNotificationManager(context);
        if (notificationManager == null) return;

        notificationManager.notify(tag, id, notification);
    }

    /**
     * Uses the fixed id 50000 as both request code and notification id, so each call replaces the
     * previous health-links notification rather than stacking. An empty or null org id falls back
     * to the default org before being reduced to its base.
     */
    public static void notifyHealthLinks(@NonNull Context context, @NonNull String message, @Nullable String orgId) {
        String baseOrgId = StringUtils.getBaseOrgId(StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId);
        int id = 50000;
        Intent intent = new Intent(context, HealthLinksActivity.class);

        // Posted on the general channel, is auto-cancelled and is not ongoing. Tapping opens
        // HealthLinksActivity through NotificationActivity.
        Notification notification = NotificationUtil.buildNotification(context,
                NotificationUtil.ensureGeneralChannel(context), baseOrgId, false, id,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK, MyChartManager.getApplicationName(context), message,
                true, false, null);

        NotificationUtil.notifyWithId(context, id, notification);
    }

    /**
     * Reads the push payload's customerID and uses the text after its last hyphen as the group
     * key. It is not reduced to a base org id as other paths do.
     */
    private static String getCustomerOrgId(@NonNull RemoteMessage message) {
        String payload = message.getData().get("payload");
        if (payload != null) {
            try {
                JSONObject payloadObj = new JSONObject(payload);
                // getString throws when customerID is missing, which lands in the catch and yields
                // the fallback.
                String customerId = payloadObj.getString("customerID");
                // A customerID without a hyphen gives an empty string here, which is returned as
                // is and not replaced by the fallback.
                return NotificationUtil.extractOrgIdSuffix(customerId);
            } catch (JSONException e) {
                System.err.println(e.getMessage());
            }
        }
        // Reached when there is no payload entry or the payload is not valid JSON.
        return "epic.mychart";
    }

    /**
     * Given a string with a hyphen in it, strip everything until the last hyphen and return the
     * extracted value.
     *
     * For example: Abc-1153 would give 1153.
     *              Some-long-value-w-2384-suffix would give suffix.
     *
     * @param str String to extract suffix from.
     * @return Extracted suffix from the string, or an empty string if there is none.
     */
    public static String extractOrgIdSuffix(@NonNull String str) {
        // Only the last hyphen counts, so earlier hyphens stay inside the discarded prefix.
        int lastIndex = str.lastIndexOf('-');
        if (lastIndex >= 0) {
            String substr = str.substring(lastIndex + 1);
            // A trailing hyphen or whitespace-only suffix counts as no suffix: "Abc-" and "Abc- "
            // both return an empty string.
            if (!StringUtils.isNullOrWhiteSpace(substr)) {
                return substr;
            }
        }
        return "";
    }

    /**
     * Random UUID used as a notification tag. With a unique tag, posts never replace each other
     * even when their ids collide.
     */
    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Using the orgId, get the organization name from the `WebServer` entry.
     *
     * @param orgId Org Id used to retrieve the org name with.
     *
     * @return Valid organization name, or an empty string if the org name could not be obtained
     * or MyChart is currently on a branded app.
     */
    private static String getOrganizationName(@NonNull String orgId) {
        // Branded apps return an empty string, so group summaries there carry no organization
        // name.
        if (MyChartManager.isBrandedApp()) return "";

        @Nullable ObjectListResult<WebServer> result = PhonebookManager.getCachedPhonebook();

        // Without a cached phonebook no name can be found. The summary is then posted with empty
        // text and is reposted once the name becomes available, because updateGroupSummary
        // compares titles.
        if (result == null) return "";

        // Lookup runs in up to three stages, stopping at the first match. First, if the org id is
        // not itself an affiliated org, it finds an affiliated org it belongs to and looks that
        // up. Second, it looks for an exact org id match. Third, it takes the first server
        // affiliated with the org id.
        Optional<WebServer> matchedOrganization = Optional.empty();

        if (!AffiliatedOrgs.getAffiliatedOrgIds().contains(orgId)) {
            // findFirst follows the affiliated list's order, so when several affiliated ids match
            // the first one wins. An empty string means none matched.
            String baseOrgId = AffiliatedOrgs.getAffiliatedOrgIds()
                    .stream()
                    .filter(i -> StringUtils.areAffiliates(i, orgId))
                    .findFirst()
                    .orElseGet(String::new);
            if (!StringUtil.isNullOrEmpty(baseOrgId)) {
                matchedOrganization = result.getItems().stream().filter(s -> s.getOrgId().equals(baseOrgId)).findFirst();
            }
        }

        if (!matchedOrganization.isPresent()) {
            matchedOrganization = result.getItems().stream()
                    .filter(s -> s.getOrgId().equals(orgId))
                    .findFirst();
        }

        if (!matchedOrganization.isPresent()) {
            matchedOrganization = result.getItems().stream()
                    .filter(s -> StringUtils.areAffiliates(s.getOrgId(), orgId))
                    .findFirst();
        }

        // Returns the matched server's organization name, or an empty string when all three stages
        // fail.
        return matchedOrganization
                .map(WebServer::getOrganizationName)
                .orElse("");
    }

    /**
     * Returns a notification id for the group notification of this org id.
     *
     * @param orgId The org id of the notification group.
     *
     * @return 60000 if the org id is not numeric, otherwise 60001 plus the numeric org id.
     */
    private static int getNotificationIdForOrg(@NonNull String orgId) {
        try {
            // Numeric org ids get their own summary id: "1153" gives 60000 + 1153 + 1 = 61154. The
            // +1 keeps "0" at 60001 so it does not share 60000 with non-numeric groups.
            return 60000 + Integer.parseInt(orgId) + 1;
        } catch (NumberFormatException e) {
            // Non-numeric ids, and numbers outside int range, throw here. Every such group
            // therefore shares summary id 60000.
            return 60000;
        }
    }

    /**
     * During development, checks if the JSONObject contains property "DEBUG_url" and extracts
     * a deeplinkUrl and wprId to be passed on to the PushNotificationDeepLinkLoader class to allow
     * the push notification's deeplink url to be overwritten to anything.
     *
     * @param json Input push notification data
     * @return Object containing deeplinkUrl and wprId
     */
    public static PushNotificationDeepLinkLoader.PushPayloadInfo createDebugDeepLink(JSONObject json) {
        // A missing application component does not block the debug path. Only a component that
        // reports a non-internal build turns it off.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null && !applicationAPI.isInternalBuild()) {
            // only used in internal builds
            return null;
        }

        try {
            // isNull is true both for a missing key and for a JSON null, so pushes without the
            // debug URL fall through to normal handling.
            if (json.isNull("DEBUG_url")) return null;

            String url = json.getString("DEBUG_url");
            // getString throws when DEBUG_focusWPR is missing. The method then logs and returns
            // null even though a debug URL was present.
            String wprId = json.getString("DEBUG_focusWPR");
            // Only the exact string "1" enables the simulated failure. A missing key defaults to
            // "0", and values such as "true" count as off.
            String willFailStr = !json.isNull("DEBUG_simulateFailedDetailsService")
                    ? json.getString("DEBUG_simulateFailedDetailsService")
                    : "0";

            return new PushNotificationDeepLinkLoader.PushPayloadInfo(url, wprId, "1".equals(willFailStr));
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }

        return null;
    }

    private static boolean isGroupSummary(@NonNull Notification notification) {
        // Tests the FLAG_GROUP_SUMMARY bit, which NotificationCompat sets on notifications built
        // with setGroupSummary(true).
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * Goes through every notification group with at most 1 notification, and cancels its group
     * summary.
     *
     * @param context Context to get activities and resources from.
     */
    public static void cancelSoloGroupNotifications(@NonNull Context context) {
        // Counts active notifications per group, summaries included, then cancels the summary id
        // of each group with a count of 1 or less. A group whose only remaining entry is its
        // summary therefore loses that summary.
        Notification[] notifications = NotificationUtil.getActiveNotificationList(context);

        Map<String, Integer> groupCount = new HashMap<>();

        NotificationManager manager = NotificationUtil.getNotificationManager(context);
        if (manager == null) return;

        for (Notification notification : notifications) {
            // merge starts a group at 1 and adds 1 for each further notification with the same
            // group key.
            groupCount.merge(notification.getGroup(), 1, Integer::sum);
        }

        groupCount.forEach((groupName, count) -> {
            if (count <= 1) {
                // Cancels with no tag. This matches how updateGroupSummary posts summaries (null
                // tag, id from getNotificationIdForOrg). Groups with non-numeric names all map to
                // 60000.
                manager.cancel(NotificationUtil.getNotificationIdForOrg(groupName));
            }
        });
    }

    /**
     * Unlike notifyHealthLinks, this path uses a random id, a UUID tag and the health-data
     * channel, so repeated messages stack rather than replace each other.
     */
    public static void notifyHealthLinksWithTitle(@NonNull Context context,
                                                  @NonNull String message,
                                                  @Nullable String orgId) {
        Intent intent = new Intent(context, HealthLinksActivity.class);
        NotificationUtil.sendNotificationWithIntent(context, message, orgId, intent);
    }

    /**
     * Builds a notification based on the given factors and parameters.
     *
     * @param context Context to get resources and other information from.
     * @param channelId Channel id of the notification to post.
     * @param orgId The org id of the organization this notification was posted for.
     * @param isSummary True if this will be a group summary, false if not, null if it doesn't
     *                  matter.
     * @param intentId Request code to give to the pending intent that is launched when the
     *                 notification is tapped.
     * @param intentToOpen Intent to open when the notification is tapped, null if not.
     * @param launchFlags Flags for the pending intent (excluding immutable flag),
     *                    null if not applicable.
     * @param contentTitle Title of the notification.
     * @param contentText Content text of the notification.
     * @param autoCancel Whether tapping the notification should dismiss it.
     * @param isOngoing Whether this notification is ongoing, so the user cannot dismiss it.
     * @param overriddenIcon Resource id of a drawable to use if one is being overridden.
     *                       Use null if not applicable.
     *
     * @return Notification with the user-provided attributes, plus the ones shared among every notification.
     */
    private static Notification buildNotification(@NonNull Context context,
                                                  @NonNull String channelId,
                                                  @NonNull String orgId,
                                                  @Nullable Boolean isSummary,
                                                  int intentId,
                                                  @Nullable Intent intentToOpen,
                                                  @Nullable Integer launchFlags,
                                                  @NonNull String contentTitle,
                                                  @NonNull String contentText,
                                                  boolean autoCancel,
                                                  boolean isOngoing,
                                                  @DrawableRes @Nullable Integer overriddenIcon) {
        return buildNotificationWithActions(context,
                                            channelId,
                                            orgId,
                                            isSummary,
                                            intentId,
                                            intentToOpen,
                                            launchFlags,
                                            contentTitle,
                                            contentText,
                                            null,
                                            autoCancel,
                                            isOngoing,
                                            overriddenIcon);
    }

    /**
     * Builds a notification based on the given factors and parameters, that allows for actions.
     * Clicking on an action launches the notification activity with the action's tag.
     *
     * @param context Context to get resources and other information from.
     * @param channelId Channel id of the notification to post.
     * @param orgId The org id of the organization this notification was posted for.
     * @param isSummary True if this will be a group summary, false if not, null if it doesn't
     *                  matter.
     * @param intentId Request code to give to the pending intent to use for launching to another
     *                 activity, and the first request code to use for actions.
     * @param intentToOpen Intent to open when the notification is tapped, null if not.
     * @param launchFlags Flags for the pending intent (excluding immutable flag),
     *                    null if not applicable.
     * @param contentTitle Title of the notification.
     * @param contentText Content text of the notification.
     * @param actions Pairs of Action tags / titles to use, null if no actions are to be used.
     * @param autoCancel Whether tapping the notification should dismiss it.
     * @param isOngoing Whether this notification is ongoing, so the user cannot dismiss it.
     * @param overriddenIcon Resource id of a drawable to use if one is being overridden.
     *                       Use null if not applicable.
     *
     * @return Notification with the user-provided attributes, plus the ones shared among every notification.
     */
    private static Notification buildNotificationWithActions(@NonNull Context context,
                                                    @NonNull String channelId,
                                                    @NonNull String orgId,
                                                    @Nullable Boolean isSummary,
                                                    int intentId,
                                                    @Nullable Intent intentToOpen,
                                                    @Nullable Integer launchFlags,
                                                    @NonNull String contentTitle,
                                                    @NonNull String contentText,
                                                    @Nullable Map<String, String> actions,
                                                    boolean autoCancel,
                                                    boolean isOngoing,
                                                    @DrawableRes @Nullable Integer overriddenIcon) {
        // Shared builder for every notification in the class. The order of the steps below does
        // not matter to the builder, since all are collected and applied at build().
        final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context,
                                                                                         channelId);

        // If intentToOpen is set, use it. Otherwise, don't make the notification open anything
        //   when tapped.
        if (intentToOpen != null) {
            // launchFlags are OR-ed into the PendingIntent flags. FLAG_IMMUTABLE is always
            // included, because recent Android versions require PendingIntents to state their
            // mutability.
            int finalLaunchFlags = launchFlags != null
                    ? PendingIntent.FLAG_IMMUTABLE | launchFlags
                    : PendingIntent.FLAG_IMMUTABLE;

            // Taps always open NotificationActivity, which receives the real target intent as an
            // extra rather than that intent being launched directly.
            Intent intentToLaunch = new Intent(context, NotificationActivity.class);
            intentToLaunch.putExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent", intentToOpen);

            // The request code keeps PendingIntents apart that would otherwise match, since the
            // system compares component and request code but ignores extras. Senders with a fixed
            // id therefore reuse one PendingIntent slot.
            PendingIntent openIntent = PendingIntent
                    .getActivity(context,
                                 intentId,
                                 intentToLaunch,
                                 finalLaunchFlags);
            // Without a content intent, tapping the notification opens nothing. The
            // appointment-arrival, Bluetooth, flowsheet and action-map notifications are built
            // this way.
            mNotifyBuilder.setContentIntent(openIntent);
        }

        // Set title/content text
        mNotifyBuilder.setContentTitle(contentTitle);
        mNotifyBuilder.setContentText(contentText);

        // True for any non-blank org id other than the fallback org id. Only then is the org id
        // attached to action intents.
        boolean isBrandedOrg = !(StringUtils.isNullOrWhiteSpace(orgId)
            || orgId.equals("epic.mychart"));

        // Entries with a blank tag or blank title are skipped. Each remaining entry becomes a
        // button that opens NotificationActivity with the tag as an extra. The map's iteration
        // order decides the button order.
        if (actions != null) {
            // Set actions
            for (String tag: actions.keySet()) {
                if (StringUtils.isNullOrWhiteSpace(tag)) continue;

                String name = actions.get(tag);
                if (StringUtils.isNullOrWhiteSpace(name)) continue;

                Intent intent = new Intent(context, NotificationActivity.class);
                // This extra key is spelled differently from the other keys in the class, so
                // NotificationActivity must read this exact key.
                intent.putExtra("epic.mychart.android.libraries.utilities.NotificationUtil#action", tag);

                if (isBrandedOrg) {
                    intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", orgId);
                }

                // Action request codes start at intentId and go up by one per posted action:
                // intentId 7 with two valid actions gives 7 and 8. Skipped entries use no code.
                // FLAG_CANCEL_CURRENT replaces any matching earlier PendingIntent, so the new
                // extras take effect.
                PendingIntent pendIntent = PendingIntent.getActivity(context,
                                                                     intentId++,
                                                                     intent,
                                                                     PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                // Icon 0 means the action button shows only its title.
                mNotifyBuilder.addAction(0, name, pendIntent);
            }
        }

        // Set group attributes
        if (orgId != null) {
            // Every notification joins the group named by its org id. This grouping is what
            // updateGroupSummary and cancelSoloGroupNotifications read back from the active
            // notifications.
            mNotifyBuilder.setGroup(orgId);
        }

        // Only an explicit TRUE makes a summary, so false and null both give a normal notification
        // with expandable big text.
        if (orgId != null && Boolean.TRUE.equals(isSummary)) {
            mNotifyBuilder.setGroupSummary(true);

            // Use inbox style for the group summary
            mNotifyBuilder
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setBigContentTitle(contentTitle)
                            .setSummaryText(contentTitle));
        } else {
            // BigTextStyle lets long content text expand rather than being cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);
            mNotifyBuilder.setStyle(bigTextStyle);
        }

        // Ongoing notifications cannot be swiped away. autoCancel dismisses on tap only when there
        // is a content intent to tap.
        mNotifyBuilder.setOngoing(isOngoing);
        mNotifyBuilder.setAutoCancel(autoCancel);

        // Uses the overriding drawable if one is given, otherwise the branding notification icon.
        mNotifyBuilder.setSmallIcon(Objects.requireNonNullElse(overriddenIcon,
                                                               R.drawable.branding_notification_icon));

        // The accent color is only applied in branded apps, and only when the color resource
        // resolves.
        if (MyChartManager.isBrandedApp()) {
            Integer notifColor = ColorUtil.getColorOrNull(context, R.color.Branding_NotificationColor);
            if (notifColor != null) {
                mNotifyBuilder.setColor(notifColor);
            }
        }

        // Build the notification
        return mNotifyBuilder.build();
    }

    /**
     * Public wrapper for a plain tap-to-open notification: not a summary, auto-cancelled, not
     * ongoing, default icon. It builds the notification but does not post it.
     */
    public static Notification buildIntentNotification(@NonNull Context context,
                                                       @NonNull String channelId,
                                                       @NonNull String orgId,
                                                       int intentId,
                                                       @NonNull Intent intentToOpen,
                                                       int launchFlags,
                                                       @NonNull String contentTitle,
                                                       @NonNull String contentText) {
        return buildNotification(context,
                channelId,
                orgId,
                false,
                intentId,
                intentToOpen,
                launchFlags,
                contentTitle,
                contentText,
                true,
                false,
                null);
    }

    /**
     * Builds, but does not post, the ongoing appointment-arrival notification. It cannot be swiped
     * away, is not auto-cancelled, has no tap target and uses the location icon. The text changes
     * when Bluetooth mode is on.
     */
    public static Notification buildApptArrivalNotification(@NonNull Context context, boolean isBLEMode, @NonNull String orgId) {
        String baseOrgId = StringUtils.getBaseOrgId(StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId);
        // With no intent to open, this id is never used as a request code. It is not a
        // notification id either, because this method does not post.
        int id = 50005;
        
        return NotificationUtil.buildNotification(context,
                NotificationUtil.ensureApptArrivalChannel(context), 
                baseOrgId, 
                false, 
                id, 
                null,  
                0,
                context.getString(R.string.wp_appointment_arrival_notification_content_title), 
                context.getString(isBLEMode 
                        ? R.string.wp_appointment_arrival_notification_content_text_bluetooth 
                        : R.string.wp_appointment_arrival_notification_content_text),
                false, 
                true, 
                R.drawable.wp_icon_location);
    }

    /**
     * Builds, but does not post, an ongoing notification on the Bluetooth channel with the
     * Bluetooth icon and no tap target. Its message names the app while Bluetooth is on, and
     * reports that Bluetooth is off otherwise.
     */
    public static Notification buildBluetoothNotification(@NonNull Context context, @NonNull String orgId, boolean isBluetoothOn) {
        String baseOrgId = StringUtils.getBaseOrgId(StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId);
        String appName = MyChartManager.getApplicationName(context);
        int id = 50006;

        String title = context.getString(R.string.wp_bluetooth_service_notification_title);
        String content = isBluetoothOn
                ? context.getString(R.string.wp_bluetooth_service_notification_message, appName)
                : context.getString(R.string.wp_bluetooth_powered_off_notification);
        
        return NotificationUtil.buildNotification(context,
                NotificationUtil.ensureBluetoothChannel(context), 
                baseOrgId, 
                false,
                id,
                null,  
                0,
                title,
                content,
                false, 
                true,
                R.drawable.wp_icon_bluetooth);
    }

    /**
     * The summary's title and text are both the organization name, which can be an empty string
     * when the lookup fails.
     */
    private static Notification buildGroupSummaryNotification(@NonNull Context context,
                                                              @NonNull String channelId,
                                                              @NonNull String groupName) {
        String organizationName = NotificationUtil.getOrganizationName(groupName);

        // Tapping a summary opens NotificationActivity with the group's org id and the
        // isGroupSummary flag. There is no launch-intent extra, unlike taps on child
        // notifications.
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", groupName);
        intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary", true);

        // Uses the summary's own notification id as the request code, so each org's summary tap
        // intent stays separate from the others.
        return NotificationUtil.buildNotification(context,
                channelId,
                groupName,
                true,
                NotificationUtil.getNotificationIdForOrg(groupName),
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                organizationName,
                organizationName,
                false,
                false,
                null);
    }

    /**
     * Refresh the group summary of the group that {@param notification} is in.
     *
     * @param context Context to get resources and other information from.
     * @param notification Notification to refresh the group of.
     */
    private static void refreshGroupOf(@NonNull Context context, @NonNull Notification notification) {
        // Notifications without a group have no summary to refresh.
        if (notification.getGroup() == null) return;

        NotificationUtil.updateGroupSummary(context, notification.getGroup());
    }

    /**
     * Refresh the group summary for {@param groupName}.
     *
     * If there are fewer than 2 notifications, nothing is done.
     * If there are 2 or more notifications and there is no group summary titled with the current
     * organization name, a new group summary will be posted.
     *
     * @param context Context to use to get systems services and resources
     * @param groupName Name of the group to refresh.
     */
    private static void updateGroupSummary(@NonNull Context context, @NonNull String groupName) {
        if (StringUtil.isNullOrEmpty(groupName))  return;

        // The count includes any existing summary. Two children, or one child plus a summary, both
        // reach the posting logic below.
        int amount = NotificationUtil.countGroupNotifications(context, groupName);

        // 1 notification with 1 group, we don't need to group it up.
        if (amount < 2) return;

        // When a summary already exists, its stored title is compared with the current
        // organization name. A matching title means there is nothing to do. A changed name, or a
        // null title, causes a repost.
        if (NotificationUtil.hasGroupSummary(context, groupName)) {
            Optional<Notification> notification = Arrays.stream(NotificationUtil.getGroupNotifications(context, groupName))
                    .filter(NotificationUtil::isGroupSummary)
                    .findFirst();

            // If group still has the same name valid organization name,
            //   don't push a new one, just return.
            if (notification.isPresent()) {
                String currentTitle = NotificationUtil
                        .getOrganizationName(groupName);

                String title = notification.get().extras.getString(
                        Notification.EXTRA_TITLE
                );

                // currentTitle is never null, so a missing title in the extras compares unequal
                // and the summary is reposted.
                if (currentTitle.equals(title)) return;
            }
        }

        // Summaries always go on the general channel, whatever channel the children use.
        Notification summaryNotification = NotificationUtil.buildGroupSummaryNotification(
                context,
                NotificationUtil.ensureGeneralChannel(context),
                groupName
        );

        // Null tag plus the org-derived id, so posting again replaces the group's earlier summary
        // in place. cancelSoloGroupNotifications cancels it by the same pair.
        NotificationUtil.notifyWithTag(
                context,
                null,
                NotificationUtil.getNotificationIdForOrg(groupName),
                summaryNotification
        );
    }

    /**
     * The notification is posted before its group's summary is refreshed, because
     * updateGroupSummary decides from the active notifications whether a summary is needed.
     */
    private static void notifyAndRefreshGroup(@NonNull Context context, @Nullable String tag, int id, @NonNull Notification notification) {
        notifyWithTag(context, tag, id, notification);
        refreshGroupOf(context, notification);
    }

    /* Notification without tag should be notified through this method.
     */
    private static void notifyWithId(@NonNull Context context, int id, @NonNull Notification notification) {
        // A null tag means a later post with the same id replaces this notification.
        notifyAndRefreshGroup(context, null, id, notification);
    }

    /**
     * notificationId serves both as notification id and as PendingIntent request code. Reusing an
     * id therefore replaces the notification and its tap intent together.
     */
    public static void sendNotification(@NonNull Context context,
                                        int notificationId,
                                        @NonNull String channelId,
                                        @NonNull String orgId,
                                        @NonNull Intent intentToOpen,
                                        int launchFlags,
                                        @NonNull String contentTitle,
                                        @NonNull String contentText) {
        Notification notification = NotificationUtil.buildIntentNotification(
                context,
                channelId,
                orgId,
                notificationId,
                intentToOpen,
                launchFlags,
                contentTitle,
                contentText
        );
        NotificationUtil.notifyWithId(context, notificationId, notification);
    }

    /**
     * Posts on the general channel and groups under getDefaultOrgId, i.e. the current server's
     * base org or the fallback org.
     */
    public static void sendNotificationWithDefaultOrg(@NonNull Context context,
                                                      int notificationId,
                                                      @NonNull Intent intentToOpen,
                                                      int launchFlags,
                                                      @NonNull String contentTitle,
                                                      @NonNull String contentText) {
        NotificationUtil.sendNotification(context,
                notificationId,
                NotificationUtil.ensureGeneralChannel(context),
                NotificationUtil.getDefaultOrgId(),
                intentToOpen,
                launchFlags,
                contentTitle,
                contentText);
    }

    /**
     * The tap target comes from the push message, and the group from the customerID suffix in its
     * payload.
     */
    public static void sendRemoteMessageNotification(@NonNull Context context,
                                                     @NonNull String channelId,
                                                     int notificationId,
                                                     int launchFlags,
                                                     @NonNull String contentTitle,
                                                     @NonNull String contentText,
                                                     @NonNull RemoteMessage remoteMessage) {
        Intent intentToOpen =
                CropIntentBuilder.getLaunchIntent(context, remoteMessage);

        // This can be an empty string when customerID has no hyphen. The notification is then
        // grouped under an empty name, which updateGroupSummary skips.
        String orgId = getCustomerOrgId(remoteMessage);

        Notification notification = NotificationUtil.buildIntentNotification(
                context,
                channelId,
                orgId,
                notificationId,
                intentToOpen,
                launchFlags,
                contentTitle,
                contentText
        );

        NotificationUtil.notifyWithId(context, notificationId, notification);
    }

    /**
     * An empty or null organization id from the appointment falls back to the default org, and the
     * result is reduced to its base org id for grouping.
     */
    public static void sendVideoVisitNotification(@NonNull Context context,
                                                 @NonNull Appointment appt) {
        String orgId = appt.getPrimaryOrganizationInfo().getOrganizationID();
        orgId = StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId;
        String baseOrgId = StringUtils.getBaseOrgId(orgId);

        // The fixed resource id serves as request code and notification id, so a newer video-visit
        // notification replaces the older one. The notification is ongoing, so it cannot be swiped
        // away, yet auto-cancelled when tapped.
        Notification notification = NotificationUtil.buildNotification(
                context,
                NotificationUtil.ensureVideoVisitChannel(context),
                baseOrgId,
                false,
                R.id.wp_VideoCallNotification,
                TelehealthWaitingRoomActivity.createIntent(context, appt),
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(context),
                context.getResources().getString(R.string.wp_videovisit_waitroom_backgroundmsg),
                true,
                true,
                null
        );
        NotificationUtil.notifyWithId(context, R.id.wp_VideoCallNotification, notification);
    }

    /**
     * Builds a message naming the app and the data type's security label, then posts it as a
     * stacking health-links notification.
     */
    public static void sendHealthConnectSyncError(@NonNull Context context,
                                                  @Nullable Integer securityType,
                                                  @Nullable String orgId) {
        String appName = MyChartManager.getApplicationName(context);
        String message = context.getString(R.string.wp_health_connect_sync_security_exception_message,
                appName,
                DataTypeLabels.getSecurityTypeLabel(securityType, context));
        NotificationUtil.notifyHealthLinksWithTitle(context, message, orgId);
    }

    public static void sendNotificationWithIntent(@NonNull Context context,
                                                  @NonNull String message,
                                                  @Nullable String orgId,
                                                  @Nullable Intent intent) {
        // An empty or null org id falls back to the default org, and the result is reduced to its
        // base org id, which becomes the group.
        String baseOrgId = StringUtils.getBaseOrgId(StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId);

        // Random id plus the UUID tag below, so each message is a new notification and never
        // replaces an earlier one.
        int id = NotificationUtil.generateNotificationId();
        Notification notification = NotificationUtil.buildNotification(
                context,
                NotificationUtil.ensureHealthDataChannel(context),
                baseOrgId,
                false,
                id,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(context),
                message,
                true,
                false,
                null
        );

        NotificationUtil.notifyAndRefreshGroup(context, NotificationUtil.generateUuid(), id, notification);
    }

    /**
     * Posts only when the sync result yields a non-blank error message. There is no tap target.
     */
    public static void sendFlowsheetSyncResult(@NonNull Context context,
                                               @NonNull FlowsheetReadingsSyncResult result,
                                               @Nullable Integer securityType,
                                               @Nullable String orgId) {
        String message = result.getErrorMessage(context);

        if (StringUtils.isNullOrWhiteSpace(message)) return;

        // A non-blank security message is appended after a single space, e.g. error "Sync failed."
        // with security text "Permission needed." gives "Sync failed. Permission needed.".
        if (securityType != null) {
            String securityMessage = DataTypeLabels.getSecurityTypeMessage(securityType, context);
            if (!StringUtils.isNullOrWhiteSpace(securityMessage)) {
                message += " " + securityMessage;
            }
        }

        NotificationUtil.sendNotificationWithIntent(context, message, orgId, null);
    }

    /**
     * Action-only notification on the health-data channel. It has no content intent and null
     * launch flags, so tapping the body opens nothing while each action opens NotificationActivity
     * with its tag.
     */
    public static void sendNotificationWithActionMap(@NonNull Context context,
                                                  @NonNull String message,
                                                  @Nullable String orgId,
                                                  @Nullable Map<String, String> actions) {
        String baseOrgId = StringUtils.getBaseOrgId(StringUtil.isNullOrEmpty(orgId) ? "epic.mychart" : orgId);

        int id = NotificationUtil.generateNotificationId();
        // The random id is also the first action request code, and later actions count up from it.
        Notification notification = NotificationUtil.buildNotificationWithActions(
                context,
                NotificationUtil.ensureHealthDataChannel(context),
                baseOrgId,
                false,
                id,
                null,
                null,
                MyChartManager.getApplicationName(context),
                message,
                actions,
                true,
                false,
                null
        );

        NotificationUtil.notifyAndRefreshGroup(context, NotificationUtil.generateUuid(), id, notification);
    }

    /**
     * Both local flags are true when the matching message is blank. With both blank, nothing is
     * posted.
     */
    public static void sendCommunityUpdateNotification(@NonNull Context context,
                                                       @NonNull String communityName,
                                                       @Nullable String successMessage,
                                                       @Nullable String errorMessage,
                                                       @NonNull String message,
                                                       @NonNull String wprId,
                                                       @NonNull String deepLinkUrl) {
        boolean hasSuccessMessage = StringUtils.isNullOrWhiteSpace(successMessage);
        boolean hasErrorMessage = StringUtils.isNullOrWhiteSpace(errorMessage);

        if (hasSuccessMessage && hasErrorMessage) return;

        String content;
        // Every variant opens NotificationActivity. Routing extras are only added in the
        // success-only case below.
        Intent intent = new Intent(context, NotificationActivity.class);

        // Reached when the success message is non-blank and the error message is blank, giving the
        // completion text without error details.
        if (!hasSuccessMessage && hasErrorMessage) {
            content = context.getString(
                    R.string.wp_community_update_complete_notification_title,
                    communityName,
                    successMessage,
                    message,
                    context.getString(
                            R.string.wp_community_tap_view_view_message
                    )
            );

            // Deep-link extras are attached only when the success message has no comma and a
            // current server exists. Otherwise the tap opens NotificationActivity without them.
            if (!successMessage.contains(",") && WebServer.currentServer != null) {
                intent.putExtra("H2GPPAsynNotifications", true);
                intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid", wprId);
                intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl", deepLinkUrl);
                intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", WebServer.currentServer.getOrgId());
            }
        } else {
            // Here hasSuccessMessage true means a blank success message with a non-blank error,
            // giving the error-only text. Otherwise both messages are non-blank and the combined
            // text is used.
            content = hasSuccessMessage
                    ? context.getString(
                    R.string.wp_community_update_complete_with_error_notification_title,
                    communityName,
                    errorMessage,
                    message,
                    context.getString(
                            R.string.wp_community_tap_view_view_message
                    )
                )
                : context.getString(
                    R.string.wp_community_update_complete_with_success_and_error_notification_title,
                    communityName,
                    successMessage,
                    errorMessage,
                    message,
                    context.getString(
                            R.string.wp_community_tap_view_view_message
                    )
                );
        }

        int id = NotificationUtil.generateNotificationId();
        // Grouped under getDefaultOrgId, not under the community, and posted with a random id and
        // UUID tag, so updates stack.
        Notification notification = NotificationUtil.buildNotification(
                context,
                NotificationUtil.ensureGeneralChannel(context),
                NotificationUtil.getDefaultOrgId(),
                false,
                id,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(context),
                content,
                true,
                false,
                null
        );

        NotificationUtil.notifyAndRefreshGroup(context, NotificationUtil.generateUuid(), id, notification);
    }

    /**
     * Fixed id 50004, so a newer application error replaces the previous one. The tap opens
     * NotificationActivity with the ApplicationError flag set.
     */
    public static void sendApplicationErrorNotification(@NonNull Context context,
                                                        @NonNull String channelId,
                                                        @NonNull String content,
                                                        @Nullable String orgId) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("ApplicationError", true);

        // The org id extra is added only when it is non-blank.
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            intent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", orgId);
        }

        int id = 50004;
        // Only a null org id falls back to the default org. An empty or blank one is used as the
        // group name as it is.
        Notification notification = NotificationUtil.buildNotification(
                context,
                channelId,
                orgId == null ? NotificationUtil.getDefaultOrgId() : orgId,
                false,
                id,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(context),
                content,
                true,
                false,
                null
        );

        NotificationUtil.notifyWithId(context, id, notification);
    }
}
