package com.brivitra.patientengagement.core.permissions

import android.content.Context
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.R

/**
 * The permissions that the app explains (discloses) before asking for them, with the explanation.
 * Once the user has agreed to a disclosure it is not shown again.
 */
enum class PermissionProminentDisclosure(val permissions: Array<String>, @StringRes private val disclosure: Int) {
    LOCATION(PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION.permissions, R.string.wp_permissions_prominent_disclosure_location),
    BLUETOOTH_DEVICE_CONNECTION(PermissionGroup.BLUETOOTH_ALL.permissions, R.string.wp_permissions_prominent_disclosure_bluetooth),
    READ_HEALTH_DATA_IN_BACKGROUND(
        arrayOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"),
        R.string.wp_permissions_prominent_disclosure_health_background
    );

    /**
     * @return the explanation to show, or null when the user has already agreed to it
     */
    fun getProminentDisclosure(context: Context): String? =
        if (preferences(context).getBoolean(name, false)) null else context.getString(disclosure)

    fun markProminentDisclosureAccepted(context: Context) {
        preferences(context).edit().putBoolean(name, true).apply()
    }

    companion object {
        private const val PREFERENCES = "com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure"

        /**
         * @return the disclosure that explains the permission, or null when it needs none
         */
        @JvmStatic
        fun getDisclosureForPermission(permission: String): PermissionProminentDisclosure? =
            entries.firstOrNull { permission in it.permissions }

        private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }
}
