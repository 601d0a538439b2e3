package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.alerts.IPEAlert
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.google.gson.annotations.SerializedName
import java.util.Date

open class MyChartPatient: MyChartPerson(), IPEPatient {
    @SerializedName("RelationshipID")
    var relationshipID: String? = null
    @SerializedName("InternalPatientID")
    var internalPatientID: String? = null
    @SerializedName("NeedsDataFromHomeDeployment")
    var needsDataFromHomeDeployment: Boolean = false

    /**
     * A key missing from the JSON leaves these fields at null or false.
     */
    @SerializedName(value = "NowContextID")
    private var nowContextId: String? = null
    @SerializedName(value = "IsAdmitted")
    private var isAdmitted: Boolean = false
    /**
     * This field backs isInED() and is read from the IsCareCompanionProxy key.
     */
    @SerializedName(value = "IsCareCompanionProxy")
    private var isInED: Boolean = false

    @SerializedName("Status")
    var proxyRelationshipStatusString: String? = null
    @SerializedName("IsSelfProxy")
    var isSelfProxy: Boolean = false

    /**
     * Whether the record is another person's that the user acts for (not the user's own).
     */
    open fun isProxy(): Boolean = !isSelfProxy

    /**
     *  Date corresponding to the date a proxy expires
     */
    @SerializedName(value = "TillDateISO")
    private var tillDateISO: String? = null

    /*
     * A boolean indicating whether the patient was redeemed as part of the current OAuth token
     */
    @SerializedName(value = "LaunchedForThisContext")
    var isContextForRedeemedOauthToken: Boolean = false

    /*
     * A boolean indicating whether the patient is enrolled into the Care Companion Program
     */
    @SerializedName(value = "IsCareCompanionEnrolled")
    var isCareCompanionEnrolled: Boolean = false

    /**
     * Parsed once, on first read. Setting tillDateISO after that does not change the result. A
     * null tillDateISO is passed to the parser as an empty string.
     */
    @delegate:Transient
    val accessExpirationDate: Date? by lazy { DateUtil.getDateFromServerDateFormat(tillDateISO ?: "") }

    override fun isInED(): Boolean = isInED

    override fun isAdmitted(): Boolean = isAdmitted

    override fun getNowContextId(): String? = nowContextId

    /**
     * This is the only way to change nowContextId after parsing.
     */
    override fun setNowContextId(nowContextId: String?) {
        this.nowContextId = nowContextId
    }

    override fun getAlerts(): List<IPEAlert> {
        ErrorUtil.throwInternalAppNotImplementedError()
        return arrayListOf()
    }
}
