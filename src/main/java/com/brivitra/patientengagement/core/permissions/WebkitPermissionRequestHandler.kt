package com.brivitra.patientengagement.core.permissions

import android.webkit.PermissionRequest
import androidx.appcompat.app.AppCompatActivity

/**
 * A web page's request for device resources (camera, microphone) while the app asks the user for
 * the matching permissions. When the answer comes, the page gets the resources whose permissions
 * the app now holds.
 */
class WebkitPermissionRequestHandler(
    private val activity: AppCompatActivity,
    private val request: PermissionRequest
) {
    /**
     * Answers the page's request, after the user has answered the permission request.
     */
    fun handleResult() {
        PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(activity, request)
    }
}
