/*
 * Holds one server-defined list entry as three strings, filled either from its XML element by
 * parseXml or from a Parcel. The Parcel constructor and writeToParcel must keep value, name, title
 * in the same order, or the fields come back swapped.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One entry of a list the server defines (a sex, a language, a specialty, a role): its value
 * (the entry's number), its name and its title.
 */
public class Category implements IParcelable {

    private String value;
    private String name;
    private String title;

    public Category() {
        super();
    }

    public Category(Parcel in) {
        value = in.readString();
        name = in.readString();
        title = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        // Moves past the element's own start tag first, so the loop begins on its first child.
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased before matching, so "Number" and "VALUE" both fill
                // value; other tags are skipped, and a repeated tag overwrites the earlier
                // reading.
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "value":
                    case "number":
                        // nextText leaves the parser on this child's end tag, so the next() at the
                        // loop's end moves on to the following sibling.
                        value = xpp.nextText();
                        break;
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "title":
                        title = xpp.nextText();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
        out.writeString(name);
        out.writeString(title);
    }

    /**
     * Android rebuilds a Category through this, by way of the Parcel constructor.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
