package epic.mychart.android.library.general

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import epic.mychart.android.library.api.interfaces.IWPPatient

/**
 * One of the patients the signed-in user can open, with its place in the user's patient list.
 * Profiles are ordered by that place.
 */
class ProfileSource(val patient: MyChartPatient, private val patientIndex: Int) :
    IWPPatient, IPEPatientIndex, Comparable<ProfileSource> {

    override fun getPatientIndex(): Int = patientIndex

    override fun getNickname(): String? = patient.getNickname()

    fun getSortOrder(): Int = patientIndex

    fun hasSecurityPoint(securityPoint: String): Boolean = patient.hasSecurityPoint(securityPoint)

    override fun compareTo(other: ProfileSource): Int = patientIndex.compareTo(other.patientIndex)

    override fun equals(other: Any?): Boolean =
        other is ProfileSource && other.patientIndex == patientIndex && other.patient.getIdentifier() == patient.getIdentifier()

    override fun hashCode(): Int = 31 * patientIndex + patient.getIdentifier().hashCode()

    companion object {
        /**
         * The profiles of all patients of the signed-in user, in list order; empty when no one is
         * signed in.
         */
        @JvmStatic
        fun getAll(): List<ProfileSource> =
            MyChartSession.currentUser?.patientData.orEmpty().mapIndexed { index, patient -> ProfileSource(patient, index) }

        /**
         * The profile at the index of the signed-in user's patient list, or null.
         */
        @JvmStatic
        fun get(patientIndex: Int): ProfileSource? = getAll().getOrNull(patientIndex)
    }
}
