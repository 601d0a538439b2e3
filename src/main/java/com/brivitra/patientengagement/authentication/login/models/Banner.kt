package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.google.gson.annotations.SerializedName

/**
 * The notice an organization shows on its login card: a short text, an optional longer one and a
 * button that opens a feature.
 */
class Banner {
    @SerializedName("ShortText")
    val shortText: String? = null

    @SerializedName("LongText")
    val longText: String? = null

    @SerializedName("Feature")
    val feature: LoginFeature? = null

    @SerializedName("Type")
    private val type: Int = 0

    val bannerType: BannerType
        get() = BannerType.fromInt(type)
}
