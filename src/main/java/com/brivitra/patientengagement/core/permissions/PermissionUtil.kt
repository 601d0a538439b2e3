/*
 * Gates Android runtime permission requests behind prominent disclosure dialogs, and maps WebView
 * resource requests to manifest permissions. Each request method passes its permissions to the
 * public showProminentDisclosures. That method collects the distinct disclosures and their texts,
 * then hands them to the private overload. The private overload first lets the MyChartRef
 * component API handle the flow, then honours the skip flag, then shows a built-in alert, and it
 * always ends by calling the caller's IOnProminentDisclosuresCompleted. The system request is
 * launched only from onCompleted; onDismissed feeds back an empty result instead, so the caller
 * sees nothing granted.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.whenResumed
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("KDocUnresolvedReference", "MemberVisibilityCanBePrivate")
class PermissionUtil {

    companion object {

        /**
         * Returns true as soon as any permission of the group appears in this app's
         * requested-permissions list. A package that requests no permissions, or any exception
         * while reading package info, gives false.
         */
        @JvmStatic
        fun hasAnyPermissionsDeclaredInManifest(context: Context, permission: PermissionGroup): Boolean {
            try {
                val packageInfo =
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                // getPackageInfo with GET_PERMISSIONS leaves requestedPermissions null when the
                // manifest requests none, so this returns false rather than searching.
                val requestedPermissions =
                    packageInfo.requestedPermissions ?: return false
                for (permissionString in permission.permissions)
                    if (requestedPermissions.contains(permissionString)) return true
            } catch (e: Exception) { /* Unplanned circumstance */ }
            return false
        }

        /**
         * Unwraps the group into its permission array, so both overloads share the same
         * disclosure-then-launch flow.
         */
        @JvmStatic
        fun requestPermission(
            context: Context,
            permission: PermissionGroup,
            launcher: ActivityResultLauncher<Array<String>>
        ) {
            requestPermission(context, permission.permissions, launcher)
        }

        @JvmStatic
        fun requestPermission(
            context: Context,
            permissions: Array<String>,
            launcher: ActivityResultLauncher<Array<String>>
        ) {

            // The skip flag is fixed to false here, so the built-in disclosure dialog appears
            // whenever any requested permission has disclosure text and no component handles it.
            showProminentDisclosures(
                context,
                permissions,
                false,
                object : IOnProminentDisclosuresCompleted {
                    override fun onCompleted() {
                        // The launcher is given the same array that was checked for disclosures,
                        // so its result map is keyed by exactly these permissions.
                        launcher.launch(permissions)
                    }

                    override fun onDismissed() {
                        // Launching an empty array of permissions gives the
                        // requester empty results, so it can handle the
                        // skipped prominent disclosure like a denied request.
                        launcher.launch(arrayOf())
                    }
                })
        }


        /**
         * The fragment must already be attached: its context is read with !!, which throws a
         * NullPointerException when the context is null.
         */
        fun <T> requestPermissionForFragment(
            fragment: T,
            permissions: Array<String>,
            requestCode: Int
        ) where T : Fragment,
                T : FileUtil.FileChooserTypeSelectionListener {
            val context = fragment.context!!
            showProminentDisclosures(
                context,
                permissions,
                false,
                object : IOnProminentDisclosuresCompleted {
                    override fun onCompleted() {
                        // On agreement the legacy fragment request is used, so the system result
                        // comes back through this fragment's onRequestPermissionsResult with the
                        // same requestCode.
                        fragment.requestPermissions(
                            permissions,
                            requestCode
                        )
                    }

                    override fun onDismissed() {
                        // On dismissal the fragment's result handler is called directly with the
                        // original permissions and an empty grant array. A handler that reads
                        // grant results therefore finds none granted.
                        fragment.onRequestPermissionsResult(
                            requestCode,
                            permissions,
                            intArrayOf()
                        )
                    }
                }
            )
        }

        /**
         * Activity counterpart of the fragment variant: it follows the same agree and dismiss
         * paths, but requests through ActivityCompat with the given requestCode.
         */
        fun <T> requestPermissionForActivity(
            activity: T,
            permissions: Array<String>,
            requestCode: Int
        ) where T : FragmentActivity,
                T : FileUtil.FileChooserTypeSelectionListener {
            showProminentDisclosures(
                activity,
                permissions,
                false,
                object : IOnProminentDisclosuresCompleted {
                    override fun onCompleted() {
                        ActivityCompat.requestPermissions(
                            activity,
                            permissions,
                            requestCode
                        )
                    }

                    override fun onDismissed() {
                        // As in the fragment variant, dismissal produces a result with no grant
                        // entries instead of a system request.
                        activity.onRequestPermissionsResult(
                            requestCode,
                            permissions,
                            intArrayOf()
                        )
                    }
                }
            )
        }


        /**
         * Shows prominent disclosure alerts for any prominent disclosures associated with the given permissions.
         *
         * @param context The Context currently in use to show the alert. (This should be an AppCompatActivity)
         * @param permissionStrings The permissions that should be checked for Prominent Disclosures
         * @param skipProminentDisclosure True if the built-in prominent disclosure popup should not be shown
         *      and the callback should complete right away (unless a component handles the disclosures itself).
         * @param callback The method to invoke when the Prominent Disclosures have been accepted by the user or has not been shown.
         *
         */
        @JvmStatic
        fun showProminentDisclosures(
            context: Context,
            permissionStrings: Array<String>,
            skipProminentDisclosure: Boolean,
            callback: IOnProminentDisclosuresCompleted
        ) {
            // Texts are collected only from disclosures seen for the first time, so the dialog
            // lists each disclosure once even when several permissions map to it.
            val prominentDisclosureStrings: MutableList<String> = mutableListOf()
            val permissionsWithProminentDisclosures: MutableList<PermissionProminentDisclosure> =
                mutableListOf()
            // Permissions with no disclosure are dropped here, but they are still passed on in
            // permissionStrings, so a component handler sees the full request.
            permissionStrings.forEach {
                // Get the ProminentDisclosure Text for each of the permissions
                val pd = PermissionProminentDisclosure.getDisclosureForPermission(it)
                if (pd != null && !permissionsWithProminentDisclosures.contains(pd)) {
                    permissionsWithProminentDisclosures += pd
                    // A disclosure whose text is null stays in the list and is marked accepted
                    // later, but it adds nothing to the dialog. If every text is null, no dialog
                    // is shown and onCompleted fires at once.
                    pd.getProminentDisclosure(context)?.let { pdString ->
                        prominentDisclosureStrings += pdString
                    }
                }
            }
            showProminentDisclosures(
                context,
                permissionStrings,
                skipProminentDisclosure,
                permissionsWithProminentDisclosures,
                prominentDisclosureStrings,
                callback
            )
        }

        /**
         * Single-disclosure entry point: it uses the disclosure's own permission array and never
         * skips the dialog, and listOfNotNull turns a null text into an empty list.
         */
        @JvmStatic
        fun showProminentDisclosures(
            context: Context,
            prominentDisclosure: PermissionProminentDisclosure,
            callback: IOnProminentDisclosuresCompleted
        ) {
            showProminentDisclosures(
                context,
                prominentDisclosure.permissions,
                false,
                listOf(prominentDisclosure),
                listOfNotNull(prominentDisclosure.getProminentDisclosure(context)), // Safe extension to make a list that doesn't include nullable returns
                callback
            )
        }

        /**
         * Decides how the disclosures are presented, in a fixed order: component handler, then the
         * skip flag, then the built-in dialog, then immediate completion when there is no text.
         */
        private fun showProminentDisclosures(
            context: Context,
            permissionStrings: Array<String>,
            skipProminentDisclosure: Boolean,
            pds: List<PermissionProminentDisclosure>,
            pdStrings: List<String>,
            callback: IOnProminentDisclosuresCompleted
        ) {
            val componentAPIProvider = ComponentAPIProvider.componentAPIProvider
            // When a MyChartRef component API exists and its handleProminentDisclosure returns
            // true, that component owns the whole flow. If it returns false, the built-in path
            // runs even though the wrapper callback was handed over.
            componentAPIProvider.get(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )?.let { api ->
                if (api.handleProminentDisclosure(
                        context,
                        permissionStrings,
                        object : IOnProminentDisclosuresCompleted {
                            override fun onCompleted() {
                                // Acceptance is recorded for every collected disclosure before the
                                // caller is told to proceed, matching what the built-in Agree
                                // button does.
                                pds.forEach {
                                    it.markProminentDisclosureAccepted(context)
                                }
                                callback.onCompleted()
                            }

                            override fun onDismissed() {
                                callback.onDismissed()
                            }
                        }
                    )
                ) return
            }

            // If not overridden by a component, show a popup with Prominent Disclosure Strings listed
            if (skipProminentDisclosure) {
                // Stop here if the Pds should be skipped
                callback.onCompleted()
                return
            }

            // With skipProminentDisclosure true the method has already returned with onCompleted,
            // and without marking any disclosure accepted. The same holds in the no-text branch
            // below.
            if (pdStrings.isNotEmpty()) {
                val message = StringBuilder()
                // Texts are separated by blank lines. For example, texts A, B and C give
                // "A\n\nB\n\nC", and the share-info sentence is then added after one more blank
                // line.
                for ((index, pd) in pdStrings.withIndex()) {
                    message.append(pd)
                    if (index + 1 < pdStrings.size) message.append("\n\n")
                }
                val applicationAPI =
                    componentAPIProvider.get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )
                message.append("\n\n")
                // Without an Application component API the display name is null and is still
                // passed as the format argument of the share-info and title strings.
                val appDisplayName = applicationAPI?.getAppDisplayName(context)
                message.append(
                    context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_share_info,
                        appDisplayName
                    )
                )
                // The organization theme from the current session context takes precedence, and
                // the Application API's default theme is the fallback. The plural title is chosen
                // by the number of disclosure texts, not by the number of permissions.
                val alert = AlertUtil.makeAlertFragment(
                    context,
                    ContextProvider.get().context?.organization?.theme
                        ?: applicationAPI?.defaultTheme,
                    context.resources.getQuantityString(
                        R.plurals.wp_permissions_prominent_disclosures_title,
                        pdStrings.size,
                        appDisplayName
                    ),
                    message.toString(),
                    false
                )

                // Agree marks every disclosure in pds accepted, including those that contributed
                // no text, and only then calls onCompleted.
                alert.addPositiveButton(
                    context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_agree
                    ),
                    { _, _ ->

                        pds.forEach {
                            it.markProminentDisclosureAccepted(context)
                        }

                        callback.onCompleted()
                    })

                // Skip marks nothing as accepted, so the same disclosures remain unaccepted for
                // the next request.
                alert.addNegativeButton(
                    context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_skip
                    ), { _, _ ->
                        callback.onDismissed()
                    }
                )

                // A FragmentManager that is destroyed or has saved its state cannot take the
                // dialog transaction, so showing here would throw an IllegalStateException. Such
                // cases are deferred instead.
                if (context is AppCompatActivity && !context.supportFragmentManager.isDestroyed && !context.supportFragmentManager.isStateSaved) {
                    alert.show(context.supportFragmentManager, PD_POPUP_DIALOG_TAG)
                } else {
                    // onError is reported right away while the dialog waits for the activity to
                    // resume. If the user later answers that dialog, onCompleted or onDismissed
                    // can still follow the onError. For a context that is not an
                    // AppCompatActivity, nothing is shown and only onError fires.
                    resumeShowAlert(context, alert, PD_POPUP_DIALOG_TAG)
                    callback.onError()
                }
            } else {
                callback.onCompleted()
            }
        }

        private fun resumeShowAlert(
            context: Context,
            alert: AlertUtil.AlertDialogFragment,
            alertTag: String,
        ) {
            // The coroutine scope is not tied to any lifecycle. whenResumed suspends until the
            // activity is at least RESUMED, runs the show on the main thread, and is cancelled if
            // the lifecycle reaches DESTROYED first. Any other context type does nothing.
            CoroutineScope(Dispatchers.Default).launch {
                if (context is AppCompatActivity) {
                    context.whenResumed {
                        alert.show(context.supportFragmentManager, alertTag)
                    }
                }
            }
        }

        /**
         * Validates that all permissions were granted via the permission-result map.
         *
         * @return true if the map is not empty and all values in the map are true; otherwise, false
         */
        @JvmStatic
        fun areAllPermissionsGranted(permissionMap: Map<String, Boolean>): Boolean {
            // An empty map counts as not granted. The empty result that follows a dismissed
            // disclosure (launcher.launch(arrayOf())) is therefore treated the same as a denial.
            if (permissionMap.isNotEmpty()) {
                for (value in permissionMap.values) {
                    if (!value)
                        return false
                }
            } else return false
            return true
        }

        @JvmStatic
        fun convertWebkitPermissionsToManifestPermissions(webkitPermissions: Array<String>): List<Pair<String, String>> {
            // Each known resource is paired with the permission to check: video capture maps to
            // CAMERA and audio capture to RECORD_AUDIO. Protected media and MIDI SysEx map to
            // their own webkit names. Unknown resources are dropped, and order and duplicates are
            // kept.
            val permissions = ArrayList<Pair<String, String>>()
            for (permission in webkitPermissions) {
                when (permission) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                        permissions.add(
                            Pair(
                                PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                                Manifest.permission.CAMERA
                            )
                        )
                    }

                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                        permissions.add(
                            Pair(
                                PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                                Manifest.permission.RECORD_AUDIO
                            )
                        )
                    }

                    PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> {
                        permissions.add(
                            Pair(
                                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID
                            )
                        )
                    }

                    PermissionRequest.RESOURCE_MIDI_SYSEX -> {
                        permissions.add(
                            Pair(
                                PermissionRequest.RESOURCE_MIDI_SYSEX,
                                PermissionRequest.RESOURCE_MIDI_SYSEX
                            )
                        )
                    }

                    else -> {}
                }
            }
            return permissions
        }

        @JvmStatic
        fun convertWebkitPermissionsToManifestPermissionsList(webkitPermissions: Array<String>): List<String> {
            // Only the second element of each pair is kept, so the protected media and MIDI webkit
            // names pass through unchanged into the permission list.
            return convertWebkitPermissionsToManifestPermissions(webkitPermissions).map { it.second }
        }

        /**
         * Requests the manifest permissions matching the given webkit [PermissionRequest]
         * and returns a handler wrapping the request.
         *
         * @param activity The current activity
         * @param permissionRequest The request made by webview for permission
         * @param launcher The launcher used to request the permissions
         */
        @JvmStatic
        fun handleWebkitPermissionRequest(
            activity: AppCompatActivity,
            permissionRequest: PermissionRequest,
            launcher: ActivityResultLauncher<Array<String>>
        ): WebkitPermissionRequestHandler {
            // The handler is created before the request goes out and is returned for the caller to
            // use with the launcher result. This method itself never calls grant or deny on the
            // WebView request.
            val handler = WebkitPermissionRequestHandler(activity, permissionRequest)
            val resources = permissionRequest.resources
            // An empty resources array, or one with only unknown resources, gives an empty list,
            // which is still passed through the disclosure flow.
            val permissions = convertWebkitPermissionsToManifestPermissionsList(resources)
            requestPermission(activity, permissions.toTypedArray(), launcher)
            return handler
        }

        /**
         * Takes the given webkit permissions and determines which
         * permissions the user already has and then responds to
         * the request with those permissions already granted.
         *
         * @param activity The current activity
         * @param request The request made by webview for permission
         */
        @JvmStatic
        fun webkitPermissionRequestGrantAllowedPermissions(
            activity: AppCompatActivity,
            request: PermissionRequest
        ) {
            val requestedResources = request.resources
            val allowed = webkitPermissionRequestGetAllowedPermissions(activity, requestedResources)
            // Grants use the webkit resource names, not the manifest names; the request is denied
            // only when none of its resources is already allowed.
            if (allowed.isNotEmpty()) request.grant(allowed)
            else request.deny()
        }

        /**
         * Takes the given webkit permissions and determines
         * which permissions the user already has and returns them.
         *
         * @param activity The current activity
         * @param webkitPermissions The requested webkit permissions
         */
        private fun webkitPermissionRequestGetAllowedPermissions(
            activity: AppCompatActivity,
            webkitPermissions: Array<String>
        ): Array<String> {
            val permissions = mutableListOf<String>()
            for (pair in convertWebkitPermissionsToManifestPermissions(webkitPermissions)) {
                // The webkit name in first is collected when its mapped permission in second is
                // held. For example, a request for video and audio with only CAMERA granted yields
                // just the video resource.
                if (checkPermission(activity, pair.second)) {
                    permissions.add(pair.first)
                }
            }
            return permissions.toTypedArray()
        }

        @JvmStatic
        fun checkPermission(context: Context, permission: String): Boolean {
            // Blank strings return false without asking the system.
            if (permission.isBlank()) return false
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission)
        }

        /**
         * Returns true if **any** of the provided permissions is granted
         */
        @JvmStatic
        fun checkPermissionAny(context: Context, permissions: PermissionGroup): Boolean {
            // Stops at the first permission that is granted. An empty group returns false, and
            // blank strings are not filtered here.
            for (p in permissions.permissions) {
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, p))
                    return true
            }
            return false
        }

        @JvmStatic
        fun checkPermission(context: Context, permissions: PermissionGroup): Boolean {
            return checkPermission(context, permissions.permissions)
        }

        /**
         * Requires every permission to be granted, and the first missing one returns false. An
         * empty array returns true, unlike areAllPermissionsGranted, which returns false for an
         * empty map.
         */
        @JvmStatic
        fun checkPermission(context: Context, permissions: Array<String>): Boolean {
            for (p in permissions) {
                if (!checkPermission(context, p))
                    return false
            }

            return true
        }

        /**
         * The same tag is used both for the immediate show and for the deferred show after resume.
         */
        private const val PD_POPUP_DIALOG_TAG = "PD_POPUP"

    }

}
