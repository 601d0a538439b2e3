/*
 * Maps 16-bit device sub-specialization codes to enum constants for DeviceCode callers. fromCode
 * turns a raw code into a constant or null. Unlike the specialization enum, these constants hold
 * no string resource, and displayString returns null for every one of them, so callers must handle
 * a missing label.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import android.content.Context

enum class DeviceSubSpecialization(val code: UShort) : DeviceCode {
    /**
     * Codes are not contiguous: 0x1066 through 0x1074, 0x108B, and 0x108E through 0x1093 have no
     * constant. Decoding any of those values returns null.
     */
    MDC_DEV_SUB_SPEC_PROFILE_STEP_COUNTER(0x1064u),
    MDC_DEV_SUB_SPEC_PROFILE_ACTIVITY(0x1065u),
    MDC_DEV_SUB_SPEC_PROFILE_FALL_SENSOR(0x1075u),
    MDC_DEV_SUB_SPEC_PROFILE_PERS_SENSOR(0x1076u),
    MDC_DEV_SUB_SPEC_PROFILE_SMOKE_SENSOR(0x1077u),
    MDC_DEV_SUB_SPEC_PROFILE_CO_SENSOR(0x1078u),
    MDC_DEV_SUB_SPEC_PROFILE_WATER_SENSOR(0x1079u),
    MDC_DEV_SUB_SPEC_PROFILE_GAS_SENSOR(0x107Au),
    MDC_DEV_SUB_SPEC_PROFILE_MOTION_SENSOR(0x107Bu),
    MDC_DEV_SUB_SPEC_PROFILE_PROPEXIT_SENSOR(0x107Cu),
    MDC_DEV_SUB_SPEC_PROFILE_ENURESIS_SENSOR(0x107Du),
    MDC_DEV_SUB_SPEC_PROFILE_CONTACTCLOSURE_SENSOR(0x107Eu),
    MDC_DEV_SUB_SPEC_PROFILE_USAGE_SENSOR(0x107Fu),
    MDC_DEV_SUB_SPEC_PROFILE_SWITCH_SENSOR(0x1080u),
    MDC_DEV_SUB_SPEC_PROFILE_DOSAGE_SENSOR(0x1081u),
    MDC_DEV_SUB_SPEC_PROFILE_TEMP_SENSOR(0x1082u),
    MDC_DEV_SUB_SPEC_PROFILE_HUMIDITY_SENSOR(0x1083u),
    MDC_DEV_SUB_SPEC_PROFILE_LOCATION_SENSOR(0x1084u),
    MDC_DEV_SUB_SPEC_PROFILE_CURRENT_TEMP_SENSOR(0x1085u),
    MDC_DEV_SUB_SPEC_PROFILE_CURRENT_HUMIDITY_SENSOR(0x1086u),
    MDC_DEV_SUB_SPEC_PROFILE_UTILITY_USAGE_SENSOR(0x1087u),
    MDC_DEV_SUB_SPEC_PROFILE_INSTANTANEOUS_UTILITY_USAGE_SENSOR(0x1088u),
    MDC_DEV_SUB_SPEC_PROFILE_GPS_LOCATION_SENSOR(0x1089u),
    MDC_DEV_SUB_SPEC_PROFILE_SPEED_SENSOR(0x108Au),
    MDC_DEV_SUB_SPEC_PROFILE_ECG(0x108Cu),
    MDC_DEV_SUB_SPEC_PROFILE_HR(0x108Du),
    MDC_DEV_SUB_SPEC_PROFILE_CPAP(0x1094u),
    MDC_DEV_SUB_SPEC_PROFILE_CPAP_AUTO(0x1095u),
    MDC_DEV_SUB_SPEC_PROFILE_BPAP(0x1096u),
    MDC_DEV_SUB_SPEC_PROFILE_BPAP_AUTO(0x1097u),
    MDC_DEV_SUB_SPEC_PROFILE_ACSV(0x1098u),
    MDC_DEV_SUB_SPEC_PROFILE_EIGHT_OR_LESS_BATTERIES(0x1099u),
    MDC_DEV_SUB_SPEC_PROFILE_MORE_THAN_EIGHT_BATTERIES(0X109Au);

    // Sub-specializations have no display text.
    override fun displayString(context: Context): String? {
        return null
    }

    companion object {
        /**
         * Walks the entries in declaration order and returns the first constant with an equal
         * code, or null if none matches. For example, 0x108B, which lies between SPEED_SENSOR and
         * ECG, returns null.
         */
        fun fromCode(code: UShort): DeviceSubSpecialization? {
            return DeviceSubSpecialization.entries.find { it.code == code }
        }
    }
}
