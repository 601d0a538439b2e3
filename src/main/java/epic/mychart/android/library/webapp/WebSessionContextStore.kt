package epic.mychart.android.library.webapp

import android.content.Context
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * Which patient the portal's web session is open for, so a page for another patient starts a new
 * session.
 */
object WebSessionContextStore {
    private const val PATIENT_INDEX_KEY = "epic.mychart.android.library.webapp.WebSessionContextStore#patientIndex"

    /**
     * The index of the patient the web session is for, or -1 when there is none.
     */
    @JvmStatic
    fun getPatientIndex(): Int = PreferenceStore.getInt(PATIENT_INDEX_KEY, -1)

    @JvmStatic
    fun savePatientIndex(context: Context, patientIndex: Int) {
        PreferenceStore.initialize(context)
        PreferenceStore.putInt(PATIENT_INDEX_KEY, patientIndex)
    }
}
