package epic.mychart.android.library.api.interfaces

import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import java.util.Date

/**
 * A provider of the patient's care, as the host app sees it.
 */
interface IWPProvider {
    fun getId(): String?

    fun getName(): String?

    fun getPcpType(): String?

    fun isPcp(): Boolean

    fun isIdEncrypted(): Boolean

    /**
     * The patient can book a visit with the provider directly.
     */
    fun canDirectSchedule(): Boolean

    /**
     * Until when the provider can't be contacted, or null.
     */
    fun getOutOfContactEndDate(): Date?

    fun getPhotoUrl(): String?

    /**
     * The organization where messages to the provider go.
     */
    fun getPEOrganizationForMessage(): PEOrganizationInfo?
}
