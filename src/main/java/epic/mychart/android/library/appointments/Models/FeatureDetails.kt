/*
 * Holds a feature's id, label and icon as strings, filled from XML by parseXml or from a Parcel,
 * and written back to a Parcel in the same field order. parseXml keeps reading events until
 * XmlParserUtils.shouldContinueParsing says to stop, and picks the three fields out by element
 * name. CREATOR rebuilds instances through the Parcel constructor.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable
import epic.mychart.android.library.custominterfaces.XmlParsable
import epic.mychart.android.library.utilities.XmlParserUtils
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

class FeatureDetails(featureId: String = "", label: String = "", icon: String = "") : Parcelable, XmlParsable {
    private var _featureId = featureId
    private var _label = label
    private var _icon = icon

    val featureId get() = _featureId
    val label get() = _label
    val icon get() = _icon

    /**
     * Reads the fields in the order writeToParcel writes them; a null string from the parcel
     * throws at !!.
     */
    constructor(parcel: Parcel) : this() {
        _featureId = parcel.readString()!!
        _label = parcel.readString()!!
        _icon = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_featureId)
        parcel.writeString(_label)
        parcel.writeString(_icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun parseXml(parser: XmlPullParser, className: String?) {
        // Advances before the first check, so the event the parser sits on when called is never
        // matched itself.
        var eventType = parser.next()
        while (XmlParserUtils.shouldContinueParsing(parser, eventType, className)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US lets "FeatureId" and "FEATUREID" both match; any
                // other element is skipped, and absent fields keep their constructor values.
                when (XmlParserUtils.getElementNameWithoutNamespace(parser).lowercase(Locale.US)) {
                    "featureid" -> {
                        _featureId = parser.nextText()
                    }

                    "label" -> {
                        _label = parser.nextText()
                    }

                    "icon" -> {
                        _icon = parser.nextText()
                    }
                }
            }
            eventType = parser.next()
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeatureDetails> {
            override fun createFromParcel(parcel: Parcel): FeatureDetails {
                return FeatureDetails(parcel)
            }

            override fun newArray(size: Int): Array<FeatureDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
