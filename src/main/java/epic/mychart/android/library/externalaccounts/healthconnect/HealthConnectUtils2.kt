package epic.mychart.android.library.externalaccounts.healthconnect

import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.utilities.PreferenceStore

/**
* Contains local storage methods for Health Connect.
*/
class HealthConnectUtils2 {
    companion object {
        // region Row Data Storage
        // The Health Connect API gives its own changes token. This token is saved for each row type,
        // and each row type ID that has a saved token is tracked in a set.
        /**
         * Updates changes token (used by the Health Connect API) that is tied to a particular row type.
         *
         * @param linkId The link ID, which is unique.
         * @param rowType The row type ID that this changes token is associated with.
         * @param changesToken The changes token that is given by the Health Connect API.
         */
        @JvmStatic
        fun saveRowValue(linkId: String, rowType: Int, changesToken: String?) {
            // The token is written even when the row type cannot be tracked below.
            PreferenceStore.putString(changesTokenKey(linkId, rowType), changesToken)
            // Record that we've seen a changes token for this row type
            val rowTypes = loadRowTypes(linkId)
            // Row types are tracked as strings. When no set is stored yet, nothing is recorded,
            // and clearRowData only removes tokens for row types in the tracked set.
            if ((rowTypes != null) && (!rowTypes.contains(rowType.toString()))) {
                rowTypes.add(rowType.toString())
                saveRowTypes(linkId, rowTypes)
            }
        }

        /**
         * Retrieves any changes token that was previously stored for given row types.
         *
         * @param linkId The link ID, which is unique.
         * @param enabledRowTypes The rows that we would like to load from the stored data.
         */
        fun loadRowValues(linkId: String, enabledRowTypes: IntArray): MutableMap<Int, String> {
            val values = HashMap<Int, String>()
            for (rowType in enabledRowTypes) {
                // A missing key reads as "" and is skipped with blank tokens, so the result holds
                // only row types with a non-blank token. Empty input gives an empty map.
                val rowVal = PreferenceStore.getString(changesTokenKey(linkId, rowType), "")
                if (!StringUtils.isNullOrWhiteSpace(rowVal)) {
                    values[rowType] = rowVal
                }
            }

            return values
        }

        /**
         * Clears association for row data with the given link ID.
         *
         * @param linkId The link ID, which is unique.
         */
        @JvmStatic
        fun clearRowData(linkId: String) {
            val rowTypes = loadRowTypes(linkId)
            if (rowTypes != null) {
                // Entries that do not parse as integers are skipped, yet the whole set is still
                // removed below.
                val ids = rowTypes.mapNotNull { rowType -> rowType.toIntOrNull() }
                for (id in ids) {
                    PreferenceStore.remove(changesTokenKey(linkId, id))
                }
                removeRowTypes(linkId)
            }
        }
        // endregion

        // region Private Storage Details
        private fun changesTokenKey(linkId: String, rowType: Int): String {
            // Plain concatenation, e.g. link ID "abc" and row type 5 give "abcChangesToken5".
            return "${linkId}ChangesToken${rowType}"
        }

        private fun rowTypeSetKey(linkId: String): String {
            // E.g. link ID "abc" gives "abcRowTypeSet".
            return "${linkId}RowTypeSet"
        }

        private fun saveRowTypes(linkId: String, typeIds: Set<String>) {
            PreferenceStore.putStringSet(rowTypeSetKey(linkId), typeIds)
        }

        private fun loadRowTypes(linkId: String): HashSet<String>? {
            return PreferenceStore.getStringSet(rowTypeSetKey(linkId))
        }

        private fun removeRowTypes(linkId: String) {
            PreferenceStore.remove(rowTypeSetKey(linkId))
        }
        // endregion
    }
}
