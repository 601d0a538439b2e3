package epic.mychart.android.library.webapp

import android.os.Parcel
import android.os.Parcelable

/**
 * A named value handed to a feature screen, such as a query parameter of a deep link. A null value
 * is kept as "". It is a web page's parameter too: a portal web view the screen hosts takes the
 * screen's query parameters as its own.
 */
class Parameter(name: String, value: String?) : com.brivitra.patientengagement.core.mychartweb.Parameter(name, value ?: "") {

    override fun toString(): String = "$name=$value"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Parameter> = object : Parcelable.Creator<Parameter> {
            override fun createFromParcel(source: Parcel): Parameter = Parameter(source.readString().orEmpty(), source.readString())
            override fun newArray(size: Int): Array<Parameter?> = arrayOfNulls(size)
        }
    }
}
