package epic.mychart.android.library.api.interfaces

import com.brivitra.patientengagement.core.session.IPEPerson

/**
 * A patient whose record the signed-in user can open, as the host app sees it.
 */
interface IWPPatient : IWPPerson, IPEPerson
