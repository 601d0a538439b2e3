/*
 * Lists web server technologies by integer code, which Gson reads from quoted numbers.
 */
package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

enum class WebServerTechnology(val value: Int) {

    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    VisualBasicAndDotNet(1),

    @SerializedName("2")
    DotNetOnly(2);

    companion object {
        @JvmStatic
        fun getEnum(value: Int): WebServerTechnology {
            // An unmatched code such as 7 falls back to Unknown instead of throwing.
            return entries.firstOrNull { it.value == value } ?: Unknown
        }
    }

}
