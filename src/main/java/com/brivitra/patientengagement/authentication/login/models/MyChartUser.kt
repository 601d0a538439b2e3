/*
 * Holds the signed-in account as Gson reads it from the login JSON, and exposes it through the
 * IPEUser and IPEPatientIndex contracts. Raw server fields land in private backing properties.
 * Derived views, such as the decoded feature sets and the SessionTicket, are built lazily on first
 * read and kept out of serialization. The ticket string flows from the deserialized Ticket field
 * into a SessionTicket, which then owns the current value for token reads and updates.
 * Patient-facing calls resolve to the first patientData entry, and only when isPatient is set.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.graphics.Bitmap
import com.brivitra.patientengagement.authentication.models.SessionTicket
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.annotations.SerializedName
import java.util.EnumSet

/**
 * Class packaging MyChart-specific user data.
 */
open class MyChartUser : MyChartPerson(), IPEUser, IPEPatientIndex {

    /**
     * Patient records from the login response; getPatient uses only the first entry, and only when
     * isPatient is true.
     */
    @SerializedName(value = "PatientAccesses")
    var patientData: MutableList<MyChartPatient> = ArrayList()

    @SerializedName("IsPatient")
    var isPatient: Boolean = false

    /**
     * Handed to SessionTicket when the ticket is first built, so reassigning it afterwards does
     * not change the method of an already created ticket.
     */
    @SerializedName(value = "Method")
    internal var selectedEncryptionMethod: TicketEncryptionMethod = TicketEncryptionMethod.NO_ENCRYPTION

    @SerializedName("IsRestrictedToProxySubject")
    private var isRestrictedToProxySubjectAccess: Boolean = false

    override fun isRestrictedToProxySubjectAccess(): Boolean = isRestrictedToProxySubjectAccess

    @SerializedName("IsCareCompanionProxy")
    private var isInED: Boolean = false

    @SerializedName("IsAdmitted")
    private var isAdmitted: Boolean = false

    /**
     * The private setter leaves this value to deserialization and to code inside this class.
     */
    @SerializedName("IsCareCompanionEnrolled")
    var isCareCompanionEnrolled: Boolean = false
        private set

    /**
     * JvmName gives Java callers isLaunchedForTheUserContext() as the getter name.
     */
    @SerializedName("LaunchedForTheUserContext")
    @get:JvmName("isLaunchedForTheUserContext")
    var launchedForTheUserContext: Boolean = false

    @SerializedName("SsoUsernameForCache")
    var ssoUsernameForCache: String? = null

    /**
     * Each AvailableYYYYFeatures field is a raw Long bitmask from the server, read only through
     * the matching lazy EnumSet below.
     */
    @SerializedName(value = "Available2011Features")
    private var _available2011Features: Long = 0

    @SerializedName(value = "Available2012Features")
    private var _available2012Features: Long = 0

    @SerializedName(value = "Available2013Features")
    private var _available2013Features: Long = 0

    @SerializedName(value = "Available2014Features")
    private var _available2014Features: Long = 0

    @SerializedName(value = "Available2015Features")
    private var _available2015Features: Long = 0

    @SerializedName(value = "Available2016Features")
    private var _available2016Features: Long = 0

    @SerializedName(value = "Available2017Features")
    private var _available2017Features: Long = 0

    @SerializedName(value = "Available2018Features")
    private var _available2018Features: Long = 0

    @SerializedName(value = "Available2019Features")
    private var _available2019Features: Long = 0

    @SerializedName(value = "Available2020Features")
    private var _available2020Features: Long = 0

    @SerializedName(value = "Available2021Features")
    private var _available2021Features: Long = 0

    @SerializedName(value = "Available2022Features")
    private var _available2022Features: Long = 0

    @SerializedName(value = "Available2023Features")
    private var _available2023Features: Long = 0

    @SerializedName(value = "Available2024Features")
    private var _available2024Features: Long = 0

    @SerializedName(value = "Available2025Features")
    private var _available2025Features: Long = 0

    /**
     * Each set is decoded once, on first access, by the enum's toEnumSet and then cached. The
     * delegate is transient, so Gson skips it, and later changes to the backing Long are not
     * reflected.
     */
    @delegate:Transient
    val available2011Features: EnumSet<EpicServicesAvailable2011> by lazy { EpicServicesAvailable2011.toEnumSet(_available2011Features) }
    @delegate:Transient
    val available2012Features: EnumSet<EpicServicesAvailable2012> by lazy { EpicServicesAvailable2012.toEnumSet(_available2012Features) }
    @delegate:Transient
    val available2013Features: EnumSet<EpicServicesAvailable2013> by lazy { EpicServicesAvailable2013.toEnumSet(_available2013Features) }
    @delegate:Transient
    val available2014Features: EnumSet<EpicServicesAvailable2014> by lazy { EpicServicesAvailable2014.toEnumSet(_available2014Features) }
    @delegate:Transient
    val available2015Features: EnumSet<EpicServicesAvailable2015> by lazy { EpicServicesAvailable2015.toEnumSet(_available2015Features) }
    @delegate:Transient
    val available2016Features: EnumSet<EpicServicesAvailable2016> by lazy { EpicServicesAvailable2016.toEnumSet(_available2016Features) }
    @delegate:Transient
    val available2017Features: EnumSet<EpicServicesAvailable2017> by lazy { EpicServicesAvailable2017.toEnumSet(_available2017Features) }
    @delegate:Transient
    val available2018Features: EnumSet<EpicServicesAvailable2018> by lazy { EpicServicesAvailable2018.toEnumSet(_available2018Features) }
    @delegate:Transient
    val available2019Features: EnumSet<EpicServicesAvailable2019> by lazy { EpicServicesAvailable2019.toEnumSet(_available2019Features) }
    @delegate:Transient
    val available2020Features: EnumSet<EpicServicesAvailable2020> by lazy { EpicServicesAvailable2020.toEnumSet(_available2020Features) }
    @delegate:Transient
    val available2021Features: EnumSet<EpicServicesAvailable2021> by lazy { EpicServicesAvailable2021.toEnumSet(_available2021Features) }
    @delegate:Transient
    val available2022Features: EnumSet<EpicServicesAvailable2022> by lazy { EpicServicesAvailable2022.toEnumSet(_available2022Features) }
    @delegate:Transient
    val available2023Features: EnumSet<EpicServicesAvailable2023> by lazy { EpicServicesAvailable2023.toEnumSet(_available2023Features) }
    @delegate:Transient
    val available2024Features: EnumSet<EpicServicesAvailable2024> by lazy { EpicServicesAvailable2024.toEnumSet(_available2024Features) }
    @delegate:Transient
    val available2025Features: EnumSet<EpicServicesAvailable2025> by lazy { EpicServicesAvailable2025.toEnumSet(_available2025Features) }

    /**
     * JvmField stops Kotlin from generating a getUsername() accessor, which would clash with the
     * explicit override below.
     */
    @SerializedName("AuthUsername")
    @JvmField
    var username: String = ""

    override fun getUsername(): String = username

    /**
     * Built on first read from the deserialized Ticket string. If unwrap returns null, the ticket
     * stays null for the life of this object, because lazy caches null as well.
     */
    @delegate:Transient
    val ticket: SessionTicket? by lazy {
        try {
            // While this flag is set, the unencryptedTicketValue getter returns its backing field
            // instead of reading ticket, which would re-enter this initializer.
            ticketIsInitializing = true
            val unwrappedTicket = StringUtils.unwrap(unencryptedTicketValue)
            if (unwrappedTicket != null) {
                SessionTicket(unwrappedTicket, selectedEncryptionMethod)
            } else {
                null
            }
        } finally {
            // Reset in finally, so a failing SessionTicket constructor does not leave the getter
            // stuck returning the raw field.
            ticketIsInitializing = false
        }
    }

    private var ticketIsInitializing: Boolean = false

    /**
     * Method for getting our unencrypted ticket.
     * Do not use the @Transient annotation here because it needs to be deserialized.
     */
    @SerializedName("Ticket")
    private var unencryptedTicketValue: String? = null
        get() {
            // While the ticket is being set up, return the deserialized unencrypted value
            return if (ticketIsInitializing) {
                field
            } else {
                // Once the ticket exists it is the source of truth, so values passed to setToken
                // show up here.
                ticket?.unencryptedValue
            }
        }
        set(value) {
            field = value
            // Reading ticket here may build it from the value just stored; an existing ticket also
            // receives the new value, keeping the two in sync.
            ticket?.updateTicket(value)
        }

    override fun getToken(tokenType: TokenType): String? {
        // With no ticket, every token type yields an empty string, not null.
        val ticket = ticket ?: return ""

        return when(tokenType) {
            TokenType.OAuth2 -> ticket?.value ?: ""
            // Joins the username, the ticket value and the encryption method's value with colons:
            // username "u" and ticket value "t" give "u:t:" followed by the method value.
            TokenType.MyChartLegacyTicket ->
                if (ticket != null)  "${username}:${ticket?.value}:${ticket?.encryptionMethod?.value}" else ""
            else -> ""
        }
    }

    /**
     * tokenType is ignored, so any token given replaces the ticket value; nothing happens when no
     * ticket exists.
     */
    override fun setToken(token: String, tokenType: TokenType) {
        ticket?.updateTicket(token)
    }

    @SerializedName("NowContextID")
    private var nowContextId: String? = null

    @SerializedName("MyChartBrandingConfigurationUrl")
    var myChartBrandingConfigurationUrl: String? = null

    @SerializedName("BannerLogoFileName")
    var bannerLogoFileName: String? = null

    @SerializedName(value = "AllowedHosts")
    var allowedHosts: List<String> = ArrayList()

    /**
     * Session affinity cookie; only handed out for MyChart Central logins.
     */
    private var sessionAffinityCookie: String? = null

    /**
     * The stored cookie is withheld unless the login goes through Central, even if one was set.
     */
    override fun getSessionAffinityCookie(): String? {
        return if(isLoginWithCentral) {
            sessionAffinityCookie
        } else {
            null
        }
    }

    /**
     * Bridges the nullable interface setter to the Boolean overload; a null argument fails the !!
     * check with a NullPointerException.
     */
    override fun setIsLoginWithCentral(b: Boolean?) {
        setIsLoginWithCentral(b!!)
    }

    open fun setIsLoginWithCentral(isLoginWithCentral: Boolean) {
        this.isLoginWithCentral = isLoginWithCentral
        // Leaving Central drops the cookie, so switching Central back on later needs a new cookie
        // to be set.
        if(!isLoginWithCentral) {
            sessionAffinityCookie = null
        }
    }

    /**
     * Stored whatever isLoginWithCentral is; only the getter applies the Central check.
     */
    override fun setSessionAffinityCookie(sessionAffinityCookieValue: String?) {
        this.sessionAffinityCookie = sessionAffinityCookieValue
    }

    private var isLoginWithCentral: Boolean = false

    /**
     * Returns null when patientData is empty, even if isPatient is true.
     */
    override fun getPatient(): IPEPatient? {
        return if (isPatient) {
            patientData.firstOrNull()
        } else {
            null
        }
    }

    /**
     * Mirrors getPatient: 0 points at the first patientData entry, and -1 means no patient.
     */
    override fun getPatientIndex(): Int = if (isPatient) 0 else -1

    override fun getCommandLocaleString(): String? {
        // Yields null when the application component or its command locale is absent.
        val appComponent = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val commandLocale = appComponent?.commandLocale
        return commandLocale?.commandCode
    }

    override fun getDeviceID(): String {
        val appComponent = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Falls back to an empty device ID when no application component is registered.
        return appComponent?.deviceUId ?: ""
    }

    override fun getFullname(): String {
        val patient = patient
        // Prefers the patient's unwrapped full name, and falls back to legalName when there is no
        // patient or unwrap yields null.
        return StringUtils.unwrap(patient?.fullname) ?: legalName
    }

    /**
     * Each update method writes to the patient entry first, when there is one, and then to this
     * person's own copy, keeping both views in step.
     */
    override fun updateColorIndex(colorIndex: Int) {
        patient?.updateColorIndex(colorIndex)
        super.updateColorIndex(colorIndex)
    }

    override fun updateNickname(nickname: String?) {
        patient?.updateNickname(nickname)
        super.updateNickname(nickname)
    }

    override fun updatePhoto(photo: Bitmap?) {
        patient?.updatePhoto(photo)
        super.updatePhoto(photo)
    }

    override fun isTimeout(): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }
}
