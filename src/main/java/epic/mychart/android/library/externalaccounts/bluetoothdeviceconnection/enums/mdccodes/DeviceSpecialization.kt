/*
 * Maps 16-bit device specialization codes to enum constants and to localized device-type names. A
 * raw code is decoded through fromCode, which yields a constant or null. displayString then
 * resolves that constant's string resource against the Context the caller passes. Both this enum
 * and the sub-specialization enum implement DeviceCode, so callers can ask either one for display
 * text in the same way.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import android.content.Context
import androidx.annotation.StringRes
import epic.mychart.android.library.R

enum class DeviceSpecialization (
    val code: UShort,
    @StringRes val stringResource: Int
) : DeviceCode {
    /**
     * Codes rise from 0x1000 but have gaps: nothing is defined at 0x1010, 0x101A, 0x101B or from
     * 0x102B through 0x1046. A code in a gap cannot be decoded.
     */
    MDC_DEV_SPEC_PROFILE_HYDRA(0x1000u, R.string.wp_bluetooth_device_type_hydra),
    MDC_DEV_SPEC_PROFILE_INFUS(0x1001u, R.string.wp_bluetooth_device_type_infusion_pump),
    MDC_DEV_SPEC_PROFILE_VENT(0x1002u, R.string.wp_bluetooth_device_type_ventilator),
    MDC_DEV_SPEC_PROFILE_VS_MON(0x1003u, R.string.wp_bluetooth_device_type_vital_signs_monitor),
    MDC_DEV_SPEC_PROFILE_PULS_OXIM(0x1004u, R.string.wp_bluetooth_device_type_pulse_oximeter),
    MDC_DEV_SPEC_PROFILE_DEFIB(0x1005u, R.string.wp_bluetooth_device_type_defibrillator),
    MDC_DEV_SPEC_PROFILE_ECG(0x1006u, R.string.wp_bluetooth_device_type_ecg),
    MDC_DEV_SPEC_PROFILE_BP(0x1007u, R.string.wp_bluetooth_device_type_blood_pressure_monitor),
    MDC_DEV_SPEC_PROFILE_TEMP(0x1008u, R.string.wp_bluetooth_device_type_temperature_monitor),
    MDC_DEV_SPEC_PROFILE_AIRWAY_FLOW(0x1009u, R.string.wp_bluetooth_device_type_airway_flow),
    MDC_DEV_SPEC_PROFILE_CARD_OUT(0x100Au, R.string.wp_bluetooth_device_type_cardiac_output),
    MDC_DEV_SPEC_PROFILE_CAPNOM(0x100Bu, R.string.wp_bluetooth_device_type_capnometer),
    MDC_DEV_SPEC_PROFILE_CALC_HEMO(0x100Cu, R.string.wp_bluetooth_device_type_haemodynamic_calculator),
    MDC_DEV_SPEC_PROFILE_CALC_PULM(0x100Du, R.string.wp_bluetooth_device_type_pulmonary_calculator),
    MDC_DEV_SPEC_PROFILE_RESP(0x100Eu, R.string.wp_bluetooth_device_type_respiration_monitor),
    MDC_DEV_SPEC_PROFILE_SCALE(0x100Fu, R.string.wp_bluetooth_device_type_weight_scale),
    MDC_DEV_SPEC_PROFILE_GLUCOSE(0x1011u, R.string.wp_bluetooth_device_type_glucose_monitor),
    MDC_DEV_SPEC_PROFILE_COAG(0x1012u, R.string.wp_bluetooth_device_type_coag_inr),
    MDC_DEV_SPEC_PROFILE_INSULIN_PUMP(0x1013u, R.string.wp_bluetooth_device_type_insulin_pump),
    MDC_DEV_SPEC_PROFILE_BCA(0x1014u, R.string.wp_bluetooth_device_type_body_composition_analyzer),
    MDC_DEV_SPEC_PROFILE_PEFM(0x1015u, R.string.wp_bluetooth_device_type_peak_expiratory_flow_monitor),
    MDC_DEV_SPEC_PROFILE_URINE_ANALYZER(0x1016u, R.string.wp_bluetooth_device_type_urine_analyzer),
    MDC_DEV_SPEC_PROFILE_SLEEP_QUALITY(0x1017u, R.string.wp_bluetooth_device_type_sleep_quality_monitor),
    MDC_DEV_SPEC_PROFILE_SABTE(0x1018u, R.string.wp_bluetooth_device_type_sleep_and_breathing_therapy_equipment),
    MDC_DEV_SPEC_PROFILE_CGM(0x1019u, R.string.wp_bluetooth_device_type_continuous_glucose_monitor),
    MDC_DEV_SPEC_PROFILE_PSM(0x101Cu, R.string.wp_bluetooth_device_type_power_status_monitor),
    MDC_DEV_SPEC_PROFILE_HF_CARDIO(0x1029u, R.string.wp_bluetooth_device_type_cardiac_health_and_fitness),
    MDC_DEV_SPEC_PROFILE_HF_STRENGTH(0x102Au, R.string.wp_bluetooth_device_type_strength_health_and_fitness),
    MDC_DEV_SPEC_PROFILE_AI_ACTIVITY_HUB(0x1047u, R.string.wp_bluetooth_device_type_activity_hub),
    MDC_DEV_SPEC_PROFILE_AI_MED_MINDER(0x1048u, R.string.wp_bluetooth_device_type_medication_minder),
    MDC_DEV_SPEC_PROFILE_GENERIC(0x1049u, R.string.wp_bluetooth_device_type_generic);

    /**
     * The text is looked up through Context.getString on every call and is not cached, so the
     * result follows the current locale and resources of the given context.
     */
    override fun displayString(context: Context): String {
        return context.getString(stringResource)
    }

    companion object {
        /**
         * Scans all entries one by one and compares codes. A code that is not listed returns null;
         * for example, 0x1010 lies between SCALE (0x100F) and GLUCOSE (0x1011) and yields null.
         * All codes are distinct, so at most one constant can match.
         */
        fun fromCode(code: UShort): DeviceSpecialization? {
            return DeviceSpecialization.entries.find { it.code == code }
        }
    }
}
