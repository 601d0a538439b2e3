/*
 * Describes a device linked to a health data account, filled from JSON through the Gson names,
 * from XML through parseXml, or from a Parcel. The source is not stored as an enum: source reads
 * and writes the platform string, so every path that sets platform also changes source. The linked
 * time is kept both as raw text, which is what gets parceled, and as a Date parsed from that text.
 * Two devices count as equal whenever their ids match.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.custominterfaces.IParcelable
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.StringUtil
import epic.mychart.android.library.utilities.XmlParserUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.Date

open class LinkedDevice(
    @SerializedName(value = "ID")
    var id: String,
    @SerializedName(value = "Name")
    var name: String,
    accountType: FlowsheetReadingExternalSource,
    @SerializedName(value = "Info")
    var info: String? = null,
    @SerializedName(value = "PairedClientID")
    var pairedClientId: String? = null
): IParcelable {

    /**
     * Has no backing field; each read converts platform through getExternalSource.
     */
    var source: FlowsheetReadingExternalSource
        get() = FlowsheetReadingExternalSource.getExternalSource(platform)
        set(value) {
            platform = value.getString()
        }

    @SerializedName(value = "Platform")
    private var platform: String = FlowsheetReadingExternalSource.UNKNOWN.getString()

    @SerializedName(value = "LinkedInstantUTC")
    private var utcDateString: String? = null
    private var linkedInstantUTC: Date? = null

    constructor() : this("", "", FlowsheetReadingExternalSource.UNKNOWN)

    /**
     * Must stay below the platform declaration, because initializers run in order and platform's
     * default would otherwise overwrite accountType.
     */
    init {
        source = accountType
    }

    /**
     * Tries the format without seconds first, then the one with seconds; if neither parses, the
     * Date stays null and the stored text becomes an empty string rather than the input.
     */
    private fun setLinkedInstantUtc(dateString: String?) {
        linkedInstantUTC = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_WITH_TIMEZONE_WITHOUT_SECONDS)
        if (linkedInstantUTC == null) {
            linkedInstantUTC = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_WITH_TIMEZONE)
        }
        if (linkedInstantUTC != null) {
            utcDateString = dateString
        } else {
            utcDateString = ""
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseXml(parser: XmlPullParser, startTag: String?) {
        while (true) {
            val eventType = parser.next()
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased, so "PairedClientID" and "pairedclientid" both match,
                // and unrecognized tags are passed over.
                when (StringUtil.toLowerCase(XmlParserUtils.getTagName(parser))) {
                    "id" -> id = parser.nextText()
                    "info" -> info = parser.nextText()
                    "name" -> name = parser.nextText()
                    "pairedclientid" -> pairedClientId = parser.nextText()
                    "linkedinstantutc" -> setLinkedInstantUtc(parser.nextText())
                    "platform" -> platform = parser.nextText()
                }
            }

            // The loop has no other exit, so it only ends when shouldContinueParsing reports the
            // end of the element named by startTag.
            if (!XmlParserUtils.shouldContinueParsing(parser, eventType, startTag)) {
                return
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedDevice) return false

        // Only id decides equality, so name, platform and dates are ignored; hashCode also uses
        // only id, so sets and maps treat devices with the same id as one.
        return other.id == this.id
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    companion object {

        /**
         * Describes this phone: the id is created if none exists yet, the model goes into info,
         * and the paired client and linked time stay unset.
         */
        fun createForCurrentDevice(externalSource: FlowsheetReadingExternalSource): LinkedDevice {
            val deviceId = DeviceAuthManager.getOrCreateDeviceId()
            val deviceName = DeviceAuthManager.getDeviceName()
            val deviceInfo = DeviceAuthManager.getDeviceModel()
            return LinkedDevice(deviceId, deviceName, externalSource, deviceInfo)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LinkedDevice?> =
            object : Parcelable.Creator<LinkedDevice?> {
                override fun createFromParcel(parcel: Parcel): LinkedDevice? {
                    return LinkedDevice(parcel)
                }

                override fun newArray(size: Int): Array<LinkedDevice?> {
                    return kotlin.arrayOfNulls<LinkedDevice?>(size)
                }
            }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a missing id or name becomes an
     * empty string, and the Date is rebuilt by parsing the parceled text.
     */
    constructor(parcel: Parcel) : this() {
        platform = FlowsheetReadingExternalSource.UNKNOWN.getString()
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        info = parcel.readString()
        platform = parcel.readString() ?: FlowsheetReadingExternalSource.UNKNOWN.getString()
        setLinkedInstantUtc(parcel.readString())
        pairedClientId = parcel.readString()

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(info)
        dest.writeString(platform)
        // Only the text form is written, and the parsed Date is not parceled.
        dest.writeString(utcDateString)
        dest.writeString(pairedClientId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
