package epic.mychart.android.library.webapp

import android.os.Parcel
import android.os.Parcelable

/**
 * A named value handed to a feature screen, such as a query parameter of a deep link. A null value
 * is kept as "".
 */
class Parameter(val name: String, value: String?) : Parcelable {
    var value: String = value ?: ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "$name=$value"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Parameter> = object : Parcelable.Creator<Parameter> {
            override fun createFromParcel(source: Parcel): Parameter = Parameter(source.readString().orEmpty(), source.readString())
            override fun newArray(size: Int): Array<Parameter?> = arrayOfNulls(size)
        }
    }
}
