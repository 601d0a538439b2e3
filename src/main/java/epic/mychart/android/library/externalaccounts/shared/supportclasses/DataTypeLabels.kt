package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitScope
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitValueType
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import kotlin.reflect.KClass

/**
 * What the app knows of each flowsheet row it can sync from a device source, by the row's id:
 * its name and icon, the Health Connect record it is read from, the Google Fit data type, scope
 * and value field, whether the readings are summed per day, and the unit they come in.
 */
object DataTypeLabels {
    private class DataType(
        val label: Int,
        val icon: Int,
        val recordClass: KClass<out Record>?,
        val googleFitName: String,
        val scope: GoogleFitScope,
        val valueType: GoogleFitValueType,
        val unit: FlowsheetReadingUnit,
        val aggregated: Boolean = false
    )

    private val types = mapOf(
        32001 to DataType(R.string.wp_health_data_type_weight, R.drawable.wp_health_data_type_weight, WeightRecord::class,
            "com.google.weight", GoogleFitScope.BODY, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.Kilogram),
        32002 to DataType(R.string.wp_health_data_type_steps, R.drawable.wp_health_data_type_steps, StepsRecord::class,
            "com.google.step_count.delta", GoogleFitScope.ACTIVITY, GoogleFitValueType.INTEGER_VALUE, FlowsheetReadingUnit.Count, true),
        32003 to DataType(R.string.wp_health_data_type_heart_rate, R.drawable.wp_health_data_type_heart_rate, HeartRateRecord::class,
            "com.google.heart_rate.bpm", GoogleFitScope.BODY, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.BeatsPerMinute),
        32007 to DataType(R.string.wp_health_data_type_systolic, R.drawable.wp_health_data_type_blood_pressure, BloodPressureRecord::class,
            "com.google.blood_pressure", GoogleFitScope.BLOOD_PRESSURE, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.MillimetersOfMercury),
        32008 to DataType(R.string.wp_health_data_type_diastolic, 0, BloodPressureRecord::class,
            "com.google.blood_pressure", GoogleFitScope.BLOOD_PRESSURE, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.MillimetersOfMercury),
        32105 to DataType(R.string.wp_health_data_type_blood_pressure, 0, BloodPressureRecord::class,
            "com.google.blood_pressure", GoogleFitScope.BLOOD_PRESSURE, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.MillimetersOfMercury),
        32012 to DataType(R.string.wp_health_data_type_blood_glucose, R.drawable.wp_health_data_type_blood_glucose, BloodGlucoseRecord::class,
            "com.google.blood_glucose", GoogleFitScope.BLOOD_GLUCOSE, GoogleFitValueType.FLOAT_POINT_VALUE, FlowsheetReadingUnit.MillimolesPerLiter)
    )

    @JvmStatic
    fun getLabel(dataTypeId: Int, context: Context): String =
        types[dataTypeId]?.let { context.getString(it.label) } ?: dataTypeId.toString()

    /** The icon of a row shown in the list of rows to sync; 0 for rows that are not listed. */
    @JvmStatic
    fun getIconRes(dataTypeId: Int): Int = types[dataTypeId]?.icon ?: 0

    @JvmStatic
    fun getRecordClass(dataTypeId: Int): KClass<out Record>? = types[dataTypeId]?.recordClass

    @JvmStatic
    fun getHealthKClass(dataTypeId: Int): KClass<out Record>? = getRecordClass(dataTypeId)

    @JvmStatic
    fun label(dataTypeId: Int, context: Context): String = getLabel(dataTypeId, context)

    @JvmStatic
    fun getGoogleFitScope(dataTypeId: Int): GoogleFitScope? = types[dataTypeId]?.scope

    /** The Google Fit data type; rows read together (systolic and diastolic) share one. */
    @JvmStatic
    fun getDataTypeName(dataTypeId: Int): String = types[dataTypeId]?.googleFitName ?: ""

    @JvmStatic
    fun getValueType(dataTypeId: Int): GoogleFitValueType? = types[dataTypeId]?.valueType

    @JvmStatic
    fun isAggregated(dataTypeId: Int): Boolean = types[dataTypeId]?.aggregated ?: false

    /**
     * The unit the readings are sent in. Google Fit gives blood glucose in mmol/L; a data source
     * whose name gives its own unit ("...:mg/dL") is read in that unit.
     */
    @JvmStatic
    fun getUnit(dataTypeId: Int, dataSource: String?, source: FlowsheetReadingExternalSource): FlowsheetReadingUnit? {
        val sourceUnit = dataSource?.substringAfterLast(':', "")?.let { FlowsheetReadingUnit.findByNameOrSynonym(it) }
        return sourceUnit ?: types[dataTypeId]?.unit
    }

    /** Converts a value of the source's unit to the one the row is kept in (glucose in mg/dL). */
    @JvmStatic
    fun convertValue(dataTypeId: Int, value: Double, unit: FlowsheetReadingUnit?): Double =
        if (dataTypeId == 32012 && unit == FlowsheetReadingUnit.MillimolesPerLiter) value * 18.0 else value

    /** The name of the readings that a Health Connect security error was about. */
    @JvmStatic
    fun getSecurityTypeLabel(securityType: Int?, context: Context): String =
        securityType?.let { getLabel(it, context) } ?: context.getString(R.string.wp_health_data_type_unknown)

    /** What the patient can do about a security error: allow the readings again. */
    @JvmStatic
    fun getSecurityTypeMessage(securityType: Int?, context: Context): String =
        context.getString(R.string.wp_health_connect_security_type_message, getSecurityTypeLabel(securityType, context))
}
