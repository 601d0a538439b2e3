package epic.mychart.android.library.general

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.utilities.AccountColorUtils

/**
 * One of the patients the signed-in user can open, with its place in the user's patient list.
 * The session keeps its patients as profiles (see [from]); profiles are ordered by that place.
 */
open class ProfileSource : MyChartPatient(), IWPPatient, IPEPatientIndex, Comparable<ProfileSource>, GsonUtil.IGsonTypeAdapter {

    private var patientIndex: Int = 0

    override fun getPatientIndex(): Int = patientIndex

    fun getSortOrder(): Int = patientIndex

    override fun compareTo(other: ProfileSource): Int = patientIndex.compareTo(other.patientIndex)

    override fun equals(other: Any?): Boolean =
        other is ProfileSource && other.patientIndex == patientIndex && other.getIdentifier() == getIdentifier()

    override fun hashCode(): Int = 31 * patientIndex + getIdentifier().hashCode()

    /**
     * A patient is copied into a profile through JSON ([from]); its lazily computed values are
     * computed again by the copy, not copied.
     */
    override fun modifyBuilder(gsonBuilder: GsonBuilder) {
        gsonBuilder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean = f.name.endsWith("\$delegate")
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        })
    }

    /**
     * Whether the record is another person's: the signed-in user's own record (copied from the
     * user's data, which carries no IsSelfProxy) is not.
     */
    override fun isProxy(): Boolean = super.isProxy() && MyChartSession.currentUser?.getPatient()?.getIdentifier() != getIdentifier()

    /** The patient's colour: their account's, the same every time. */
    override fun getColor(context: Context): Int = AccountColorUtils.getAccountColor(context, getIdentifier())

    /** The colour of the patient's name (the home page's menu title): their colour. */
    override fun getTextColor(context: Context): Int = getColor(context)

    companion object {
        /**
         * The patient as the profile at the index of the user's patient list.
         */
        @JvmStatic
        fun from(patient: MyChartPatient, patientIndex: Int): ProfileSource =
            (patient as? ProfileSource ?: patient.toPersonType<ProfileSource>()).also { it.patientIndex = patientIndex }

        /**
         * The profiles of all patients of the signed-in user, in list order; empty when no one is
         * signed in.
         */
        @JvmStatic
        fun getAll(): List<ProfileSource> =
            MyChartSession.currentUser?.patientData.orEmpty().mapIndexed { index, patient -> from(patient, index) }

        /**
         * The profile at the index of the signed-in user's patient list, or null.
         */
        @JvmStatic
        fun get(patientIndex: Int): ProfileSource? = getAll().getOrNull(patientIndex)
    }
}
