/*
 * Holds one account's person record, filled from JSON by the SerializedName keys, and answers the
 * IPEPerson queries asked of it. The nickname comes from the HTML-stripped display name, then the
 * unwrapped name, then the legal name. The photo exists both as raw bytes and as a cached bitmap:
 * the bitmap is decoded from the bytes when they are set or on first read, and setPhoto or
 * updatePhoto replace it directly. Feature checks take three paths: licensed-feature strings,
 * security points held in AccessInformation, and per-release feature-bit sets on user objects,
 * which the companion handles.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.google.gson.annotations.SerializedName

open class MyChartPerson : IPEPerson
{
    @SerializedName(value = "EncryptedAccountID")
    var encryptedAccountId: String? = null

    @SerializedName(value = "DisplayName")
    private var _displayName: String? = null

    // getWebServiceUrl returns this only for the Interconnect URL type.
    @SerializedName(value = "HomeURL")
    var homeUrl = ""

    @SerializedName(value = "LegalName")
    var legalName = ""

    @SerializedName(value = "Name")
    var name: String? = null

    // Exposed as a plain field to Java callers, and returned by getIdentifier.
    @SerializedName(value = "AccountID")
    @JvmField
    var accountId = ""

    @SerializedName("AccountIDType")
    @JvmField
    var accountIdType = IAuthenticationComponentAPI.IDType.UNKNOWN

    // Starts as an empty AccessInformation, and every hasSecurityPoint check is delegated to it.
    @SerializedName(value = "FeatureInformation")
    var featureInformation = AccessInformation()

    // Setting the raw photo bytes also decodes them into the cached bitmap
    @SerializedName(value = "Photo")
    private var photoData: ByteArray? = null
        set(value) {
            field = value
            // A null value leaves any bitmap that is already cached in place.
            if (photoData != null)
            {
                photo = BitmapFactory.decodeByteArray(photoData, 0, photoData!!.size)
            }
        }

    @SerializedName(value = "PhotoBlobResourceTicket")
    var photoBlobResourceTicket: String? = null

    // Kept private so reads and writes go only through getFeatureLoadStatus and
    // setFeatureLoadStatus.
    @SerializedName(value = "FeatureLoadStatus")
    private var featureLoadStatus : IAuthenticationComponentAPI.FeatureLoadStatus = IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN

    @SerializedName("EnabledLicensedFeatures")
    var enabledLicensedFeatures = listOf<String>()

    // Written by updateColorIndex.
    @SerializedName("ColorIndex")
    var colorIndex : Int = 0

    // When this list is non-empty, getNickname can return the refusal-name form.
    @SerializedName("AllowedServiceAreas")
    var allowedServiceAreas : List<String> = listOf()


    private var photo: Bitmap? = null

    // HTML-free version of the serialized display name, computed lazily
    private var displayName: String? = null
        get()
        {
            // Filled once from the serialized value. After that, the setter keeps both fields
            // equal, so later reads return the stored value directly.
            if (field == null && _displayName != null)
            {
                field = StringUtils.removeHtml(_displayName!!)
            }

            return field
        }
        set(value) {
            // Strips HTML once and writes the result to the serialized field as well, so
            // toPersonType carries the updated nickname. Null clears both fields.
            _displayName = value?.let { StringUtils.removeHtml(it) }
            field = _displayName
        }


    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus = featureLoadStatus
    fun setFeatureLoadStatus(status: IAuthenticationComponentAPI.FeatureLoadStatus)
    {
        this.featureLoadStatus = status;
    }

    fun getPhoto(): Bitmap? {
        // Raw bytes are decoded only when no bitmap is cached, so a bitmap from setPhoto or
        // updatePhoto is kept. If the bytes cannot be decoded, decodeByteArray returns null and
        // the cached photo stays null.
        if (photo == null) {
            if (photoData != null) {
                photo = BitmapFactory.decodeByteArray(photoData, 0, photoData!!.size)
            }
        }

        return photo
    }

    fun setPhoto(photo: Bitmap?)
    {
        this.photo = photo
    }

    override fun getFullname(): String {
        // When unwrap yields null, the legal name is used, and it defaults to an empty string.
        return StringUtils.unwrap(name) ?: legalName
    }

    override fun getWebServiceUrl(urlType: UrlType?): String {
        return when (urlType) {
            // Any other type, including null, yields an empty string.
            UrlType.Interconnect -> homeUrl
            else -> ""
        }
    }

    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean
    {
        // The match ignores case, so "Billing" matches "BILLING". An empty list always gives
        // false.
        return enabledLicensedFeatures.any { it.equals( licensedFeature, ignoreCase = true)}
    }

    override fun getNickname(): String {
        // With no context, the refusal-name form is never chosen.
        return getNickname(null, false)
    }

    override fun getAccountIdType(): IAuthenticationComponentAPI.IDType {
        return accountIdType
    }

    override fun getIdentifier(): String {
        return accountId
    }

    override fun getEncryptedIdentifier(): String {
        // A null encrypted ID is returned as an empty string, so the result is never null.
        return encryptedAccountId ?: ""
    }

    override fun getNickname(context: Context?, preferRefusalName: Boolean): String {
        // fullname calls getFullname(), so the chain is display name, then name, then legal name.
        val defaultName =  StringUtils.unwrap(displayName) ?: fullname

        // All three conditions must hold. For example, with areas ["A", "B"], preferRefusalName
        // true and a context, the result is wp_refusal_name formatted with the default name and
        // "A, B".
        return if (allowedServiceAreas.isNotEmpty() && preferRefusalName && context != null)
            context.getString(R.string.wp_refusal_name, defaultName, allowedServiceAreas.joinToString(", "))
        else
            defaultName
    }

    override fun updateNickname(nickname: String?) {
        // Goes through the displayName setter, so HTML is stripped before the value is stored.
        displayName = nickname
    }

    override fun updatePhoto(photo: Bitmap?) {
        this.photo = photo
        // Only the ticket is cleared. photoData is kept, and getPhoto() decodes it only when no
        // bitmap is cached.
        photoBlobResourceTicket = null
    }

    override fun getColor(context: Context): Int {
        ErrorUtil.throwInternalAppNotImplementedError()
        return Color.BLACK
    }

    override fun getTextColor(context: Context): Int {
        ErrorUtil.throwInternalAppNotImplementedError()
        return Color.WHITE
    }

    override fun updateColorIndex(colorIndex: Int) {
        this.colorIndex = colorIndex
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        return featureInformation.featureEnabled(feature)
    }

    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap?
    {
        // Asks for the fallback. The three-argument overload returns the same bitmap as
        // getPhoto().
        return getPhoto(context, true, listener)
    }

    override fun getPhoto(context: Context?, useFallback: Boolean, listener: IImageLoaderListener?): Bitmap? {

        return getPhoto()
    }

    // Converts this person into another model type by round-tripping it through JSON
    inline fun <reified T> toPersonType(type: Class<T> = T::class.java): T {
        return GsonUtil.getGson(T::class.java).let {
            // Serializes this object and parses the JSON as the requested type. The result is a
            // separate object, so later edits to either one do not affect the other.
            it.fromJson(it.toJson(this), type)
        }
    }

    @Suppress("USELESS_CAST")
    @JvmSuppressWildcards
    companion object
    {
        @JvmStatic
        fun hasAtLeastOneOf(securityPoints: Collection<String>, person: MyChartPerson?): Boolean
        {
            // An empty collection or a null person gives false. Otherwise the loop returns true at
            // the first security point the person has.
            if (securityPoints.isNotEmpty())
            {
                for (s: String in securityPoints)
                {
                    if (person != null && person.hasSecurityPoint(s))
                    {
                        return true
                    }
                }
            }

            return false
        }

        @JvmStatic
        fun hasSecurityPoint(securityPoint: String?, person: IPEPerson?): Boolean {
            if (person != null) {
                // A null security point is checked as an empty string rather than rejected.
                return person.hasSecurityPoint(securityPoint ?: "")
            }
            return false
        }

        // Only MyChartUser instances are checked, and any other user type or null gives false.
        // Pre-login bits are always false here. Every other bit is looked up in the user's set for
        // its matching release.
        @JvmStatic
        fun featureAvailable(featureBit: IFeatureBit, person: IPEUser?) = when (person)
        {
            is MyChartUser -> when (featureBit)
            {
                is EpicServicesAvailablePrelogin -> false
                is EpicServicesAvailable2011 -> person.available2011Features.contains(featureBit)
                is EpicServicesAvailable2012 -> person.available2012Features.contains(featureBit)
                is EpicServicesAvailable2013 -> person.available2013Features.contains(featureBit)
                is EpicServicesAvailable2014 -> person.available2014Features.contains(featureBit)
                is EpicServicesAvailable2015 -> person.available2015Features.contains(featureBit)
                is EpicServicesAvailable2016 -> person.available2016Features.contains(featureBit)
                is EpicServicesAvailable2017 -> person.available2017Features.contains(featureBit)
                is EpicServicesAvailable2018 -> person.available2018Features.contains(featureBit)
                is EpicServicesAvailable2019 -> person.available2019Features.contains(featureBit)
                is EpicServicesAvailable2020 -> person.available2020Features.contains(featureBit)
                is EpicServicesAvailable2021 -> person.available2021Features.contains(featureBit)
                is EpicServicesAvailable2022 -> person.available2022Features.contains(featureBit)
                is EpicServicesAvailable2023 -> person.available2023Features.contains(featureBit)
                is EpicServicesAvailable2024 -> person.available2024Features.contains(featureBit)
                is EpicServicesAvailable2025 -> person.available2025Features.contains(featureBit)
            }
            else -> false
        }
    }
}
