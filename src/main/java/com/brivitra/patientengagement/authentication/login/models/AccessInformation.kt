package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * Access information specific to the current user.
 */
class AccessInformation {
    /**
     * Gson maps these JSON keys onto the properties below.
     */
    @SerializedName("AllowRxRefill")
    var isAllowRxRefill = false
        private set

    @SerializedName("EnabledFeatures")
    var enabledFeatures: List<String> = listOf()

    @SerializedName("DisabledFeatures")
    val disabledFeatures: List<String> = emptyList()

    /**
     * Returns true if the given feature is in the set of disabled features; false otherwise.
     *
     * @param featureString A string specifying what feature to look for in the current context.
     * @return True if the given feature is in the set of disabled features; false otherwise.
     */
    fun featureDisabled(featureString: String): Boolean {
        // Matching ignores case, so "Foo" matches a listed "foo".
        for (feature in disabledFeatures) {
            if (feature.equals(featureString, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

    /**
     * Returns true if the given feature is in the set of enabled features; false otherwise.
     *
     * @param featureString A string specifying what feature to look for in the current context.
     * @return True if the given feature is in the set of enabled features; false otherwise.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun featureEnabled(featureString: String): Boolean {
        for (feature in enabledFeatures) {
            if (feature.equals(featureString, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

    /**
     * Built only from the two feature lists; isAllowRxRefill plays no part.
     */
    override fun hashCode(): Int {
        return enabledFeatures.filterNot { it.isBlank() }.toSortedSet().hashCode() +
            disabledFeatures.filterNot { it.isBlank() }.toSortedSet().hashCode()
    }

    /**
     * Performs an equals check on the feature lists
     *
     * @param other Another instance of AccessInformation to compare equality
     *
     * @return True if list of feature(enabled and disabled) are equal.
     */
    override fun equals(other: Any?): Boolean {
        // Null or any other type compares unequal.
        val information = other as? AccessInformation ?: return false

        // Use a sorted set because we don't want the order to matter, just the makeup.
        // Also filter out empty entries just in case.
        val myEnabled = enabledFeatures.filterNot { it.isBlank() }.toSortedSet()
        val otherEnabled = information.enabledFeatures.filterNot { it.isBlank() }.toSortedSet()
        if (myEnabled != otherEnabled) return false

        val myDisabled = disabledFeatures.filterNot { it.isBlank() }.toSortedSet()
        val otherDisabled = information.disabledFeatures.filterNot { it.isBlank() }.toSortedSet()
        return myDisabled == otherDisabled
    }
}
