package epic.mychart.android.library.externalaccounts.googlefit

/** The field of a Google Fit data point's value that holds the number. */
enum class GoogleFitValueType(val valueTypeString: String) {
    INTEGER_VALUE("intVal"),
    FLOAT_POINT_VALUE("fpVal")
}
