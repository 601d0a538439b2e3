package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.google.gson.annotations.SerializedName

data class LinkedOrganization(
        @SerializedName("CELocationId") val ceLocationId: String,
        @SerializedName("FallbackCELocationId") val fallbackCELocationId: String,
        @SerializedName("IsPayerOnly") val isPayerOnly: Boolean = false,
        @SerializedName("IsPayvider") val isPayvider: Boolean = false,
        @SerializedName("PayerCvgName") val payerCvgName: String?,
        @SerializedName("PayerCvgLogoData") private val _payerCvgLogoData: List<Byte>?
):PEOrganizationInfo() {

    /**
     * Declared in the body, so this is left out of equals, hashCode and copy. A copy decodes the
     * logo again. Transient: the decoded logo is no part of the JSON the response is read from.
     */
    @Transient
    private var logoBitmap: Bitmap? = null

    override fun getPayerName(): String? = payerCvgName

    // Decoded lazily from the raw logo bytes and cached
    val payerCvgLogo: Bitmap?
        get() {
            if (this._payerCvgLogoData.isNullOrEmpty()) return null
            // decodeByteArray returns null for undecodable data, so nothing is cached and every
            // later read decodes again.
            if (this.logoBitmap == null) {
                _payerCvgLogoData.toByteArray().apply {
                    this@LinkedOrganization.logoBitmap = BitmapFactory.decodeByteArray(this, 0, this.size)
                }
            }
            return this.logoBitmap
        }

    /**
     * Reading this triggers the logo decode. It is false when the name is blank or the bytes don't
     * decode.
     */
    val hasPayerLogoAndName: Boolean
        get() = !payerCvgName.isNullOrBlank() && payerCvgLogo != null
}
