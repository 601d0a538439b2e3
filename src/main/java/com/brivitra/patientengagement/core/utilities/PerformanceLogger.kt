package com.brivitra.patientengagement.core.utilities

import android.icu.text.SimpleDateFormat
import android.util.Log
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A class to record and print performance logs
 */
object PerformanceLogger {
    /**
     * All state is shared by the process, so only one workflow run can be timed at a time; every
     * stamp writes to currentLog.
     */
    private var workflowTag: String = "Perf Test"
    private var startLabel: String = "Start"
    private var endLabel: String = "End"
    private var continueLabel: String = "Continue"
    /**
     * -1 disables auto-printing until a positive count is set.
     */
    private var autoPrintCount: Int = -1

    private var currentLog: PerformanceLog = PerformanceLog()
    private val performanceLogs: MutableList<PerformanceLog> = mutableListOf()

    /**
     * Initializes the parameters of the logger
     * @param workflowTag Identifying string to show.  Should contain no spaces and be no longer than 23 characters
     * @param startLabel A label for logging the start stamp. For ex: "Log In Clicked"
     * @param endLabel A label for logging the end stamp. For ex: "Home Screen Loads"
     * @param continueLabel A label for logging intermediate stamp. For ex: "Org Search Page"
     */
    fun init(workflowTag: String, startLabel: String, endLabel: String, continueLabel: String) {
        // Tags longer than 23 characters keep only their first 23; for example, a 30-character tag
        // drops its last 7.
        this.workflowTag = if (workflowTag.length > 23) {
            workflowTag.removeRange(23, workflowTag.length).toString()
        } else {
            workflowTag
        }
        this.startLabel = startLabel
        this.endLabel = endLabel
        this.continueLabel = continueLabel
    }

    /**
     * These overloads fill in the same labels the fields start with.
     */
    fun init(workflowTag: String, startLabel: String, endLabel: String) = init(workflowTag, startLabel, endLabel, "Continue")

    fun init(workflowTag: String, startLabel: String) = init(workflowTag, startLabel, "End")

    fun init(workflowTag: String) = init(workflowTag, "Start")

    /**
     * Sets the number of full runs of logging before the logs are automatically printed
     * @param count The number of logged workflow runs before logs are printed. If less than 1, will wait until manually called by printLogs()
     */
    fun setAutoPrintCount(count: Int) {
        this.autoPrintCount = count
    }
    /**
     * Records a start stamp
     */
    fun logWorkflowStart() {
        // Each start replaces currentLog, so a continue stamp from an earlier run never carries
        // over. Without a new start, a second end adds the same object again.
        currentLog = PerformanceLog()
        currentLog.startTimeMillis = System.currentTimeMillis()
    }

    /**
     * Records an intermediate stamp
     */
    fun logWorkflowContinued() {
        // A later continue stamp overwrites the earlier one, so only the last stamp per run is
        // kept.
        currentLog.continueTimeMillis = System.currentTimeMillis()
    }

    /**
     * Records an end stamp
     */
    fun logWorkflowEnd() {
        currentLog.endTimeMillis = System.currentTimeMillis()

        performanceLogs.add(currentLog)
        // Printing fires only when the count equals autoPrintCount exactly. Because printing
        // clears the list, it fires again after another autoPrintCount runs.
        if (autoPrintCount > 0 && autoPrintCount == performanceLogs.size) {
            printLogs(true)
        }
    }


    /**
     * Prints all the summarized log data to logcat
     * @param clearLogs Whether or not to clear the logs after printing
     */
    fun printLogs(clearLogs: Boolean) {
        var totalMidWorkflowCases = 0L
        var totalMidTimeMillis = 0L
        var totalFullTimeMillis = 0L
        // Long counts keep the averages below in Long arithmetic.
        val totalCases = performanceLogs.size.toLong()

        Log.i(workflowTag, "Performance testing for $workflowTag. $totalCases cases run:")

        for ((caseNum, log) in performanceLogs.withIndex()) {
            Log.i(workflowTag, "Case number: ${caseNum + 1}")
            Log.i(workflowTag, getPrintStringForLabel(startLabel, log.startTimeMillis))

            // A zero stamp means logWorkflowContinued was not called in that run. Such runs are
            // left out of the intermediate average.
            if (log.continueTimeMillis > 0) {
                totalMidWorkflowCases++
                totalMidTimeMillis += log.midTimeMillis

                Log.i(workflowTag, getPrintStringForLabel(continueLabel, log.continueTimeMillis))
                Log.i(workflowTag, "Milliseconds between $startLabel & $continueLabel : ${getPrintStringForMillis(log.midTimeMillis)}")
            }

            totalFullTimeMillis += log.fullTimeMillis

            Log.i(workflowTag, getPrintStringForLabel(endLabel, log.endTimeMillis))
            Log.i(workflowTag, "Milliseconds between $startLabel & $endLabel : ${getPrintStringForMillis(log.fullTimeMillis)}")
            Log.i(workflowTag, "--------")
        }

        if (totalMidWorkflowCases > 0) {
            // Integer division truncates: 2501 ms over 2 cases gives 1250.
            val averageMidMillis = totalMidTimeMillis / totalMidWorkflowCases
            Log.i(workflowTag, "Average time between $startLabel & $continueLabel ($totalMidWorkflowCases cases) : ${getPrintStringForMillis(averageMidMillis)}")
        }

        // This guards against division by zero when no runs were logged.
        if (totalCases > 0) {
            val averageFullMillis = totalFullTimeMillis / totalCases
            Log.i(workflowTag, "Average time between $startLabel & $endLabel ($totalCases cases) : ${getPrintStringForMillis(averageFullMillis)}")
        }
        Log.i(workflowTag, "--------")

        if (clearLogs) {
            performanceLogs.clear()
        }
    }

    private fun getPrintStringForLabel(label: String, timeValue: Long) : String {
        // Uses a 12-hour clock with an AM/PM marker, in the formatter locale.
        val timeFormat = SimpleDateFormat("hh:mm:ss.SSS aa", LocaleUtil.getFormatterLocale())
        return "$label time: $timeValue (${timeFormat.format(Date(timeValue))})"
    }

    /**
     * toSeconds truncates, so 1999 ms shows as 1 second.
     */
    private fun getPrintStringForMillis(millis: Long) : String = "$millis (${TimeUnit.MILLISECONDS.toSeconds(millis)} seconds)"
}
