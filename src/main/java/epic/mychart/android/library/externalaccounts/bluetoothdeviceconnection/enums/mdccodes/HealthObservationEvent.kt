/*
 * Maps numeric event codes from a health device to named constants. Every code is an unsigned
 * 32-bit value whose upper 16 bits are 0x3 and whose lower 16 bits pick the event. A lookup can
 * start from a number already in hand through findByCode. It can also start from a ByteReader
 * through findByArray, which reads the code at the reader's current position and then calls
 * findByCode. The caller must position the reader on the event code before calling findByArray.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

/**
 * An enum representing the observation events which can come from a health device.
 */
internal enum class HealthObservationEvent(val code: UInt) {
    /**
     * The trailing comments give each hex code in decimal, for example 0x30000 = 3 × 65536 =
     * 196608. Codes are even and mostly two apart, but some values are skipped, such as 0x3000A
     * and 0x3004C. Those skipped values match no constant.
     */
    MDC_EVT(0x30000u), // 196608
    MDC_EVT_ABNORM(0x30002u), // 196610
    MDC_EVT_ABSENT(0x30004u), // 196612
    MDC_EVT_ACTIVE(0x30006u), // 196614
    MDC_EVT_ALARM(0x30008u), // 196616
    MDC_EVT_CONN(0x3000Cu), // 196620
    MDC_EVT_CONTAM(0x3000Eu), // 196622
    MDC_EVT_DEFECT(0x30010u), // 196624
    MDC_EVT_DEPLET(0x30012u), // 196626
    MDC_EVT_DETEC(0x30014u), // 196628
    MDC_EVT_DISCONN(0x30016u), // 196630
    MDC_EVT_SIG_QUALITY(0x30018u), // 196632
    MDC_EVT_EMPTY(0x3001Au), // 196634
    MDC_EVT_EQU(0x3001Cu), // 196636
    MDC_EVT_ERR(0x3001Eu), // 196638
    MDC_EVT_ERRATIC(0x30020u), // 196640
    MDC_EVT_EXCESS(0x30022u), // 196642
    MDC_EVT_EXH(0x30024u), // 196644
    MDC_EVT_FAIL(0x30026u), // 196646
    MDC_EVT_HI(0x30028u), // 196648
    MDC_EVT_HI_GT_LIM(0x3002Au), // 196650
    MDC_EVT_HI_VAL_GT_LIM(0x3002Cu), // 196652
    MDC_EVT_INCORRECT(0x3002Eu), // 196654
    MDC_EVT_INFILT(0x30030u), // 196656
    MDC_EVT_INGRESS(0x30032u), // 196658
    MDC_EVT_INOP(0x30034u), // 196660
    MDC_EVT_INTERF(0x30036u), // 196662
    MDC_EVT_INTERRUP(0x30038u), // 196664
    MDC_EVT_IRREG(0x3003Au), // 196666
    MDC_EVT_LEAK(0x3003Cu), // 196668
    MDC_EVT_LO(0x3003Eu), // 196670
    MDC_EVT_LO_LT_LIM(0x30040u), // 196672
    MDC_EVT_LO_VAL_LT_LIM(0x30042u), // 196674
    MDC_EVT_LOST(0x30044u), // 196676
    MDC_EVT_MALF(0x30046u), // 196678
    MDC_EVT_MODE(0x30048u), // 196680
    MDC_EVT_NOISY(0x3004Au), // 196682
    MDC_EVT_NOT_DEFLATED(0x3004Eu), // 196686
    MDC_EVT_OBSTRUC(0x30050u), // 196688
    MDC_EVT_OVER(0x30058u), // 196696
    MDC_EVT_OVERFLOW(0x3005Au), // 196698
    MDC_EVT_PROB(0x3005Cu), // 196700
    MDC_EVT_REVERSED(0x30060u), // 196704
    MDC_EVT_SHORT(0x30064u), // 196708
    MDC_EVT_STAT_DISP_STOP(0x30066u), // 196710
    MDC_EVT_SUBATMOS(0x30068u), // 196712
    MDC_EVT_SUST(0x3006Au), // 196714
    MDC_EVT_UNANALYZEABLE(0x3006Cu), // 196716
    MDC_EVT_UNAVAIL(0x3006Eu), // 196718
    MDC_EVT_UNDEF(0x30070u), // 196720
    MDC_EVT_UNDER(0x30072u), // 196722
    MDC_EVT_UNEQU(0x30074u), // 196724
    MDC_EVT_UNK(0x30076u), // 196726
    MDC_EVT_UNPLUGGED(0x30078u), // 196728
    MDC_EVT_VIOL(0x3007Au), // 196730
    MDC_EVT_WARMING(0x3007Cu), // 196732
    MDC_EVT_WARN(0x3007Eu), // 196734
    MDC_EVT_WEAK(0x30080u), // 196736
    MDC_EVT_RECOV_ERR(0x30082u), // 196738
    MDC_EVT_UNINTEN_INOP(0x30084u), // 196740
    MDC_EVT_UNRECOV_ERR(0x30086u), // 196742
    MDC_EVT_BREATH_ABSENT(0x30088u), // 196744
    MDC_EVT_CALIB_FAIL(0x3008Au), // 196746
    MDC_EVT_COMM_LOST(0x3008Cu), // 196748
    MDC_EVT_CONFIG_ERR(0x3008Eu), // 196750
    MDC_EVT_DATA_ACQN_PROB(0x30090u), // 196752
    MDC_EVT_FUNC_UNAVAIL(0x30092u), // 196754
    MDC_EVT_GAIN_HI(0x30094u), // 196756
    MDC_EVT_GAIN_LO(0x30096u), // 196758
    MDC_EVT_HANDL_ERR(0x30098u), // 196760
    MDC_EVT_INFLAT_OVER(0x3009Au), // 196762
    MDC_EVT_MIX_ERR(0x3009Cu), // 196764
    MDC_EVT_POSN_IRREG(0x3009Eu), // 196766
    MDC_EVT_POSN_PROB(0x300A0u), // 196768
    MDC_EVT_PROC_ERR(0x300A2u), // 196770
    MDC_EVT_RANGE_ERR(0x300A4u), // 196772
    MDC_EVT_RANGE_OVER(0x300A6u), // 196774
    MDC_EVT_RANGE_UNDER(0x300A8u), // 196776
    MDC_EVT_SHAPE_ERR(0x300AAu), // 196778
    MDC_EVT_SIG_ERRATIC(0x300ACu), // 196780
    MDC_EVT_SRC_ABSENT(0x300AEu), // 196782
    MDC_EVT_SUPPLY_LO(0x300B0u), // 196784
    MDC_EVT_SUPPLY_PROB(0x300B2u), // 196786
    MDC_EVT_SVC_QUALITY(0x300B4u), // 196788
    MDC_EVT_SYNCH_ERR(0x300B6u), // 196790
    MDC_EVT_SYNCH_INOP(0x300B8u), // 196792
    MDC_EVT_TIMEOUT_ERR(0x300BAu), // 196794
    MDC_EVT_VIB_PROB(0x300BCu), // 196796
    MDC_EVT_WEDGE_OCCL(0x300BEu), // 196798
    MDC_EVT_BATT_FAIL(0x300C0u), // 196800
    MDC_EVT_BATT_LO(0x300C2u), // 196802
    MDC_EVT_BATT_MALF(0x300C4u), // 196804
    MDC_EVT_BATT_PROB(0x300C6u), // 196806
    MDC_EVT_VENT_OCCL(0x300C8u), // 196808
    /**
     * This code is out of numeric order among the entries. Lookups compare codes for equality, so
     * their results do not depend on declaration order. Ordinal and entries order still follow the
     * declaration, not the numeric order.
     */
    MDC_EVT_BUFF_OVERFLOW(0x301F6u), // 197110
    MDC_EVT_CABLE_SHORT(0x300CCu); // 196812

    /**
     * The lookups live in the companion, so they are called on the enum type and need no instance.
     */
    companion object {
        /**
         * Finds the HealthObservationEvent corresponding to the given integer code.
         *
         * @param code The integer code.
         * @return A HealthObservationEvent corresponding to the given integer code, or null if no such event exists.
         */
        fun findByCode(code: UInt): HealthObservationEvent? {
            // Scans all 96 entries in declaration order and returns the first one whose code
            // equals the argument. All codes are distinct, so at most one entry can match. Any
            // other value returns null, such as a skipped code like 0x3000A or a code with
            // different upper bits like 0x10002.
            return entries.find { it.code == code }
        }

        /**
         * Finds the HealthObservationEvent corresponding to the event code at the position of the given byte array.
         *
         * @param array The byte array.
         * @return A HealthObservationEvent corresponding to the given event code, or null if no such event exists.
         */
        fun findByArray(array: ByteReader): HealthObservationEvent? {
            // Reads a full 32-bit code from the reader. The upper 16 bits must also match, so only
            // values of the form 0x3xxxx can resolve to an event.
            val code = array.readUInt32()
            // Returns null when the code read matches no event.
            return findByCode(code)
        }
    }
}
