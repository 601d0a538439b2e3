package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

/**
 * An enum representing the observation types which can come from a health device.
 */
internal enum class HealthObservationType(val code: UInt,
                                          val dataType: Int) {
    /**
     * Only the code identifies an entry. The dataType value repeats: 0x7D05 is used by three
     * pulse-rate codes and 0x7D69 by four pressure codes, so it cannot pick out a single entry.
     */
    MDC_ATTR_PT_HEIGHT(0x109DCu, 0x7D00),
    MDC_ATTR_PT_WEIGHT(0x109DFu, 0x7D01),
    MDC_ATTR_PT_LBM(0x10A29u, 0x7D02),
    MDC_ECG_HEART_RATE(0x24182u, 0x7D05),
    MDC_PULS_RATE(0x2480Au, 0x7D05),
    MDC_PULS_OXIM_PULS_RATE(0x2481Au, 0x7D05),
    MDC_PRESS_BLD(0x24A00u, 0x7D69),
    MDC_PRESS_BLD_SYS(0x24A01u, 0x7D07),
    MDC_PRESS_BLD_DIA(0x24A02u, 0x7D08),
    MDC_PRESS_BLD_MEAN(0x24A03u, 0x7D69),
    MDC_PRESS_BLD_NONINV(0x24A04u, 0x7D69),
    MDC_PRESS_BLD_NONINV_SYS(0x24A05u, 0x7D07),
    MDC_PRESS_BLD_NONINV_DIA(0x24A06u, 0x7D08),
    MDC_PRESS_BLD_NONINV_MEAN(0x24A07u, 0x7D69),
    MDC_SAT_O2(0x24B34u, 0x7D0A),
    MDC_TEMP(0x24B48u, 0x7D06),
    MDC_TEMP_BODY(0x24B5Cu, 0x7D06),
    MDC_PULS_OXIM_SAT_O2(0x24BB8u, 0x7D0A),
    MDC_RESP_RATE(0x2500Au, 0x7D09),
    MDC_FLOW_AWAY_EXP_FORCED_PEAK(0x25408u, 0x7D11),
    MDC_VOL_AWAY_EXP_FORCED_1S(0x2540Au, 0x7D10),
    MDC_CONC_GLU_VEN(0x2705Cu, 0x7D0C),
    MDC_CONC_GLU_GEN(0x27114u, 0x7D0C),
    MDC_CONC_GLU_CAPILLARY_WHOLEBLOOD(0x271B8u, 0x7D0C),
    MDC_CONC_GLU_VENOUS_WHOLEBLOOD(0x271C0u, 0x7D0C),
    MDC_CONC_GLU_UNDETERMINED_WHOLEBLOOD(0x2726Cu, 0x7D0C),
    MDC_MASS_BODY_ACTUAL(0x2E140u, 0x7D01),
    MDC_LEN_BODY_ACTUAL(0x2E144u, 0x7D00),
    MDC_BODY_FAT(0x2E14Cu, 0x7D04),
    MDC_RATIO_MASS_BODY_LEN_SQ(0x2E150u, 0x7D03),
    MDC_VOL_AWAY_EXP_FORCED_CAPACITY(0x2E200u, 0x7D0F);

    companion object {
        /**
         * Finds the HealthObservationType corresponding to the given integer code.
         *
         * @param code The integer code.
         * @return A HealthObservationType corresponding to the given integer code, or null if no such type exists.
         */
        fun findByCode(code: UInt): HealthObservationType? {
            // Returns the first entry whose code matches, or null for any unlisted code. Codes
            // must stay unique for a match to be unambiguous.
            return entries.find { it.code == code }
        }

        /**
         * Finds the HealthObservationType corresponding to the type code at the position of the given byte array.
         *
         * @param array The byte array.
         * @return A HealthObservationType corresponding to the given type code, or null if no such type exists.
         */
        fun findByArray(array: ByteReader): HealthObservationType? {
            // Type codes are read as 32 bits, like event codes. The read happens before the
            // lookup, so the value has been read even when null is returned.
            val code = array.readUInt32()
            return findByCode(code)
        }
    }
}
