package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.util.Collections
import java.util.UUID
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The connection is disconnected even if connect or the block throws.
 */
private inline fun <R> HttpURLConnection.use(block: (URLConnection) -> R): R {
    try {
        connect()
        return block(this)
    } finally {
        disconnect()
    }
}

/**
 * Only MalformedURLException becomes a failure Result; any other exception still throws.
 */
private fun Uri.toURL(): Result<URL> {
    return try {
        Result.success(URL(toString()))
    } catch (e: MalformedURLException) {
        Result.failure(CoreWebViewDownloadManager.MalformedUrlException(toString(), e))
    }
}

/**
 * A [CoreWebViewDownloadManager] implements [DownloadListener] to manage the downloading of files
 * from a [WebView]. This download manager simulates the functionality of the
 * native DownloadManager.
 * @param webView the [WebView] to register itself to
 * @param context the context to use while downloading files
 * @param lifecycleOwner the [LifecycleOwner] that this download manager's existence depends on
 * @param activityResultCaller the [ActivityResultCaller] that will allow for permission requests
 * @param onDownloadComplete a callback which is invoked when a file download completes
 * (or fails)
 * @param downloadDirectory the directory where files will be downloaded to. If this is not
 * specified, the default directory will be used with a UUID to prevent collisions.
 */
class CoreWebViewDownloadManager(private val webView: WebView,
                                 private val context: Context,
                                 private val lifecycleOwner: LifecycleOwner,
                                 private val activityResultCaller: ActivityResultCaller,
                                 private val onDownloadComplete: (Result<DownloadResult>) -> Unit,
                                 downloadDirectory: Uri? = null): DownloadListener, DefaultLifecycleObserver {

    /**
     * A [DownloadResult] contains information on a specific download event
     * @property uri the [Uri] which was downloaded
     * @property mimeType the MIME type of the downloaded file
     */
    data class DownloadResult(val uri: Uri, val mimeType: String)

    /**
     * A [MissingPermissionsException] is thrown when the application does not contain the correct
     * permissions to download a file.
     */
    class MissingPermissionsException : Exception("The application does not have the necessary permissions to download files")

    /**
     * A [MalformedUrlException] is thrown when the passed url is malformed.
     * @param url the offending url passed to the [CoreWebViewDownloadManager]
     * @param cause the cause of this exception
     */
    class MalformedUrlException(val url: String?, cause: Throwable? = null) : Exception("The provided URL '$url' is malformed", cause)

    /**
     * A [BadRedirectException] is thrown when there was an error retrieving a redirect URL while downloading a file.
     */
    class BadRedirectException : Exception("Failed to get the redirect URL")

    /**
     * A [JavaScriptException] is thrown when an exception occurs while downloading a file from a blob
     * @param message the exception message which occurred within the injected JavaScript
     */
    class JavaScriptException(message: String) : Exception(message)

    /**
     * An [UnsupportedUriSchemeException] is thrown if a [Uri] has an unsupported scheme (anything other than http, https, or blob)
     * @param scheme the scheme given by the [Uri]
     */
    class UnsupportedUriSchemeException(val scheme: String?) : Exception("The provided URI scheme '$scheme' is not supported")

    /**
     * A [StoragePermissionManager] handles the requesting of storage permissions.
     */
    private inner class StoragePermissionManager {

        /**
         * A [CompletableDeferred] which will contain true if the storage permissions are granted,
         * false otherwise.
         */
        private val completableDeferred = CompletableDeferred<Boolean>(lifecycleOwner.lifecycleScope.coroutineContext[Job])

        /**
         * An [ActivityResultLauncher] which manages storage permissions.
         */
        private val storagePermissionLauncher = activityResultCaller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionStatusMap ->
            completableDeferred.complete(permissionStatusMap.values.all { it })
        }

        /**
         * A method which checks if the application has storage permissions.
         * If the application has the necessary permissions, the coroutine
         * will immediately return the result. Otherwise, the user will be
         * prompted, and the coroutine will return the result after the user
         * responds to the prompt.
         * @return true if the storage permissions are granted, false otherwise.
         */
        fun isStoragePermissionGranted(): Deferred<Boolean> {
            // The same deferred is returned on every call. Once it completes, later calls get the
            // first answer without asking again.
            PermissionUtil.requestPermission(context, PermissionGroup.STORAGE, storagePermissionLauncher)
            return completableDeferred
        }
    }

    /**
     * A sealed class [HttpDownloadResult] contains information on the result of a [HttpURLConnection]
     * download. This is different from [DownloadResult] because
     * [DownloadResult] is only concerned about the end result and not the intermediary steps.
     */
    sealed class HttpDownloadResult {

        /**
         * A [Success] result indicates that the attempt to download the file succeeded.
         */
        data object Success : HttpDownloadResult()

        /**
         * A [Redirect] result indicates that the [HttpURLConnection] did not return a "Success" code,
         * but rather a "Redirect" code. The calling method should handle this result by performing a
         * redirect.
         */
        data object Redirect : HttpDownloadResult()

        /**
         * An [UnhandledHttpResponseCode] result indicates that the [HttpURLConnection] returned a
         * response code that is not expected for files downloading.
         * @param code the response code
         */
        data class UnhandledHttpResponseCode(val code: Int) : HttpDownloadResult()
    }

    /**
     * An [UnhandledHttpResponseCodeException] is thrown with an [HttpDownloadResult.UnhandledHttpResponseCode].
     * This error represents an unexpected HTTP response code when downloading files.
     */
    class UnhandledHttpResponseCodeException(result: HttpDownloadResult.UnhandledHttpResponseCode) : Exception("Unhandled HTTP code: ${result.code}")

    /**
     * The [downloadDirectory] is where files will be downloaded to.
     */
    val downloadDirectory: File = if (downloadDirectory != null) {
        /**
         * toFile accepts only file-scheme URIs and throws for any other scheme.
         */
        downloadDirectory.toFile()
    } else {
        // The UUID suffix gives each instance its own directory, so deleting one on destroy leaves
        // other instances' files alone.
        FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE).resolve("DownloadManager+${UUID.randomUUID()}/")
    }

    /**
     * A [StoragePermissionManager] requests permissions so that files can be saved.
     */
    private val storagePermissionManager = StoragePermissionManager()

    /**
     * If true, the download directory will be deleted when [onDestroy] gets called.
     * [deleteDirectoryOnDestroy] is true when [downloadDirectory] is not provided.
     */
    private val deleteDirectoryOnDestroy = downloadDirectory == null

    /**
     * When a new [CoreWebViewDownloadManager] is instantiated, it automatically registers itself
     * to the [webView].
     */
    init {
        // By this point storagePermissionManager has already registered its launcher during
        // construction. Registration must happen before the caller reaches STARTED.
        lifecycleOwner.lifecycle.addObserver(this)
        // This name must match the object the generated JavaScript calls. Page script sees the
        // interface only after the next page load.
        webView.addJavascriptInterface(this, "CoreWebViewDownloadManager")
    }

    /**
     * A [MutableMap] which is used to store continuations by key for callbacks when converting
     * blob URLs to base64. A key is used because it is possible that two blobs will be concurrently
     * downloaded, and we would like to send the correct one to the correct callback.
     */
    private val blobConversionContinuations: MutableMap<String, Continuation<String>> = Collections.synchronizedMap(mutableMapOf())

    /**
     * When the [CoreWebViewDownloadManager] is destroyed, the [downloadDirectory] is deleted if
     * [deleteDirectoryOnDestroy] is true.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Only the generated directory is deleted; a directory the caller supplied is kept.
        if (deleteDirectoryOnDestroy) {
            // This removes every download subdirectory, including completed files whose URIs were
            // already handed to onDownloadComplete.
            downloadDirectory.deleteRecursively()
        }
    }

    /**
     * When a download begins, we should attempt to download the file.
     * @param mimetype the MIME type of the file at the [url]
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The work runs in the owner's lifecycleScope and is cancelled when the owner is
        // destroyed, and then onDownloadComplete is not called.
        lifecycleOwner.lifecycleScope.launch {
            // Permission is checked before the URL is looked at, so a missing permission is
            // reported even for a bad URL.
            if (!checkPermissions()) {
                onDownloadComplete(Result.failure(MissingPermissionsException()))
                return@launch
            }

            // toUri never returns null for a non-null string, so only a null url reaches this
            // failure branch.
            val uri = url?.toUri() ?: run {
                onDownloadComplete(Result.failure(MalformedUrlException(url)))
                return@launch
            }

            // The name is taken from Content-Disposition, then the URL, and the extension may be
            // inferred from the MIME type.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val result = handleDownload(uri, fileName, userAgent, mimetype)
            // A null MIME type is reported as an empty string.
            onDownloadComplete(result.map { DownloadResult(it, mimetype ?: "") })
        }
    }

    //region Download Handlers

    /**
     * A method which downloads a file using the [uri].
     * [uri] will be inspected and handled accordingly.
     * @param uri the URI of the file which is being downloaded
     * @param preferredFileName the preferred name of the downloaded file. This
     * file name is derived from standard URL methods.
     * @param userAgent the user agent of the incoming request for the file being downloaded
     * @param mimetype the MIME type of the file being downloaded
     * @return a [Result] containing the downloaded file's [Uri], or [Result.failure] if the download failed
     */
    private suspend fun handleDownload(uri: Uri, preferredFileName: String, userAgent: String?, mimetype: String?): Result<Uri> = withContext(Dispatchers.IO) {
        // Each download gets its own UUID subdirectory, so two downloads that share a file name
        // cannot overwrite each other.
        val tempDirectory = createTemporaryDownloadDirectory()

        // A null scheme falls to the else branch and is reported as unsupported.
        when (uri.scheme) {
            "http", "https" -> download(uri, userAgent, mimetype, tempDirectory.resolve(preferredFileName))
            "blob" -> {
                // A blob URL gives no usable name, so only the extension of the guessed name is
                // kept. "report.pdf" becomes "download.pdf", and "report" becomes "download".
                val fileExtension = preferredFileName.substringAfterLast(".", "")
                val fileName = if (fileExtension.isEmpty()) {
                    "download"
                } else {
                    "download.$fileExtension"
                }
                downloadFromBlob(tempDirectory.resolve(fileName), uri)
            }
            else -> Result.failure(UnsupportedUriSchemeException(uri.scheme))
        }
    }

    /**
     * A method which downloads a file using the [uri].
     * @param uri the URI of the file which is being downloaded
     * @return a [Result] containing the downloaded file's [Uri], [Result.failure] if the download failed,
     * or [Result.failure] with [BadRedirectException] if there was an issue loading a redirect URL
     */
    private suspend fun download(uri: Uri, userAgent: String?, mimetype: String?, file: File): Result<Uri> = withContext(Dispatchers.IO) {
        val url = uri.toURL().getOrElse {
            return@withContext Result.failure(it)
        }

        // Only http and https reach this method, so the connection is expected to be an
        // HttpURLConnection.
        val connection = runCatching { url.openConnection() }.getOrElse {
            return@withContext Result.failure(it)
        } as HttpURLConnection

        connection.run {
            requestMethod = "GET"
            setRequestProperty("User-Agent", userAgent)
            // The request carries the cookies that WebUtil returns for this URL's domain, so it
            // uses the same session as the page.
            setRequestProperty("Cookie", WebUtil.getCookiesForDomain(WebUtil.getDomainFromUrl(uri.toString())))
            // A null or blank MIME type falls back to accepting any content type.
            setRequestProperty("Accept", mimetype.takeIf { !it.isNullOrBlank() } ?: "*/*")
        }

        return@withContext try {
            val result = connection.use {
                when {
                    // Redirects must be checked before the 200 test, since a 3xx code would
                    // otherwise be reported as unhandled.
                    isRedirect(connection) -> HttpDownloadResult.Redirect
                    // Any code other than 200 fails here, including other 2xx codes such as 204 or
                    // 206.
                    connection.responseCode != HttpURLConnection.HTTP_OK -> HttpDownloadResult.UnhandledHttpResponseCode(connection.responseCode)
                    else -> {
                        FileOutputStream(file).use { outputStream ->
                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            // read returns -1 at end of stream, and the loop also stops on 0.
                            while (connection.inputStream.read(buffer).also { bytesRead = it } > 0) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }
                        HttpDownloadResult.Success
                    }
                }
            }
            when (result) {
                HttpDownloadResult.Success -> Result.success(Uri.fromFile(file))
                HttpDownloadResult.Redirect -> {
                    // The redirect is followed by recursion with the same headers and the same
                    // target file, so every hop writes to one path.
                    val redirectUri = getRedirectUri(connection) ?: return@withContext Result.failure(BadRedirectException())
                    download(redirectUri, userAgent, mimetype, file)
                }
                is HttpDownloadResult.UnhandledHttpResponseCode -> Result.failure(UnhandledHttpResponseCodeException(result))
            }
        } catch (e: IOException) {
            // Only IOException is turned into a failed Result; other exceptions reach the caller.
            file.delete()
            Result.failure(e)
        }
    }

    /**
     * A method which checks if the file at the [HttpURLConnection] is a redirect
     * @param connection the [HttpURLConnection] which is being checked for a redirect
     * @return true if the file requires a redirect to get the actual file, false otherwise
     */
    private fun isRedirect(connection: HttpURLConnection): Boolean {
        return when (connection.responseCode) {
            // Only 301, 302 and 303 count as redirects. A 307 or 308 ends up as
            // UnhandledHttpResponseCode.
            HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_SEE_OTHER -> true
            else -> false
        }
    }

    /**
     * Gets the redirect URI from the given [connection]
     * @param connection the connection
     * @return the redirect URI, if it exists, null otherwise
     */
    private fun getRedirectUri(connection: HttpURLConnection): Uri? = connection.getHeaderField("Location").takeIf { isRedirect(connection) }?.toUri();

    /**
     * A blob resource is retrieved by converting the blob to a base64 encoded data URL.
     *
     * In order to accomplish this, we inject JavaScript to perform the action. This JavaScript will convert
     * the blob to a base64 data URL and then call [onReceiveBase64DataURL]. In order to manage multiple
     * concurrent downloads, we need to use a key for each download invocation. This ensures that the correct
     * continuation gets resumed.
     */
    /**
     * A method which is called when a base64 data URL is received from the WebView.
     * This method is called by injected JavaScript.
     * @param downloadKey the unique key for a specific base64 conversion operation
     * @param base64DataURL the base64 data URL which the Web View has produced.
     * Do note that this includes the data URI scheme MIME type, so we should remove
     * this before proceeding.
     */
    @JavascriptInterface
    fun onReceiveBase64DataURL(downloadKey: String, base64DataURL: String) {
        // The data URL carries a MIME prefix ahead of the payload, for example
        // "data:text/plain;base64,AAAA" becomes "AAAA". If "base64," is missing, the whole string
        // is passed on unchanged.
        val base64 = base64DataURL.substringAfter("base64,")
        // Remove the key before resuming so a second callback for the same key does nothing;
        // calling resume twice on one continuation would throw. An unknown key is ignored.
        blobConversionContinuations.remove(downloadKey)?.resume(base64)
    }

    /**
     * A method which is called when a blob to base64 conversion fails.
     * This method is called by injected JavaScript.
     * @param downloadKey the unique key for a specific base64 conversion operation
     * @param error the exception which occurred within the JavaScript
     */
    @JavascriptInterface
    fun onFailedToConvertBlobURLToBase64(downloadKey: String, error: String) {
        // The JavaScriptException is raised at the suspendCoroutine call in downloadFromBlob,
        // where it becomes a failed Result.
        blobConversionContinuations.remove(downloadKey)?.resumeWithException(JavaScriptException(error))
    }

    /**
     * A method which downloads a file from a [blob] URI.
     * @param file the file where the downloaded data will be saved to
     * @param blob the URI of the file which is being downloaded
     * @return a [Result] containing the downloaded file's [Uri], [Result.failure] if the download failed,
     * or [Result.failure] with [JavaScriptException] if there was an error downloading the file from JavaScript
     */
    @OptIn(ExperimentalEncodingApi::class)
    private suspend fun downloadFromBlob(file: File, blob: Uri): Result<Uri> = withContext(Dispatchers.Main) {
        // Only JavaScriptException and IOException are turned into a failed Result here; any other
        // exception, including one from decoding, reaches the caller.
        try {
            val downloadKey = UUID.randomUUID().toString()
            val dataURI = suspendCoroutine<String> {
                // The continuation is stored before the script runs, so the callback always finds
                // its key. The key is a fresh UUID, which lets several blob downloads run at once
                // without mixing up their results.
                blobConversionContinuations[downloadKey] = it
                webView.evaluateJavascript(generateConvertBlobURLStringToBase64Js(blob, downloadKey), null)
            }
            withContext(Dispatchers.IO) {
                file.writeBytes(Base64.decode(dataURI))
            }
            Result.success(file.toUri())
        } catch (e: JavaScriptException) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * A method which generates JavaScript to convert a blob URL to a base64 data URL
     * @param blobUri the blob URI to convert
     * @param downloadKey the key for the download operation which will be used when this converted data gets sent back to native land
     * @return JavaScript in a [String] form
     */
    private fun generateConvertBlobURLStringToBase64Js(blobUri: Uri, downloadKey: String) = """
        fetch('$blobUri')
            .then(response => response.blob())
            .then(blob => {
                const reader = new FileReader();
                reader.readAsDataURL(blob);
                reader.onloadend = function() {
                    CoreWebViewDownloadManager.onReceiveBase64DataURL('$downloadKey', reader.result);
                }
            })
            .catch(error => {
                let errorData = {};
                const propertyNames = Object.getOwnPropertyNames(error);
                
                for (let i = 0; i < propertyNames.length; i++) {
                    const propertyName = propertyNames[i];
                    errorData[propertyName] = Object.getOwnPropertyDescriptor(error, propertyName);
                }
                
                CoreWebViewDownloadManager.onFailedToConvertBlobURLToBase64('$downloadKey', JSON.stringify(errorData));
            });
    """.trimIndent()

    /**
     * Creates a unique, temporary directory to be used as a dump for any downloaded files.
     * @return the directory
     */
    private fun createTemporaryDownloadDirectory(): File {
        // mkdirs also creates downloadDirectory itself when it does not exist yet.
        return downloadDirectory.resolve(UUID.randomUUID().toString()).also {
            it.mkdirs()
        }
    }
    //endregion

    //region Permission Handling

    /**
     * Checks for storage permissions.
     * @return true if all storage permissions are granted, false otherwise.
     */
    private suspend fun checkPermissions(): Boolean {
        // This suspends until the deferred completes. The deferred is a child of the lifecycle
        // job, so it is cancelled together with the scope.
        return storagePermissionManager.isStoragePermissionGranted().await()
    }
    //endregion
}
