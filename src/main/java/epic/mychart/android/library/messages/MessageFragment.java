package epic.mychart.android.library.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * Shows one message of a folder: sender, subject, date and text, a footer with the reply and
 * delete buttons. The message is read from the portal when the screen starts (and again on
 * {@link #reloadMessage}); subclasses add what their folder offers in {@link #onMessageLoaded}.
 */
public abstract class MessageFragment extends MyChartFragment {

    /** The screen showing the fragment hears what happened to the message. */
    public interface MessageFragmentListener {
        void onMessageRead(Message message);

        void onMessageDeleted(Message message, MessageService.MessageFolder folder);

        void onAllTasksCompleted(Message message);
    }

    protected MessageService.MessageFolder folder;
    protected String messageId;
    protected boolean messageIdEncrypted;
    protected String organizationId;
    protected Message currentMessage;

    protected View contentView;
    protected View replyButton;
    protected View footerView;
    protected View replyProgressView;

    private boolean loadStarted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currentMessage = args.getParcelable(".messages.MessageService#KEY_MESSAGE");
        }
        if (currentMessage != null) {
            organizationId = currentMessage.getOrganization().isExternal() ? currentMessage.getOrganization().getOrganizationID() : null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wp_msg_message_fragment, container, false);
        replyButton = contentView.findViewById(R.id.wp_message_reply);
        footerView = contentView.findViewById(R.id.wp_message_footer);
        replyProgressView = contentView.findViewById(R.id.wp_message_reply_progress);
        contentView.findViewById(R.id.wp_message_delete).setOnClickListener(v -> {
            if (currentMessage != null) {
                deleteMessage(currentMessage);
            }
        });
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loadStarted) {
            loadStarted = true;
            reloadMessage();
        }
    }

    /**
     * Reads the message (by the ID given, else the shown message's) from the portal again; a
     * failure is shown by the screen, which closes.
     */
    protected void reloadMessage() {
        boolean byGivenId = messageId != null || currentMessage == null;
        MessageService.getMessage(byGivenId ? messageId : currentMessage.getMessageId(), byGivenId && messageIdEncrypted, organizationId, folder,
                new MessageService.MessageListener() {
                    @Override
                    public void onMessageLoaded(Message message) {
                        if (isAdded()) {
                            currentMessage = message;
                            MessageFragment.this.onMessageLoaded();
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (isAdded()) {
                            onWebServiceTaskFailed(errorInfo, true);
                        }
                    }
                });
    }

    /** Shows the loaded {@link #currentMessage}. */
    protected void onMessageLoaded() {
        ((TextView) contentView.findViewById(R.id.wp_message_subject)).setText(currentMessage.getSubject());
        ((TextView) contentView.findViewById(R.id.wp_message_from)).setText(MessageUtil.getDisplayName(currentMessage.getFrom()));
        ((TextView) contentView.findViewById(R.id.wp_message_date)).setText(
                DateUtil.formatDate(getContext(), currentMessage.getDate(), DateUtil.DateFormatType.DATETIME));
        ((TextView) contentView.findViewById(R.id.wp_message_body)).setText(currentMessage.getBody());
        footerView.setVisibility(View.VISIBLE);
        setUpReply();
    }

    /** Shows the reply button when the folder's messages may be answered; none by default. */
    protected void setUpReply() {
    }

    protected abstract void deleteMessage(Message message);
}
