package epic.mychart.android.library.externalaccounts.googlefit

import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels

/** The Google Fit data sources the rows are read from: the merged stream of each data type. */
object GoogleFitDataSources {
    @JvmStatic
    fun getDataSourceIds(syncKey: String, flowsheetTypes: IntArray): Map<Int, String> =
        flowsheetTypes.filter { DataTypeLabels.getDataTypeName(it).isNotEmpty() }
            .associateWith { "derived:${DataTypeLabels.getDataTypeName(it)}:com.google.android.gms:merged" }

    /** The page token of a row read without a data source: the start of its data. */
    @JvmStatic
    fun getDefaultPageToken(): String = "0"
}
