/*
 * Reads one task of a message from the portal's XML with a pull parser and passes it between
 * Android components as a Parcelable. parseXml fills the fields from the child tags it knows.
 * writeToParcel and CREATOR write and read the same five fields in the same order, so a change to
 * one must be made to the other at the same place.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A task a message asks the patient to do: schedule an appointment (type 1), answer a
 * questionnaire (2) or a history questionnaire (3); -1 for a kind the app does not know.
 */
public class MessageTask implements IXmlParsable, Parcelable {
    private String taskId;
    private String ticketId;
    private String name;
    /**
     * Starts at -1, so a task whose XML has no Type tag keeps the unknown kind.
     */
    private int type = -1;
    private boolean completed;

    public MessageTask() {
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Moves off the current event before the first check, then reads events until
        // XmlParserUtils.shouldContinueParsing stops at endTagName. Tag names match in any case,
        // and unknown tags are passed over.
        int event = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = XmlParserUtils.getTagName(parser);
                if (tag.equalsIgnoreCase("TaskID")) {
                    taskId = parser.nextText();
                } else if (tag.equalsIgnoreCase("TicketID")) {
                    ticketId = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("Type")) {
                    String text = parser.nextText().trim();
                    // The pattern must match the whole trimmed text, so " 2 " gives 2 while "12"
                    // or "0" give -1, and parseInt only ever sees one of three digits.
                    type = text.matches("[123]") ? Integer.parseInt(text) : -1;
                } else if (tag.equalsIgnoreCase("IsCompleted")) {
                    completed = Boolean.parseBoolean(parser.nextText().trim());
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(ticketId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(completed ? 1 : 0);
    }

    public static final Creator<MessageTask> CREATOR = new Creator<MessageTask>() {
        @Override
        public MessageTask createFromParcel(Parcel source) {
            MessageTask task = new MessageTask();
            task.taskId = source.readString();
            task.ticketId = source.readString();
            task.name = source.readString();
            task.type = source.readInt();
            // A 1 read back as true mirrors the 1 or 0 that writeToParcel writes for completed.
            task.completed = source.readInt() == 1;
            return task;
        }

        @Override
        public MessageTask[] newArray(int size) {
            return new MessageTask[size];
        }
    };
}
