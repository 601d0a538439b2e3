package epic.mychart.android.library.messages;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The portal's message services (2016 XML, Messages/...) for the current patient: read a message
 * of a folder, ask whether it may be answered, send the reply, delete it.
 */
public final class MessageService {

    private MessageService() {
    }

    /** The folder a message is read from. */
    public enum MessageFolder {
        INBOX,
        SENT
    }

    public interface MessageListener {
        void onMessageLoaded(Message message);

        void onFailure(ErrorInfo errorInfo);
    }

    public interface ReplyCheckListener {
        void onCanReply(String replyId);

        void onCannotReply(String replyId);

        void onFailure(ErrorInfo errorInfo);
    }

    public interface SendReplyListener {
        void onReplySent(String newMessageId);

        /** The portal refused the reply: the message may no longer be answered. */
        void onCannotReply();

        void onFailure(ErrorInfo errorInfo);
    }

    public interface DeleteMessageListener {
        void onSuccess(String newMessageID);

        void onFailure(ErrorInfo errorInfo);
    }

    /**
     * Reads the message (by its ID, or the encrypted ID a link carries) from the folder; the portal
     * marks an inbox message read when it is read.
     */
    public static void getMessage(String messageId, boolean encrypted, @Nullable String orgId, MessageFolder folder,
                                  MessageListener listener) {
        send("GetMessage", listener::onFailure, xml -> {
            Message message = XmlParserUtils.parse(xml, "Message", Message.class);
            if (message == null) {
                listener.onFailure(new ErrorInfo());
            } else {
                listener.onMessageLoaded(message);
            }
        }, "MessageID", messageId, "IsEncrypted", String.valueOf(encrypted), "OrganizationID", orgId, "Folder", folder.name());
    }

    /** Asks the portal whether the patient may still reply to the message. */
    public static void checkCanReply(String messageId, OrganizationInfo organization, ReplyCheckListener listener) {
        send("CheckMessageReply", listener::onFailure, xml -> {
            Map<String, String> answer = properties(xml);
            if (Boolean.parseBoolean(answer.get("CanReply"))) {
                listener.onCanReply(answer.get("ReplyID"));
            } else {
                listener.onCannotReply(answer.get("ReplyID"));
            }
        }, "MessageID", messageId, "OrganizationID", externalId(organization));
    }

    /** Sends the patient's reply to the message to its providers. */
    public static void sendReply(String originalMessageId, String subject, String body, List<String> recipients,
                                 @Nullable OrganizationInfo organization, SendReplyListener listener) {
        send("SendReply", listener::onFailure, xml -> {
            Map<String, String> answer = properties(xml);
            if (Boolean.parseBoolean(answer.get("Sent"))) {
                listener.onReplySent(answer.get("MessageID"));
            } else {
                listener.onCannotReply();
            }
        }, "OriginalMessageID", originalMessageId, "Subject", subject, "Body", body,
                "Recipients", String.join(",", recipients), "OrganizationID", externalId(organization));
    }

    /** Deletes the message from the folder; the listener gets the ID it keeps among the deleted. */
    public static void deleteMessage(Context context, Message message, MessageFolder folder, DeleteMessageListener listener) {
        send("DeleteMessage", listener::onFailure, xml -> listener.onSuccess(properties(xml).get("NewMessageID")),
                "MessageID", message.getMessageId(), "Folder", folder.name(), "OrganizationID", externalId(message.getOrganization()));
    }

    @Nullable
    private static String externalId(@Nullable OrganizationInfo organization) {
        return organization != null && organization.isExternal() ? organization.getOrganizationID() : null;
    }

    private static Map<String, String> properties(String xml) {
        return XmlParserUtils.parseObjectListFromXml(xml, "Message", Message.class).getProperties();
    }

    private interface Answer {
        void read(String xml);
    }

    private interface Failure {
        void fail(ErrorInfo errorInfo);
    }

    /**
     * Posts {service}Request with the name/value pairs (a null value is left out) for the current
     * patient.
     */
    private static void send(String service, Failure failure, Answer answer, String... fields) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncTaskCallback<Object>() {
            @Override
            public void onTaskCompleted(Object response) {
                answer.read((String) response);
            }

            @Override
            public void onTaskFailed(ErrorInfo errorInfo) {
                failure.fail(errorInfo);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setAuthenticationRequired(true);
        try {
            XmlRequestBuilder xml = new XmlRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
            xml.startDocument();
            xml.startTag(service + "Request");
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    xml.writeElement(fields[i], fields[i + 1]);
                }
            }
            xml.endTag(service + "Request");
            xml.endDocument();
            task.sendRequest("Messages/" + service, xml.toString(), MyChartSession.getCurrentUserId());
        } catch (IOException e) {
            failure.fail(new ErrorInfo(e));
        }
    }
}
