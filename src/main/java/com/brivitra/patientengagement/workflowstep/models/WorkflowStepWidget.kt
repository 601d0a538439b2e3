/*
 * Describes a widget attached to a workflow step and chooses which feature screen that widget
 * opens. Gson fills the texts and a private descriptor string, and widgetType turns that string
 * into a WidgetType on first read. Each WidgetType fetches its feature's API from the shared
 * ComponentAPIProvider at call time, then uses it to check access in hasSecurity and to build a
 * Fragment in getLaunchFragment. If the API is not registered, access is denied and no Fragment is
 * returned. Parcelling stores the descriptor rather than the enum, so widgetType is rebuilt after
 * unparcelling.
 */
package com.brivitra.patientengagement.workflowstep.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

class WorkflowStepWidget() : Parcelable {
    @SerializedName("NewDataText")
    var newDataText: String = ""
        private set

    @SerializedName("DetailsText")
    var detailsText: String = ""
        private set

    @SerializedName("WidgetDescriptor")
    private var widgetDescriptor: String = ""

    // Resolved lazily from the serialized widget descriptor
    var widgetType: WidgetType? = null
        get() {
            // An unrecognised descriptor leaves the field null, so fromWidgetDescriptor runs again
            // on each read.
            if (field == null) {
                field = WidgetType.fromWidgetDescriptor(widgetDescriptor)
            }

            return field
        }
        private set

    /**
     * Reads in the order writeToParcel writes: descriptor, then newDataText, then detailsText.
     * widgetType stays null here and is resolved from the descriptor when first read.
     */
    constructor(parcel: Parcel) : this() {
        widgetDescriptor = parcel.readString()
        newDataText = parcel.readString()
        detailsText = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the descriptor string is written, never the enum, so the widget type comes back
        // through the descriptor.
        parcel.writeString(widgetDescriptor)
        parcel.writeString(newDataText)
        parcel.writeString(detailsText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorkflowStepWidget> {
        override fun createFromParcel(parcel: Parcel): WorkflowStepWidget {
            return WorkflowStepWidget(parcel)
        }

        override fun newArray(size: Int): Array<WorkflowStepWidget?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each constant bundles an access check, a launch path and its display resources.
     * getLaunchFragment performs no access check itself, so any gating on hasSecurity happens in
     * the caller.
     */
    enum class WidgetType {
        TestResultsWidget {
            override fun getLaunchFragment(encounterContext: EncounterContext,
                                           androidContext: Context, activityName: String): Fragment? {
                // The proxy is looked up on every call rather than held, so the result reflects
                // whatever the provider has registered at that moment.
                val testResultsProxy = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                testResultsProxy?.let {
                    // The labelled return exits getLaunchFragment from inside the let lambda,
                    // handing back whatever the test results API builds.
                    return@getLaunchFragment it.getInpatientTestResultsFragment(encounterContext, activityName, false)
                }
                // Reached only when the provider has no test results API.
                return null
            }

            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                val testResultsProxy = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                testResultsProxy?.let {
                    // Only ACCESS_ALLOWED grants access; every other ComponentAccessResult counts
                    // as denied.
                    return@hasSecurity it.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
                }
                return false
            }

            @get:DrawableRes
            override val widgetIcon: Int
                get() { return R.drawable.beaker }

            @get:StringRes
            override val widgetTitle: Int
                get() { return R.string.wp_workflow_step_test_results_title }
        },
        MedicationsWidget {
            override fun getLaunchFragment(encounterContext: EncounterContext,
                                           androidContext: Context,
                                           activityName: String): Fragment? {
                val medicationsProxy = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                medicationsProxy?.let {
                    // The !! makes a null fragment from the medications API throw
                    // NullPointerException here instead of returning null.
                    return@getLaunchFragment it.getEncounterSpecificMedicationsParentFragment(encounterContext, activityName)!!
                }
                return null
            }

            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                val medicationsProxy = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                // Same pattern as the test results check: a missing proxy or any result other than
                // ACCESS_ALLOWED yields false.
                medicationsProxy?.let {
                    return@hasSecurity it.hasAccessForEncounterSpecificMedications(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
                }
                return false
            }

            @get:DrawableRes
            override val widgetIcon: Int
                get() { return R.drawable.medications }

            @get:StringRes
            override val widgetTitle: Int
                get() { return R.string.wp_workflow_step_medications_title }
        };

        abstract fun getLaunchFragment(encounterContext: EncounterContext, androidContext: Context, activityName: String): Fragment?
        abstract fun hasSecurity(encounterContext: EncounterContext): Boolean
        @get:DrawableRes
        abstract val widgetIcon: Int
        @get:StringRes
        abstract val widgetTitle: Int

        companion object {
            /**
             * Compares exactly and case-sensitively: "MEDICATIONS_WIDGET" gives MedicationsWidget,
             * while "medications_widget" or null give null.
             */
            fun fromWidgetDescriptor(descriptor: String?): WidgetType? {
                if (descriptor == "TEST_RESULTS_WIDGET") {
                    return TestResultsWidget
                } else if (descriptor == "MEDICATIONS_WIDGET") {
                    return MedicationsWidget
                } else {
                    return null
                }
            }
        }
    }
}
