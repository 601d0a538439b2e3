/*
 * A Message is filled in one of two ways. parseXml walks one XML element of a Messages response,
 * assigning a field for each recognised child tag. The Parcelable methods copy the same fields to
 * and from a Parcel in one fixed order, so a message can travel between screens. The two enums are
 * stored as numeric codes: MessageType by an explicit value, and NoReplyReason by its position.
 * The four lists and the organization start as empty instances that parsing and parcel reading
 * fill in place.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message of the patient's inbox or sent folder, as the portal's Messages services send it: who
 * it is from, its text, whether the patient may reply (and why not), who else may read it, and
 * the tasks it asks for.
 */
public class Message implements IXmlParsable, Parcelable {

    /** The kind of message; a reply is sent as kMessageTypeReply. */
    public enum MessageType {
        /**
         * These numbers are the codes the portal sends and writeToParcel stores. Renumbering one
         * changes how those codes read back.
         */
        kMessageTypeUnknown(0),
        kMessageTypeMedicalAdvice(1),
        kMessageTypeCustomerService(2),
        kMessageTypeReply(3);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This is a linear search over the values. Any unlisted code, such as 7, gives
         * kMessageTypeUnknown rather than null.
         */
        static MessageType fromValue(int value) {
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return kMessageTypeUnknown;
        }
    }

    /** Why the patient may not reply, by the portal's reason codes (in this order, from 0). */
    public enum NoReplyReason {
        /**
         * Each constant's position is its code, both from the portal and in the parcel. For
         * example, code 4 is kNoReplyReasonExpired, so inserting or reordering constants shifts
         * every code.
         */
        kNoReplyReasonNone,
        kNoReplyReasonWebMessage,
        kNoReplyReasonAutomatedMessage,
        kNoReplyReasonMarkedNoReply,
        kNoReplyReasonExpired,
        kNoReplyReasonMaintenance,
        kNoReplyReasonCrossDeployment,
        kNoReplyReasonClosedEncounter,
        /**
         * This constant also stands for any code that is out of range or not a number (see
         * reason).
         */
        kNoReplyReasonOther
    }

    private String messageId;
    private String subject;
    private String body;
    private String from;
    private String provider;
    private Date date;
    private boolean read;
    private boolean canReply;
    /**
     * The default stays in place when the element is absent.
     */
    private NoReplyReason noReplyReason = NoReplyReason.kNoReplyReasonNone;
    private String noReplyReasonText;
    private boolean hasTasks;
    private boolean allowsAttachments;
    private MessageType originalMessageType;
    /**
     * These start as empty instances so parseXml and createFromParcel can fill them in place.
     */
    private OrganizationInfo organization = new OrganizationInfo(false);
    private ArrayList<String> viewers = new ArrayList<>();
    private ArrayList<String> viewerUserWprs = new ArrayList<>();
    private ArrayList<String> viewerPatientWprs = new ArrayList<>();
    private ArrayList<MessageTask> tasks = new ArrayList<>();

    public Message() {
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    /** The sender's name. */
    public String getFrom() {
        return from;
    }

    /** The ID of the provider a reply goes to. */
    public String getProvider() {
        return provider;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public boolean canReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public NoReplyReason getNoReplyReason() {
        return noReplyReason;
    }

    public String getNoReplyReasonText() {
        return noReplyReasonText;
    }

    /** Whether the message has tasks (also when the app does not read the tasks themselves). */
    public boolean hasTasks() {
        // The result is true when the XML flag was set or when any task was parsed.
        return hasTasks || !tasks.isEmpty();
    }

    public List<MessageTask> getTasks() {
        // The getter returns the message's own list, not a copy.
        return tasks;
    }

    public boolean allowsAttachments() {
        return allowsAttachments;
    }

    /** The type of the message this one answers, or null when it answers none. */
    public MessageType getOriginalMessageType() {
        return originalMessageType;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    /** The names of the others who may read the message (and its replies). */
    public List<String> getViewers() {
        return viewers;
    }

    public ArrayList<String> getViewerUserWprs() {
        return viewerUserWprs;
    }

    public ArrayList<String> getViewerPatientWprs() {
        return viewerPatientWprs;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if (tag.equalsIgnoreCase("MessageID")) {
                    messageId = parser.nextText();
                } else if (tag.equalsIgnoreCase("Subject")) {
                    subject = parser.nextText();
                } else if (tag.equalsIgnoreCase("Body")) {
                    body = parser.nextText();
                } else if (tag.equalsIgnoreCase("From")) {
                    from = parser.nextText();
                } else if (tag.equalsIgnoreCase("ProviderID")) {
                    provider = parser.nextText();
                } else if (tag.equalsIgnoreCase("Date")) {
                    date = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                } else if (tag.equalsIgnoreCase("IsRead")) {
                    // parseBoolean gives true only for "true" in any case. Any other text,
                    // including "1", gives false.
                    read = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("CanReply")) {
                    canReply = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("NoReplyReason")) {
                    noReplyReason = reason(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("NoReplyReasonText")) {
                    noReplyReasonText = parser.nextText();
                } else if (tag.equalsIgnoreCase("HasTasks")) {
                    hasTasks = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("AllowsAttachments")) {
                    allowsAttachments = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("OriginalMessageType")) {
                    String text = parser.nextText().trim();
                    // Only an all-digit string is looked up. For example, "3" gives
                    // kMessageTypeReply, "9" gives kMessageTypeUnknown, and an empty string or
                    // "-1" gives null.
                    originalMessageType = text.matches("\\d+") ? MessageType.fromValue(Integer.parseInt(text)) : null;
                } else if (tag.equalsIgnoreCase("Organization")) {
                    // The organization reads its own element up to its closing tag and fills the
                    // default instance.
                    organization.parseXml(parser, tag);
                } else if (tag.equalsIgnoreCase("Viewers")) {
                    // The string items of the element are appended to the existing list.
                    XmlParserUtils.parseStringList(parser, event, viewers, tag);
                } else if (tag.equalsIgnoreCase("ViewerUserWprs")) {
                    XmlParserUtils.parseStringList(parser, event, viewerUserWprs, tag);
                } else if (tag.equalsIgnoreCase("ViewerPatientWprs")) {
                    XmlParserUtils.parseStringList(parser, event, viewerPatientWprs, tag);
                } else if (tag.equalsIgnoreCase("Tasks")) {
                    // Items tagged MessageTask inside Tasks are parsed and appended to tasks.
                    tasks.addAll(XmlParserUtils.parseList(parser, "MessageTask", tag, MessageTask.class).getItems());
                }
            }
            // This advances past the current event. For a handled element, nextText or the
            // sub-parser has already moved past its content.
            event = parser.next();
        }
    }

    private static NoReplyReason reason(String code) {
        NoReplyReason[] reasons = NoReplyReason.values();
        // Traced: "2" gives kNoReplyReasonAutomatedMessage. "9" fails the bound, since 9 is not
        // below 9, so it gives kNoReplyReasonOther. "" and "-1" fail the digit match, so they also
        // give kNoReplyReasonOther.
        return code.matches("\\d+") && Integer.parseInt(code) < reasons.length
                ? reasons[Integer.parseInt(code)] : NoReplyReason.kNoReplyReasonOther;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so this write order must match createFromParcel
        // exactly, field for field.
        dest.writeString(messageId);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(from);
        dest.writeString(provider);
        // Long.MIN_VALUE marks a missing date, and createFromParcel turns it back into null.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(canReply ? 1 : 0);
        // The ordinal is written here and read back through values(), so both sides rely on the
        // same constant order.
        dest.writeInt(noReplyReason.ordinal());
        dest.writeString(noReplyReasonText);
        dest.writeInt(hasTasks ? 1 : 0);
        dest.writeInt(allowsAttachments ? 1 : 0);
        // -1 marks a null type, since every MessageType code is 0 or more.
        dest.writeInt(originalMessageType == null ? -1 : originalMessageType.getValue());
        dest.writeParcelable(organization, flags);
        dest.writeStringList(viewers);
        dest.writeStringList(viewerUserWprs);
        dest.writeStringList(viewerPatientWprs);
        dest.writeTypedList(tasks);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            // The default constructor supplies the empty lists that readStringList and
            // readTypedList fill.
            Message message = new Message();
            message.messageId = source.readString();
            message.subject = source.readString();
            message.body = source.readString();
            message.from = source.readString();
            message.provider = source.readString();
            long time = source.readLong();
            message.date = time == Long.MIN_VALUE ? null : new Date(time);
            message.read = source.readInt() == 1;
            message.canReply = source.readInt() == 1;
            message.noReplyReason = NoReplyReason.values()[source.readInt()];
            message.noReplyReasonText = source.readString();
            message.hasTasks = source.readInt() == 1;
            message.allowsAttachments = source.readInt() == 1;
            int original = source.readInt();
            // A negative value restores null. Any other value is mapped through fromValue, so an
            // unknown code becomes kMessageTypeUnknown.
            message.originalMessageType = original < 0 ? null : MessageType.fromValue(original);
            // OrganizationInfo's class loader is passed so the parcelled organization can be
            // rebuilt as that class.
            message.organization = source.readParcelable(OrganizationInfo.class.getClassLoader());
            source.readStringList(message.viewers);
            source.readStringList(message.viewerUserWprs);
            source.readStringList(message.viewerPatientWprs);
            source.readTypedList(message.tasks, MessageTask.CREATOR);
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
