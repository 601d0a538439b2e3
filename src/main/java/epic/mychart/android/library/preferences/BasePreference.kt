package epic.mychart.android.library.preferences

/**
 * One row of a preferences screen.
 *
 * @param typeCode the row's title (a string resource)
 * @param resId the row's description (a string resource), or null for none
 */
abstract class BasePreference(
    val key: MyChartPreference,
    val typeCode: Int,
    val resId: Int? = null,
    val isEnabled: Boolean = true,
    val isVisible: Boolean = true,
    val isEditable: Boolean = true
)

/** A setting that is on or off. */
class SwitchPreference(
    key: MyChartPreference, title: Int, summary: Int?, isEnabled: Boolean, isVisible: Boolean, isEditable: Boolean
) : BasePreference(key, title, summary, isEnabled, isVisible, isEditable)

/** A setting that holds a text. */
class TextPreference(
    key: MyChartPreference, title: Int, summary: Int?, isEnabled: Boolean, isVisible: Boolean, isEditable: Boolean
) : BasePreference(key, title, summary, isEnabled, isVisible, isEditable)

/** A row that does something when tapped. */
class ActionPreference(
    key: MyChartPreference, title: Int, summary: Int?, isEnabled: Boolean, isVisible: Boolean, isEditable: Boolean
) : BasePreference(key, title, summary, isEnabled, isVisible, isEditable)

/** The address of the phonebook that lists the organizations. */
class PhonebookPreference(
    key: MyChartPreference, title: Int, summary: Int?, isEnabled: Boolean, isVisible: Boolean, isEditable: Boolean
) : BasePreference(key, title, summary, isEnabled, isVisible, isEditable)

/** A titled group of rows. */
class PreferenceSection(val titleResId: Int, val preferences: List<BasePreference>)
