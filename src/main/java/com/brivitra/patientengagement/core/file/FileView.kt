package com.brivitra.patientengagement.core.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.net.toFile
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.alert.ShareWarningAlert
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.custom.CoreShareButton
import com.brivitra.patientengagement.core.file.pdf.PDFView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.file.FileProvider
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.web.MimeType
import java.io.File
import java.nio.file.Files
import java.util.UUID

/**
 * Composable that provides a view for a file based on its type, as well as a share button that provides a generic
 * share option to share any file type.
 *
 * @param modifier Optional modifier for the FileView.
 * @param uri The URI of the file to be displayed.
 * @param type The MIME type of the file.
 */
@Composable
fun FileView(modifier: Modifier = Modifier, uri: Uri, type: MimeType) {
    val theme = PEThemeProvider.getCurrentTheme()
    val context = context
    // The lazy directory is created only when sharing is first confirmed. Its UUID name gives each
    // view its own folder, so disposal removes only this view's copy.
    val targetFile = remember { lazy { FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED).resolve(UUID.randomUUID().toString()) } }
    val convertedUri: MutableState<Result<Uri>?> = remember { mutableStateOf(null) }
    val showZeroState = remember { mutableStateOf(true) }
    val showShareWarning = remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // The chooser's result lands here. The caller's original uri, not the shared copy, is
            // the source written into the created document.
            onCreateDocumentResult(context, it, uri)
        }
    }

    DisposableEffect(Unit) {
        // Clean up the shared copy once the view leaves composition
        onDispose {
            // Checking isInitialized avoids creating the directory solely to delete it when
            // nothing was ever shared.
            if (targetFile.isInitialized()) {
                targetFile.value.deleteRecursively()
            }
        }
    }

    Box(modifier
        .fillMaxSize()
        .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
        .padding(8.dp),
        contentAlignment = Alignment.TopStart) {
        when (type) {
            MimeType.PDF -> {
                PDFView(uri)
            }
            else -> {
                ZeroStateFileView(Modifier.align(Alignment.Center)) {
                    showShareWarning.value = true
                }
                // This branch runs during composition for every non-PDF type. It does not run in
                // response to user input.
                showZeroState.value = false
            }
        }

        // The built-in share button is only shown in MyChart apps
        if (getApplicationApi()?.applicationType == ApplicationType.MyChart) {
            CoreShareButton(onClick = {
                showShareWarning.value = true },
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp))
        }

        if (showShareWarning.value) {
            ShareWarningAlert(showShareWarning, theme) {
                // A successful conversion is kept and reused on later confirms. Only a missing or
                // failed result triggers another copy attempt.
                if (convertedUri.value == null || convertedUri.value?.isFailure == true) {
                    convertedUri.value = tryConvertToContentUri(context, targetFile.value, uri)
                }
                convertedUri.value?.getOrNull()?.let {
                    shareContent(context, launcher, it)
                    // Returning here skips the error toast, which is shown only when no content
                    // URI could be produced.
                    return@ShareWarningAlert
                }
                Toast.makeText(context, context.getString(R.string.wp_file_view_share_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Composable that provides a view for a file that is not supported by the system, showing the user a generic message
 * and instructions on saving the file to open it with their system's preferred file viewer.
 *
 * @param modifier Optional modifier for the FileView.
 * @param onShare Callback to be invoked when the user wants to share the file.
 */
@Composable
private fun ZeroStateFileView(modifier: Modifier = Modifier, onShare: () -> Unit) {
    BoxWithConstraints(
        modifier.padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        // The icon is 20% of the smaller side. For example, 1000×600 px gives 120 px, which is
        // then converted to dp.
        val iconSize = if (constraints.maxWidth < constraints.maxHeight) {
            with(density) { (constraints.maxWidth * 0.2).toInt().toDp() }
        } else {
            with(density) { (constraints.maxHeight * 0.2).toInt().toDp() } }

        Column(Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(iconSize * 1.5f),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(R.drawable.folder_with_heart),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .drawBehind {
                            // The radius is 0.75 × icon width, so the circle's diameter is 1.5 ×
                            // the icon. That matches the enclosing Box exactly: an 80dp icon sits
                            // in a 120dp box with a 60dp-radius circle.
                            drawCircle(
                                Color.White,
                                radius = (size.width * 0.75).toFloat(),
                            )
                        }
                )
            }

            MyChartText(
                stringResource(R.string.wp_file_view_file_cannot_be_displayed_title),
                Modifier.padding(top = 8.dp),
                FontRamp.H4,
                TextAlign.Center
            )

            MyChartText(
                stringResource(R.string.wp_file_view_file_cannot_be_displayed_detailed, getAppDisplayName()),
                Modifier.padding(top = 8.dp),
                align = TextAlign.Center
            )

            CoreButton(onShare,
                Modifier.padding(top = 8.dp),
                CoreButton.ButtonType.LINK,
                text = stringResource(R.string.wp_file_view_file_cannot_be_displayed_link)
            )
        }
    }
}

@Preview
@Composable
private fun ZeroStateFileViewPortraitPreview() {
    FileView(uri = Uri.parse(""), type = MimeType.UNKNOWN)
}

@Preview
@Composable
private fun ZeroStateFileViewLandscapePreview() {
    FileView(uri = Uri.parse(""), type = MimeType.UNKNOWN)
}

/**
 * Attempts to convert a file URI to a content URI that can be shared with other apps using the FileProvider.
 *
 * @param context The context used to convert the file.
 * @param shareDirectory The directory where the file will be shared.
 * @param fileUri The URI of the file to be converted.
 * @return A Result containing the converted content URI if successful, or an error if the conversion failed.
 */
@VisibleForTesting
internal fun tryConvertToContentUri(
    context: Context,
    shareDirectory: File,
    fileUri: Uri
): Result<Uri> {
    return kotlin.runCatching {
        shareDirectory.mkdirs()
        val file = shareDirectory.resolve(fileUri.lastPathSegment.toString())
        // Without copy options, Files.copy throws if the target already exists. toFile() throws
        // for any non-file scheme. runCatching turns both into a failed Result.
        Files.copy(fileUri.toFile().toPath(), file.toPath())
        // The copy under the shared cache directory is what gets exposed through the provider
        // authority, not the caller's URI.
        val contentUri = FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), file, file.name)
        contentUri
    }
}

/**
 * Gets the file name from a content URI.
 *
 * @param context The context used to query the content resolver.
 * @param contentUri The content URI of the file.
 * @return The file name, or the last path segment of the URI if the name cannot be determined.
 */
@VisibleForTesting
internal fun getFileNameFromContentUri(context: Context, contentUri: Uri): String {
    // A null or empty cursor from the resolver also takes the same fallback chain.
    return context.contentResolver.query(contentUri, null, null, null, null)?.use { cursor ->
        if (!cursor.moveToFirst()) return@use null
        val name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let {
            cursor.getString(it)
        }
        // A missing DISPLAY_NAME column yields null here. That makes the expression fall back to
        // the last path segment, then to an empty string.
        return@use name
    } ?: contentUri.lastPathSegment ?: ""
}

/**
 * Creates an intent to create a document with the specified file name and MIME type.
 *
 * @param context The context used to create the intent.
 * @param contentUri The content URI of the file.
 * @param fileName The name of the file.
 * @return An intent to create a document with the specified file name and MIME type.
 */
@VisibleForTesting
internal fun makeCreateDocumentIntent(context: Context, contentUri: Uri, fileName: String): Intent {
    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_TITLE, fileName)
        type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
    }
}

/**
 * Registers an intent to create a document from the content URI of the file to be shared.
 *
 * This intent will be added to the initial intent chooser that allows the user to select an app
 * to share the file with intents for each potential app that can handle the share.
 *
 * @param context The context used to create the intent.
 * @param contentUri The content URI of the file to be shared.
 */
@VisibleForTesting
internal fun Intent.addCreateDocumentIntentToChooser(context: Context, contentUri: Uri) {
    val fileName = getFileNameFromContentUri(context, contentUri)
    val createDocumentIntent = makeCreateDocumentIntent(context, contentUri, fileName)
    // Initial intents are listed ahead of the share targets, so saving to a document appears
    // alongside the apps that accept ACTION_SEND.
    putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(createDocumentIntent))
}

/**
 * When an [ActivityResult] is received signifying that a document was successfully created, this method
 * copies the content from the file at [fileUri] to the newly created document URI at [result].
 *
 * @param context The context used to access the content resolver.
 * @param result The result of the activity.
 * @param fileUri The URI of the file to be copied.
 */
@VisibleForTesting
internal fun onCreateDocumentResult(context: Context, result: ActivityResult, fileUri: Uri) {
    // Only an OK result with a non-null data URI carries a destination to write to. Any other
    // result writes nothing.
    if (result.resultCode == Activity.RESULT_OK && result.data != null && result.data?.data != null) {
        val resultUri = result.data?.data
        val sourceStream = context.contentResolver.openInputStream(fileUri)
        // If either stream cannot be opened, the copy is skipped silently. The use blocks close
        // both streams even when copyTo throws.
        sourceStream?.use { input ->
            val outputStream = resultUri?.let { uri -> context.contentResolver.openOutputStream(uri) }
            outputStream?.use { output -> input.copyTo(output) }
        }
    }
}

/**
 * Shares the given content URI with other apps.
 *
 * This method configures the share intent, creates a chooser intent and
 * adds the create document intent to the chooser for saving to local storage, and launches the
 * chooser with the provided launcher.
 *
 * @param context The context used to create the intent and access the content resolver.
 * @param launcher The launcher used to start the chooser activity and handle the result.
 * @param contentUri The content URI of the file to be shared.
 */
internal fun shareContent(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, contentUri: Uri) {
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, contentUri)
        // Assigning flags replaces any existing ones. The read grant lets the receiving app open
        // the provider URI.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
    }
    // Passing a null title leaves the chooser with its default heading.
    val chooser = Intent.createChooser(shareIntent, null)
    chooser.addCreateDocumentIntentToChooser(context, contentUri)
    launcher.launch(chooser)
}

private fun getAppDisplayName(): String = getApplicationApi()?.let {
    // Yields an empty string when no application API is available or it returns no name.
    return it.getAppDisplayName(it.appContext) ?: ""
} ?: ""

/**
 * This getter is composable because it reads LocalContext. It can only be called from composition,
 * which is why FileView copies it into a local val before use in callbacks.
 */
private val context: Context
    @Composable
    get() = LocalContext.current
