/*
 * Lists application identifiers by their numeric code and looks one up from a parsed number.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class GlobalStandardsApplicationIdentifier(val value: Int) {
    SSCC(0),
    GTIN(1),
    CONTENT(2),
    MTO_GTIN(3),
    BATCH_OR_LOT(10),
    PROD_DATE(11),
    DUE_DATE(12),
    PACK_DATE(13),
    BEST_BEFORE(15),
    SELL_BY(16),
    EXPIRY(17),
    VARIANT(20),
    SERIAL_NUMBER(21),
    CPV(22),
    TPX(235),
    ADDITIONAL_ID(240),
    CUSTOMER_PART_NUMBER(241),
    MTO_VARIANT(242),
    PCN(243),
    SECONDARY_SERIAL(250),
    REF_TO_SOURCE(251),
    GDTI(253),
    GLN_EXTENSION_COMPONENT(254),
    GCN(255);

    companion object {
        /**
         * Searches the entries in order and returns null for any code not listed, such as 14 or
         * 252, so callers must handle an unrecognized identifier.
         */
        fun fromValue(value: Int): GlobalStandardsApplicationIdentifier? {
            return entries.find { it.value == value }
        }
    }
}
