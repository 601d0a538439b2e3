/*
 * Shows one inbox message in a fragment and adds the inbox-only behaviour on top of
 * MessageFragment: the task list, reply gating, deletion and read tracking. A message arrives
 * either by ID, with an encrypted flag and an optional organization ID, or as a whole Parcelable
 * message. When loading finishes, onMessageLoaded renders the tasks, reports the message as read
 * and reports when every task is done, all through the host's MessageFragmentListener. Task rows
 * and the reply button launch child activities with request codes 1, 2 and 3, and
 * onPostLoginActivityResult handles what they return. Reply checks run asynchronously through
 * ReplyCallback, and the shared replyInProgress flag stops them from overlapping.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ExternalOrgUtil;
import epic.mychart.android.library.webapp.WebAppCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link MessageFragment} subclass showing a message from the inbox.
 *
 */
public class InboxMessageFragment extends MessageFragment {
    /**
     * Host activity's listener, set in onAttach and cleared in onDetach; the delete callback
     * checks it for null to tell whether the fragment is still attached.
     */
    private MessageFragmentListener callback;

    /**
     * Holds whether the message was already read when the view was created; when true,
     * onMessageLoaded skips clearing the alert cache and skips the onMessageRead notification.
     */
    private boolean shouldDisableReply;

    /**
     * Set while a server reply check is running so repeated taps don't start a second check;
     * package-private so ReplyCallback can clear it on every outcome.
     */
    final AtomicBoolean replyInProgress = new AtomicBoolean();

    /**
     * Task-area views looked up in onViewCreated; showTasks and hideTasks toggle them, so
     * onMessageLoaded depends on them having been bound first.
     */
    protected View linksView;
    protected TextView linkText;
    protected LinearLayout tasksContainer;

    /**
     * Creates a new instance of InboxMessageFragment.
     * @param messageId The ID of the message you wish to view.
     * @param encrypt True if the message ID is encrypted; else false.
     * @param orgId The ID of the organization.
     * @return A new instance of InboxMessageFragment.
     */
    public static InboxMessageFragment newInstance(String messageId, boolean encrypt, String orgId) {
        InboxMessageFragment fragment = new InboxMessageFragment();

        Bundle args = new Bundle();
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", encrypt);

        // The organization argument is stored only when it has visible text, so onCreate leaves
        // organizationId untouched for a null or blank orgId.
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            args.putString(".messages.MessageService#KEY_ORG_ID_", orgId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a new instance of InboxMessageFragment.
     * @param message The message you wish to show.
     * @return A new instance of InboxMessageFragment.
     */
    public static InboxMessageFragment newInstance(Message message) {
        InboxMessageFragment fragment = new InboxMessageFragment();

        Bundle args = new Bundle();
        // This path stores only the message itself; onCreate here reads only the ID-based keys, so
        // it leaves messageId and organizationId unset for it.
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder is fixed before the arguments are read so later delete and load calls always
        // target the inbox.
        folder = MessageService.MessageFolder.INBOX;

        Bundle args = getArguments();
        if (args != null) {
            messageId = args.getString(".messages.MessageService#KEY_MESSAGE_ID");
            messageIdEncrypted = args.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");
            // The organization key is optional, so a missing key keeps whatever organizationId
            // already holds instead of overwriting it with null.
            if (args.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                organizationId = args.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups go through contentView from the superclass, so they must come after
        // super.onViewCreated.
        linksView = contentView.findViewById(R.id.MessageBody_Links);
        linkText = contentView.findViewById(R.id.MessageBody_LinkText);
        tasksContainer = contentView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        // With no message yet, the flag stays false and the message will be reported as read once
        // it loads.
        if (currentMessage != null) {
            shouldDisableReply = currentMessage.isRead();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, because the delete, read and task-completion paths all call
        // the listener without checking its type.
        if (!(context instanceof MessageFragmentListener)) {
            throw new IllegalArgumentException(context.toString()
                    + " must implement " + MessageFragmentListener.class.getName());
        }

        this.callback = (MessageFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets asynchronous callbacks that finish after detach see null and
        // stop.
        callback = null;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 and 2 are the task request codes, 3 is the reply
        if (requestCode == 2 || requestCode == 1) {
            // A task activity (request code 1 or 2) that returns OK hides the reply button and
            // footer and reloads the message, so task states are fetched again; other result codes
            // leave the screen as it is.
            if (resultCode == Activity.RESULT_OK) {
                if (this.replyButton != null) {
                    this.replyButton.setVisibility(View.INVISIBLE);
                }
                footerView.setVisibility(View.INVISIBLE);
                reloadMessage();
            }
        } else if (requestCode == 3) {
            // A canceled reply whose result carries the disable-reply extra marks the message as
            // not repliable and hides the button, which also shows the reason.
            if (resultCode == Activity.RESULT_CANCELED &&
                    data != null && data.getBooleanExtra(
                            "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false)) {
                currentMessage.setCanReply(false);
                hideReplyButton(currentMessage);
            }
        }
    }

    @Override
    protected void deleteMessage(Message message) {
        MessageService.deleteMessage(getContext(), message,
                MessageService.MessageFolder.INBOX,
                new MessageService.DeleteMessageListener() {
                    @Override
                    public void onSuccess(String newMessageID) {
                        // The deletion result can arrive after the fragment has left its host;
                        // without a fragment manager or listener there is nothing to update.
                        if (getFragmentManager() == null || callback == null) {
                            return;
                        }
                        // An empty back stack means this fragment is the activity's only screen,
                        // so the activity is finished; the listener is notified only on the pop
                        // path.
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            callback.onMessageDeleted(currentMessage, MessageService.MessageFolder.INBOX);
                            getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        View snackBarAnchor = getView();
                        if (snackBarAnchor != null) {
                            Snackbar.make(snackBarAnchor, R.string.wp_generic_servererror,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    protected void onMessageLoaded() {
        super.onMessageLoaded();

        // When the server supports message tasks, each task gets its own row; otherwise a single
        // notice says the message has tasks.
        if (WebAppCapabilities.supportsMessageTasks()) {
            if (!currentMessage.getTasks().isEmpty()) {
                showTasks(currentMessage);
            } else {
                hideTasks();
            }
        } else {
            if (currentMessage.hasTasks()) {
                linksView.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.VISIBLE);
                linkText.setText(R.string.wp_messagebody_hastask);
            } else {
                hideTasks();
            }
        }

        // For a message not yet read at view creation, the patient's cached alerts are invalidated
        // and the host is told the message is now read.
        if (!shouldDisableReply) {
            //this message is loaded and visible
            AlertCache.getInstance().invalidatePatient(getContext(), MyChartSession.getCurrentPatient());
            callback.onMessageRead(currentMessage);
        }
        // Returns at the first incomplete task, so onAllTasksCompleted fires only when every task
        // is completed, including when the message has no tasks at all.
        for (MessageTask overflowTask : currentMessage.getTasks()) {
            if (!overflowTask.isCompleted()) {
                return;
            }
        }
        callback.onAllTasksCompleted(currentMessage);
    }

    @Override
    protected void setUpReply() {
        Message message = currentMessage;

        // With the HAPPY_TOGETHER service on and an external organization, replying also needs
        // access to that organization; otherwise only the message's own canReply flag decides.
        if (MyChartSession.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization().isExternal()) {
            if (ExternalOrgUtil.canAccessExternalOrganization() && message.canReply()) {
                showReplyButton(message);
            } else {
                hideReplyButton(message);
            }
        } else if (message.canReply()) {
            showReplyButton(message);
        } else {
            hideReplyButton(message);
        }
    }
    /**
     * Maps a task type to the request code used for its activity and checked in
     * onPostLoginActivityResult: type 1 gives 1, types 2 and 3 give 2, and any other type gives 0,
     * which openTask treats as unlaunchable.
     */
    private int getRequestCode(MessageTask task) {
        int result = 0;

        switch ( task.getType() ) {
            case 1:
                result = 1;
                break;

            case 2:
            case 3:    // use same activity for history questionnaires
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Determines whether the user has the security point needed for the given task.
     * @param task A reference to the {@link MessageTask}.
     * @return True if the task is authorized to be shown.
     */
    private boolean isTaskAuthorized(MessageTask task) {

        // Types other than 1, 2 and 3, including -1, never match a case, so such tasks are always
        // unauthorized.
        boolean result = false;
        switch ( task.getType() ) {
            case 1:
                result = MyChartUser.hasSecurityPoint("MSGAPPT", MyChartSession.getCurrentUser());
                break;
            case 2:
                result = MyChartUser.hasSecurityPoint("GENERALQUESTIONNAIRE", MyChartSession.getCurrentUser());
                break;
            case 3:
                result = MyChartUser.hasSecurityPoint("HISTORYQUESTIONNAIRE", MyChartSession.getCurrentUser());
                break;
        }

        return result;
    }

    private void showTasks(Message message) {

        // Any earlier rows are removed before rebuilding, so reloading the message does not add
        // rows twice.
        linksView.setVisibility(View.VISIBLE);
        linksView.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        tasksContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        tasksContainer.removeAllViews();

        List<MessageTask> tasks = new ArrayList<>();
        List<MessageTask> completedTasks = new ArrayList<>();
        List<MessageTask> unauthorizedTask = new ArrayList<>();
        List<MessageTask> upcomingAppointmentTask = new ArrayList<>();
        List<MessageTask> upcomingQuestionnaireTask = new ArrayList<>();

        // Tasks are sorted into four groups. Completed ones come first in the check, so a finished
        // task counts as completed even when the user lacks permission for it.
        for (MessageTask task : message.getTasks()) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            } else {
                boolean hasTasksPermission = isTaskAuthorized(task);
                int type = task.getType();
                // For example, tasks [done questionnaire, unauthorized appointment, open
                // questionnaire, open appointment] end up ordered as open appointment, open
                // questionnaire, done questionnaire, unauthorized appointment.
                if (hasTasksPermission && type != -1) {
                    if (type == 1) {
                        upcomingAppointmentTask.add(task);
                    } else {
                        upcomingQuestionnaireTask.add(task);
                    }
                } else {
                    unauthorizedTask.add(task);
                }
            }
        }

        //Appointment activities take precedent over questionnaire activities
        tasks.addAll(upcomingAppointmentTask);
        tasks.addAll(upcomingQuestionnaireTask);
        tasks.addAll(completedTasks);
        tasks.addAll(unauthorizedTask);

        // Permission is checked again per row because the grouping above did not keep it, and each
        // row's label, icon, action text and click handler all depend on it.
        for (MessageTask task : tasks) {
            boolean hasTasksPermission = isTaskAuthorized(task);
            boolean isAnswered = task.isCompleted();
            int type = task.getType();

            boolean isLinkEnabled = true;
            int imageId = 0;
            int actionId = 0;

            View taskView = inflater.inflate(R.layout.wp_msg_task_row, tasksContainer, false);

            TextView name = taskView.findViewById(R.id.wp_MessageTask_Name);
            String text = task.getName();

            // A task the user can't open and hasn't finished has its name replaced by a generic
            // unavailable label in the unavailable color: type 1 gets the scheduling label, and
            // every other type gets the questionnaire label.
            if (hasTasksPermission || isAnswered) {
                name.setText(text);
            } else {
                if (type == 1) {
                    name.setText(R.string.wp_messagebody_tasks_unavailable_scheduling);
                } else {
                    name.setText(R.string.wp_messagebody_tasks_unavailable_questionnaire);
                }
                name.setTextColor(getResources().getColor(R.color.wp_message_task_unavailable, null));
            }

            // Only authorized, incomplete tasks keep the link enabled and get an action label
            // (schedule for type 1, answer otherwise); completed and unavailable tasks get their
            // own icons and no action label.
            if (isAnswered) {
                imageId = R.drawable.wp_messagetask_complete;
                isLinkEnabled = false;
            } else if (!hasTasksPermission || type == -1) {
                isLinkEnabled = false;
                imageId = R.drawable.wp_messagetask_unavailable;
            } else {
                if (type == 1) {
                    imageId = R.drawable.wp_messagetask_appointment;
                    actionId = R.string.wp_message_tasks_schedule;
                } else {
                    imageId = R.drawable.wp_messagetask_questionnaire;
                    actionId = R.string.wp_message_tasks_answer;
                }
            }

            // Tasks on an inaccessible external organization are disabled even when authorized,
            // though their action label is still set below.
            if (MyChartSession.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                    message.getOrganization().isExternal() && !ExternalOrgUtil.canAccessExternalOrganization()) {
                isLinkEnabled = false;
            }

            ImageView imageView = taskView.findViewById(R.id.wp_message_task_icon);
            // Only enabled rows get a recolored drawable; disabled rows show the icon resource as
            // it is.
            if (isLinkEnabled) {
                Drawable drawable = getContext().getDrawable(imageId);
                UiUtil.colorifyDrawable(getContext(), drawable);

                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(imageId);
            }

            // A nonzero actionId marks an openable task, so the action text appears only on those
            // rows. It is greyed out when the external organization is inaccessible and otherwise
            // tinted with the organization's theme color when a theme exists.
            if (actionId != 0) {
                TextView link = taskView.findViewById(R.id.wp_message_task_button_text);
                link.setText(actionId);

                if (MyChartSession.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                        message.getOrganization().isExternal() && !ExternalOrgUtil.canAccessExternalOrganization()) {
                    link.setTextColor(getResources().getColor(
                            R.color.wp_DisabledButtonColor, null));
                } else {
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    if (theme != null) {
                        link.setTextColor(theme.getBrandedColor(
                                getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                }

                link.setVisibility(View.VISIBLE);
            }

            tasksContainer.addView(taskView);

            final MessageTask messageTask = task;
            // The click checks run in order: external-organization lockout first, then completed,
            // then openable, and anything else gets the unavailable alert.
            taskView.setOnClickListener((View v) -> {
                if(MyChartSession.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) &&
                        message.getOrganization().isExternal() && !ExternalOrgUtil.canAccessExternalOrganization() ) {
                    AlertDialogHelper.showAlert(getContext(), getString(R.string.wp_messagebody_external_task_body,
                            message.getOrganization().getOrganizationName()));
                } else if (isAnswered) {
                    Snackbar.make(v, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
                } else if (hasTasksPermission && type != -1) {
                    openTask(messageTask, message.getOrganization());
                } else {
                    AlertDialogHelper.showAlert(
                            getContext(),
                            R.string.wp_messagebody_unavailable_alert_title,
                            R.string.wp_messagebody_tasks_unavailable);
                }
            });
        }
    }

    /**
     * Hiding the outer links view hides both the task rows and the plain has-task notice.
     */
    private void hideTasks() {
        linksView.setVisibility(View.GONE);
    }

    private void showReplyButton(Message message) {
        // A layout without a reply button makes this a no-op.
        if (this.replyButton == null) {
            return;
        }

        this.replyButton.setVisibility(View.VISIBLE);
        this.replyButton.setOnClickListener(v -> {
            // Without the CheckMessageReply service, the composer opens right away; otherwise the
            // server is asked first.
            if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2015.CheckMessageReply)) {
                startReply(message);
            } else if (!replyInProgress.getAndSet(true)) {
                replyProgressView.setVisibility(View.VISIBLE);
                MessageService.checkCanReply(message.getMessageId(),
                        message.getOrganization(),
                        new ReplyCallback(this, message));
            }
        });
    }

    final void startReply(Message message) {
        // The reply goes to the message's provider alone, while the original viewers are passed
        // separately.
        ArrayList<String> recipients = new ArrayList<>(1);

        recipients.add(message.getProvider());

        ArrayList<String> viewers = new ArrayList<>(message.getViewers());

        Intent intent = new Intent(getContext(), ComposeActivity.class);
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        intent.putExtra("extras_fromActivity", 1);
        intent.putExtra("extras_body", message.getBody());
        intent.putExtra("extras_providers", recipients);
        intent.putExtra("extras_to_name", MessageUtil.getDisplayName(message.getFrom()));
        intent.putExtra("extras_subject", message.getSubject());
        intent.putExtra("extras_datesent",
                DateUtil.formatDate(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        intent.putExtra("extras_original", message.getMessageId());
        intent.putExtra("extras_allow_attachments", message.allowsAttachments());
        intent.putExtra("extras_viewers", viewers);
        intent.putExtra("extras_msgOrganization", message.getOrganization());
        intent.putExtra("extras_viewers_userwpr", message.getViewerUserWprs());
        intent.putExtra("extras_viewers_patientwpr", message.getViewerPatientWprs());
        if (message.getOriginalMessageType() != null) {
            intent.putExtra("extras_original_message_type", message.getOriginalMessageType().getValue());
        }

        // Request code 3 sends the composer's result to the reply branch of
        // onPostLoginActivityResult.
        startActivityForResult(intent, 3);
    }

    protected void hideReplyButton(Message message) {
        if (this.replyButton != null) {
            this.replyButton.setVisibility(View.GONE);
            View rootView = getView();
            if (rootView != null) {
                // The reason snackbar is posted 500 ms later on the main looper and stays until
                // dismissed; it is skipped when there is no reply button or no root view at call
                // time.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> Snackbar.make(rootView, getCannotReplyReason(message), Snackbar.LENGTH_INDEFINITE).show(),
                        500);
            }
        }
    }

    /**
     * Picks the text explaining why a reply isn't allowed. Known reasons map to fixed strings, and
     * cross-deployment and closed-encounter reasons share the generic one. Can return null when a
     * string resource was chosen but the fragment has no context.
     */
    final String getCannotReplyReason(Message message) {
        String text = null;
        int resourceId = 0;
        switch (message.getNoReplyReason()) {
            case kNoReplyReasonWebMessage:
                resourceId = R.string.wp_messagebody_cannotReplyReasonWebMessage;
                break;
            case kNoReplyReasonAutomatedMessage:
                resourceId = R.string.wp_messagebody_cannotReplyAutomatedMessage;
                break;
            case kNoReplyReasonMarkedNoReply:
                resourceId = R.string.wp_messagebody_cannotReplyMarkedNoReply;
                break;
            case kNoReplyReasonExpired:
                resourceId = R.string.wp_messagebody_cannotReplyReasonExpired;
                break;
            case kNoReplyReasonMaintenance:
                resourceId = R.string.wp_messagebody_cannotReplyMaintenance;
                break;
            case kNoReplyReasonCrossDeployment:
            case kNoReplyReasonClosedEncounter:
                resourceId = R.string.wp_messagebody_cannotReplyGenericMessage;
                break;
            // Other reasons use the server-supplied text. For example, a non-blank text is
            // returned as it is, while a null or blank text falls back to the generic string.
            default:
                text = message.getNoReplyReasonText();
                if (StringUtils.isNullOrWhiteSpace(text)) {
                    resourceId = R.string.wp_messagebody_cannotReplyGenericMessage;
                }
                break;
        }

        // The resource string replaces any server text, but only while a context exists for
        // getString.
        if (resourceId != 0 && getContext() != null) {
            text = getString(resourceId);
        }

        return text;
    }

    /**
     * Gives the questionnaire kind passed as formHref: type 2 returns "Questionnaire", type 3
     * returns "HistoryQuestionnaire", and any other type returns null.
     */
    private String getQuestionnaireType(MessageTask task) {
        switch (task.getType()) {
            case 2:
                return "Questionnaire";
            case 3:
                return "HistoryQuestionnaire";
        }
        return null;
    }

    /**
     * Opens the appropriate form of questionnaire or scheduling for the provided {@link MessageTask}.
     * @param task The task that contains the correct form href
     * @param orgInfo The optional {@link OrganizationInfo} object of the message's organization.
     */
    private void openTask(MessageTask task, OrganizationInfo orgInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Type 1 tasks open scheduling through a deep link built from query parameters; every
        // other type opens the web task activity.
        if (task.getType() == 1) {
            Map<String, String> params = new HashMap<>();

            // When a ticket exists and ticket scheduling is available, the ticket ID is sent. The
            // message ID is added only if non-blank, and the task ID only alongside a message ID.
            if (task.getTicketId() != null && MyChartSession.isServiceAvailable(EpicServicesAvailable2017.TICKET_SCHEDULING)) {
                params.put("ticketId", task.getTicketId());
                if (!StringUtils.isNullOrWhiteSpace(currentMessage.getMessageId())) {
                    params.put("mid", currentMessage.getMessageId());

                    if (!StringUtils.isNullOrWhiteSpace(task.getTaskId())) {
                        params.put("task", task.getTaskId());
                    }
                }
            } else {
                // Without the ticket route, the message ID and task ID are always added, even if
                // blank.
                params.put("mid", currentMessage.getMessageId());
                params.put("task", task.getTaskId());
            }

            // For an external organization, pass its organization ID along with the deep link
            if (orgInfo != null && orgInfo.isExternal() &&
                    !StringUtils.isNullOrWhiteSpace(orgInfo.getOrganizationID())) {
                params.put("h2g_org_id", orgInfo.getOrganizationID());
            }

            // The link is executed at once. Any result other than ExecuteSuccess falls through to
            // the error snackbar below.
            String action = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params);
            WPAPIDeepLinkExecuteResult result = DeepLinkManager.execute(context, action);

            if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                // Launch successful, we're done.
                return;
            }
        } else {
            // Type 1 never reaches here, so the questionnaire kind is non-null for types 2 and 3.
            String formHref = getQuestionnaireType(task);
            Intent intent = WebMessageTasksActivity.makeIntent(
                    getContext(), formHref, currentMessage.getMessageId(), task.getTaskId(), orgInfo);

            // A zero request code means the type has no task activity, so no activity is started
            // and the error is shown instead.
            int resultCode = getRequestCode(task);

            if (intent != null && resultCode != 0) {
                startActivityForResult(intent, resultCode);

                return;
            }
        }

        // Task intent is null, or something else is wrong. Alert user.
        View snackBarAnchor = getView();
        // Reached when the deep link did not execute successfully or the task activity could not
        // be started.
        if (snackBarAnchor != null) {
            Snackbar.make(
                    snackBarAnchor,
                    getString(R.string.wp_generic_servererror),
                    Snackbar.LENGTH_SHORT).show();
        }
    }
}
