package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What the server says about a user's two-factor setup: the ways a code can reach the user, the
 * contact details to show, and what the user may change. It comes either from the login response
 * (allowed destinations and masked contact details) or from the two-factor information service.
 */
class TwoFactorInformation() : IAuthenticationComponentAPI.ITwoFactorInformation, Serializable {

    /**
     * Built from the login response: "email,sms" style destinations and the masked contact details.
     */
    constructor(
        allowedDestinations: Array<String>,
        allowTrustedDevices: Boolean,
        maskedEmail: String?,
        maskedPhone: String?
    ) : this() {
        userDeliveryMethods = allowedDestinations
            .map { TwoFactorDeliveryMethod.fromDestination(it) }
            .filter { it != TwoFactorDeliveryMethod.None }
            .distinct()
            .toCollection(ArrayList())
        this.allowTrustedDevices = allowTrustedDevices
        this.maskedEmailAddress = maskedEmail
        this.maskedPhoneNumber = maskedPhone
        isTwoFactorRequired = true
    }

    /** The methods this user can receive a code by. */
    @SerializedName("UserDeliveryMethods")
    var userDeliveryMethods: ArrayList<TwoFactorDeliveryMethod> = ArrayList()
        private set

    /** The methods the organization offers. */
    @SerializedName("SystemDeliveryMethods")
    var systemDeliveryMethods: List<TwoFactorDeliveryMethod>? = null
        private set

    @SerializedName("EmailAddress")
    var emailAddress: String? = null
        private set

    @SerializedName("PhoneNumber")
    var phoneNumber: String? = null
        private set

    @SerializedName("MaskedEmailAddress")
    var maskedEmailAddress: String? = null
        private set

    @SerializedName("MaskedPhoneNumber")
    var maskedPhoneNumber: String? = null
        private set

    @SerializedName("AllowTrustedDevices")
    var allowTrustedDevices: Boolean = false
        private set

    @SerializedName("AllowBypassExemption")
    var allowBypassExemption: Boolean = false
        private set

    @SerializedName("CanUpdateContactInformation")
    private var canUpdateContactInformation: Boolean = false

    @SerializedName("ConsentStrings")
    val consentStrings: ConsentStrings? = null

    @SerializedName("IsTwoFactorRequired")
    override var isTwoFactorRequired: Boolean = false
        private set

    @SerializedName("IsOptedIn")
    override var isOptedIn: Boolean = false
        private set

    @SerializedName("IsOptedInTOTP")
    override var isOptedInTOTP: Boolean = false
        private set

    override val isSMSDeliveryConfigured: Boolean
        get() = userDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS)

    override val isEmailDeliveryConfigured: Boolean
        get() = userDeliveryMethods.contains(TwoFactorDeliveryMethod.Email)

    private fun offers(method: TwoFactorDeliveryMethod) = systemDeliveryMethods?.contains(method) == true

    override val smsEmailAccountSettingsInfo: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo
        get() = IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(
            offers(TwoFactorDeliveryMethod.Email) || offers(TwoFactorDeliveryMethod.SMS),
            isOptedIn,
            !isTwoFactorRequired
        )

    override val totpAccountSettingsInfo: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo
        get() = IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(offers(TwoFactorDeliveryMethod.TOTP), isOptedInTOTP, true)

    /** A user who must use two-factor can't opt in or out. */
    override fun allowOptIn(): Boolean = !isTwoFactorRequired && (offers(TwoFactorDeliveryMethod.Email) || offers(TwoFactorDeliveryMethod.SMS))

    override fun allowOptInTOTP(): Boolean = !isTwoFactorRequired && offers(TwoFactorDeliveryMethod.TOTP)

    /** Trusting this device is offered only while logging in. */
    fun canTrustDevice(workflow: TwoFactorWorkflow): Boolean = allowTrustedDevices && workflow.isLoginWorkflow()

    /** Contact details can be changed only by a signed-in user whose organization allows it. */
    fun canUpdateDemographics(userContext: UserContext?): Boolean = canUpdateContactInformation && userContext?.user != null

    /** After login the user has proven who they are, so the full address is shown; before, only the masked one. */
    fun getEmailAddressForDisplay(workflow: TwoFactorWorkflow): String? =
        if (workflow.isPostLoginWorkflow()) emailAddress ?: maskedEmailAddress else maskedEmailAddress ?: emailAddress

    fun getPhoneNumberForDisplay(workflow: TwoFactorWorkflow): String? =
        if (workflow.isPostLoginWorkflow()) phoneNumber ?: maskedPhoneNumber else maskedPhoneNumber ?: phoneNumber

    /**
     * The texts shown before a user agrees to get codes by text message.
     */
    class ConsentStrings : Serializable {
        @SerializedName("CallToAction")
        var callToAction: String? = null

        @SerializedName("TermsAndConditionsUrl")
        var termsAndConditionsUrl: String? = null

        @SerializedName("PrivacyPolicyUrl")
        var privacyPolicyUrl: String? = null

        fun shouldShowConsent(): Boolean = !callToAction.isNullOrBlank()
    }
}
