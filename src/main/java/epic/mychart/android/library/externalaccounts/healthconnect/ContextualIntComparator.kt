/*
 * Orders integer data-type codes by their context-specific labels from DataTypeLabels, so sorting
 * follows label order rather than numeric order.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels
import java.util.Comparator

class ContextualIntComparator(private val context: Context): Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        return compareValues(DataTypeLabels.label(a, context), DataTypeLabels.label(b, context))
    }
}
