package epic.mychart.android.library.preferences.date

import epic.mychart.android.library.preferences.BasePreference
import epic.mychart.android.library.preferences.MyChartPreference
import java.time.ZonedDateTime

/**
 * A [Preference] that allows for selecting a date.
 *
 */
class DatePreference(
    key: MyChartPreference,
    typeCode: Int,
    resId: Int? = null,
    isEnabled: Boolean = true,
    isVisible: Boolean = true,
    isEditable: Boolean = true,
    val dateSupplier: () -> ZonedDateTime?,
    val onSetDate: (ZonedDateTime?) -> Unit
) : BasePreference(key, typeCode, resId, isEnabled, isVisible, isEditable)
