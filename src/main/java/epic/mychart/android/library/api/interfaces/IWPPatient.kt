package epic.mychart.android.library.api.interfaces

/**
 * A patient whose record the signed-in user can open, as the host app sees it.
 */
interface IWPPatient : IWPPerson
