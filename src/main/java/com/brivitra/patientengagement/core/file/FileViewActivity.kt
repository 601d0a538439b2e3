package com.brivitra.patientengagement.core.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.net.toUri
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.web.MimeType

/**
 * General purpose Activity Screen to view a file which is stored in the filesystem; requirements include a file's Uri and its mime type.
 */
class FileViewActivity : CoreActivity() {
    companion object {
        private const val EXTRA_FILE_URI = "FileViewActivity#FILE_URI"
        private const val EXTRA_FILE_MIME_TYPE = "FileViewActivity#FILE_MIME_TYPE"
        // Whether the screen may only be shown after full authentication
        private const val EXTRA_IS_POST_LOGIN = "FileViewActivity#IS_POST_LOGIN"

        /**
         * Generates a public intent for navigating to [FileViewActivity]
         *
         * Note: this screen should only be launched post login (full auth).
         *
         * @param fileUri The uri to access the file for this screen.
         * @param mimeType The Mime Type string representation of the file specified by [fileUri];  see [MimeType] for available mime types and string conversions.
         * @param isPostLogin Optional: Denotes if this screen should only be accessible post login.  Defaults to true.
         *
         * @return Returns an intent to navigate to this screen.
         */
        fun makeIntent(context: Context, fileUri: Uri, mimeType: String, isPostLogin: Boolean = true): Intent {
            // These keys are private, so this factory is the only place that sets the extras
            // onCreate reads. Callers that omit isPostLogin get the authentication gate.
            return Intent(context, FileViewActivity::class.java).apply {
                putExtra(EXTRA_FILE_URI, fileUri)
                putExtra(EXTRA_FILE_MIME_TYPE, mimeType)
                putExtra(EXTRA_IS_POST_LOGIN, isPostLogin)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before the extras are read, so an unauthenticated launch never builds
        // any content.
        if (shouldFinishOnCreate) {
            finish()
            return
        }

        // A missing Uri or mime type closes the screen instead of showing an empty viewer.
        val fileUri = intent.getParcelableExtraCompat(EXTRA_FILE_URI, Uri::class.java)
        if (fileUri == null) {
            finish()
            return
        }

        val mimeType = intent.getStringExtra(EXTRA_FILE_MIME_TYPE)
        if (mimeType == null) {
            finish()
            return
        }

        setContent {
            ActivityContent(
                fileUri = fileUri,
                fileMimeType = mimeType
            )
        }
    }

    @Composable
    private fun ActivityContent(fileUri: Uri, fileMimeType: String) {
        Scaffold(
            modifier = with(SystemBarsUtils) {
                Modifier
                    .addEdgeToEdgePadding(
                        left = false,
                        top = false,
                        right = false,
                    )
            },
            topBar = {
                CompactCoreTopBar(
                    title = fileUri.lastPathSegment ?: "",
                    actions = {
                        val onCloseButtonClick = remember(this@FileViewActivity) {
                            {
                                // Closing ends only this screen and returns to whatever launched
                                // it.
                                finish()
                            }
                        }
                        CoreCloseIconButton(onClick = onCloseButtonClick)
                        if (shouldShowMenu) {
                            CoreBarMenu()
                        }
                    }
                )
            },
            content = { innerPadding ->
                FileView(
                    modifier = with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(top = false) }.padding(innerPadding),
                    uri = fileUri,
                    type = MimeType.fromString(fileMimeType)
                )
            }
        )
    }

    @Preview
    @Composable
    private fun ActivityContentPreview() {
        ActivityContent(
            fileUri = "file:///path/to/example/preview.file".toUri(),
            fileMimeType = ""
        )
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch on this screen resets the app's idle timer. This does nothing when no
        // application API is available.
        getApplicationApi()?.resetIdleTimer()
    }

    internal val shouldShowMenu: Boolean
        get() {
            // With no application API, the type is null and falls to the else branch, so the menu
            // is shown. Bedside never shows it, and MyChart shows it only after full
            // authentication.
            return when (getApplicationApi()?.applicationType) {
                ApplicationType.MyChart -> {
                    getApplicationApi()?.isFullyAuthenticated == true
                }
                ApplicationType.Bedside -> false
                else -> true
            }
        }

    /**
     * A missing flag counts as post-login. The screen closes only when the application API exists
     * and reports not fully authenticated; with no application API, the `== false` check fails on
     * null and the screen stays open.
     */
    private val shouldFinishOnCreate: Boolean
        get() = intent.getBooleanExtra(EXTRA_IS_POST_LOGIN, true) && getApplicationApi()?.isFullyAuthenticated == false
}
