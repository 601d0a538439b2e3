/*
 * Holds the pattern, item and two targets that Goal.getDescription uses to build a goal's
 * sentence. Goal.parseXml hands the titleinfo subtree to parseXml, which fills the four strings
 * from like-named child tags, and writeToParcel and TitleInfo(Parcel) carry them in the same
 * order.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class whose purpose is to hold the content retrieved for a TitleInfo in a response from the server.
 */
public class TitleInfo implements IParcelable {

    /**
     * Each field stays null when its tag is absent; Goal.getDescription switches on pattern and
     * returns the goal title for values it does not list.
     */
    private String pattern;
    private String item;
    /**
     * target1 is the value used by single-target patterns such as gte and eq, and target2 by lte
     * and lt; two-target patterns use both.
     */
    private String target1;
    private String target2;

    /**
     * Returns the pattern of the TitleInfo, such as eq, gte, gtelt, gtlt, gt, lte, lt, neq,
     * gtelte or gtlte
     *
     * @return          The pattern of the TitleInfo
     */
    public String getPattern() {
        return pattern;
    }


    public String getItem() {
        return item;
    }

    public String getTarget1() {
        return target1;
    }

    public String getTarget2() {
        return target2;
    }

    public TitleInfo() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Tag names are lowercased before matching, so Target1 and TARGET1 both set target1; other
     * tags are skipped until shouldContinueParsing stops at endTagName.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (StringUtil.toLowerCase(XmlParserUtils.getTagName(xpp))) {
                    case "pattern":
                        this.pattern = xpp.nextText();
                        break;
                    case "item":
                        this.item = xpp.nextText();
                        break;
                    case "target1":
                        this.target1 = xpp.nextText();
                        break;
                    case "target2":
                        this.target2 = xpp.nextText();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * The order pattern, item, target1, target2 must match TitleInfo(Parcel); writeString and
     * readString both carry null values.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pattern);
        out.writeString(item);
        out.writeString(target1);
        out.writeString(target2);
    }

    public static final Parcelable.Creator<TitleInfo> CREATOR
            = new Parcelable.Creator<TitleInfo>() {
        @Override
        public TitleInfo createFromParcel(Parcel in) {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size) {
            return new TitleInfo[size];
        }
    };

    public TitleInfo(Parcel in) {
        pattern = in.readString();
        item = in.readString();
        target1 = in.readString();
        target2 = in.readString();
    }
}
