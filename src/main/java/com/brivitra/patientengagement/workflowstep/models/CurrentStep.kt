/*
 * Models the current workflow step that Gson fills from JSON, and maps that step's category to the
 * resources used to draw it. The category arrives as a private string and becomes a StepCategory
 * only when stepCategory is first read; a matched result is then cached in the backing field. Each
 * StepCategory constant supplies one color resource for the icon background and one drawable for
 * the icon, so a view can style the step from the enum alone. fromStepCategoryValue holds the
 * string-to-constant table and is the only path from the raw value to a category.
 */
package com.brivitra.patientengagement.workflowstep.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

/**
 * Every setter is private, so outside code only reads what Gson wrote from the JSON keys through
 * reflection; unlike the other models here, this class is not Parcelable.
 */
class CurrentStep {
    @SerializedName("TitleText")
    var titleText: String = ""
        private set

    @SerializedName("DetailsText")
    var detailsText: String = ""
        private set

    /**
     * Kept as the raw string so any value, matched or not, survives deserialization; stepCategory
     * interprets it only when read.
     */
    @SerializedName("StepCategoryValue")
    private var stepCategoryValue: String = ""

    // Resolved lazily from the serialized category value
    var stepCategory: StepCategory? = null
    get() {
        // A null field means either not yet resolved or no match; an unmatched value such as "15"
        // yields null again, so the lookup repeats on every read instead of being cached.
        if (field == null) {
            field = StepCategory.fromStepCategoryValue(stepCategoryValue)
        }

        return field
    }
    /**
     * The private setter leaves the getter as the only writer, so the category always comes from
     * stepCategoryValue.
     */
    private set

    /**
     * Each constant must override both abstract resource properties, and a new constant is
     * reachable only once fromStepCategoryValue maps a string to it.
     */
    enum class StepCategory {
        Expected {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_pin_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.location_pin}
        },
        /**
         * Shares its background color with InTriage; only the drawable tells the two steps apart.
         */
        WaitingForTriage {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_clipboard_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.clipboard_with_question_mark}
        },
        InTriage {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_clipboard_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.clipboard_with_magnifying_glass}
        },
        WaitingForRoom {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_pin_with_cross_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.pin_with_medical_cross}
        },
        WaitingForProvider {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_stethoscope_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.stethoscope}
        },
        EvaluationAndTreatment {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_medical_bag_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.medical_bag}
        },
        /**
         * Uses the same color and drawable as CareInProgress, so the two render identically.
         */
        NextSteps {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_heart_in_hands_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.heart_in_hands}
        },
        PrepareForDischarge {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_door_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.door}
        },
        PrepareForAdmission {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_hospital_building_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.hospital_building}
        },
        /**
         * Shares both resources with GoingToAnotherUnit and its background with
         * PrepareForAdmission, so icons alone cannot distinguish these steps.
         */
        PrepareForTransfer {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_hospital_building_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.hospital_with_arrows}
        },
        InObservation {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_hospital_bed_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.hospital_bed}
        },
        GoingToAnotherUnit {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_hospital_building_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.hospital_with_arrows}
        },
        CareInProgress {
            @get:ColorRes
            override val iconBackgroundColor: Int
                get() { return R.color.icon_heart_in_hands_background}

            @get:DrawableRes
            override val workflowStepIcon: Int
                get() { return R.drawable.heart_in_hands}
        };

        /**
         * Annotating the getter lets lint check that callers treat this Int as a color resource
         * id, not as a resolved color value.
         */
        @get:ColorRes
        abstract val iconBackgroundColor: Int

        /**
         * Same lint check, for a drawable resource id.
         */
        @get:DrawableRes
        abstract val workflowStepIcon: Int

        companion object {
            /**
             * Matches the whole string exactly: "25" gives InTriage, while null, "025", " 25" or
             * any value not listed give null.
             */
            fun fromStepCategoryValue(categoryValue: String?): StepCategory? {
                var category: StepCategory? = null

                // There is no else branch, so any unmatched value returns the null assigned above.
                when (categoryValue) {
                    "10" -> category = Expected
                    "20" -> category = WaitingForTriage
                    "25" -> category = InTriage
                    "30" -> category = WaitingForRoom
                    "40" -> category = WaitingForProvider
                    "50" -> category = EvaluationAndTreatment
                    "60" -> category = NextSteps
                    "70" -> category = PrepareForDischarge
                    "80" -> category = PrepareForAdmission
                    "85" -> category = PrepareForTransfer
                    "90" -> category = InObservation
                    "95" -> category = GoingToAnotherUnit
                    "100" -> category = CareInProgress
                }

                return category
            }
        }
    }
}
