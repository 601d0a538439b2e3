/*
 * Shows a pre-login web page in a WebView, loading either a URL or static HTML wrapped in
 * alignment CSS, both taken from the fragment arguments. Each navigation goes from the
 * WebViewClient to shouldOverrideUrlLoading, which checks in order for a crash trigger, then a
 * login-dismissal host, then the URL scheme. By scheme it can show a browser prompt, open a nested
 * web view activity, hand off a deep link, refuse a blob or fire a generic ACTION_VIEW. Downloads
 * enter through onDownloadStart, which either passes them to CoreWebViewDownloadManager or refuses
 * or redirects them, and all outcomes end in onDownloadComplete. Arguments are read in onCreate
 * before onCreateView builds the WebView, and the lateinit views and download manager exist only
 * once onCreateView reaches their setup.
 */
package com.brivitra.patientengagement.authentication.login.activities

import com.brivitra.patientengagement.core.session.IPETheme
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartChromeClient
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileChooserType
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import com.brivitra.patientengagement.core.webview.WebViewCrasher
import com.brivitra.patientengagement.core.webview.WebViewGlobals

import kotlin.jvm.JvmStatic

open class PreloginInternalWebViewFragment : Fragment(), FileUtil.FileChooserTypeSelectionListener, DownloadListener {

    /**
     * Is true when there are no arguments or the flag is missing. It decides whether
     * handleDismissForLogin broadcasts the login intent or returns it as an activity result to a
     * parent web view.
     */
    private val isRootWebView by lazy {
        arguments?.getBoolean(IS_ROOT_WEB_VIEW, true) ?: true
    }

    private lateinit var webView: WebView
    private lateinit var loadingView: View
    private var actionBar: ActionBar? = null
    private lateinit var resultLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var downloadManager: CoreWebViewDownloadManager

    /**
     * Holds the handler from the latest onPermissionRequest so that the permission result callback
     * registered in onCreate can finish that request.
     */
    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null

    private val webChromeClient: MyChartChromeClient<PreloginInternalWebViewFragment> by lazy {
        makeWebChromeClient()
    }

    private val webViewClient: WebViewClient by lazy {
        makeWebViewClient()
    }

    private var allowedHosts: List<String> = listOf()
    private var orgName: String? = null
    private var loginTheme: LoginTheme = LoginTheme()
    private var url: String? = null
    private var orgId: String? = null
    private var htmlContent: String? = null
    private var isPreLoginExtensibility: Boolean = false
    /**
     * Registered while the fragment is constructed, because result launchers must be registered
     * before the fragment is created. It receives what a nested web view activity returns. A
     * nested non-root fragment finishes with RESULT_OK and the login intent from
     * handleDismissForLogin, and that intent is rebroadcast here.
     */
    private val webPageLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // Only finish this activity if another one has completed successfully and has returned a result
        val context = context
        if (context != null && result.resultCode == AppCompatActivity.RESULT_OK) {
            // Forward the returned intent only if it carries the prelogin extensibility login action.
            val receivedIntent = result.data.takeIf {
                // Any other returned action, or no data at all, leaves this activity open.
                it?.action == "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN"
            }
            if (receivedIntent != null) {
                BroadcastManager.sendLocalBroadcast(context, receivedIntent)
                activity?.finish()
            }
        }
    }
    /**
     * Starts disabled, so back presses fall through to the activity's default handling until a
     * finished page reports history. The flag is refreshed only in onPageFinished.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    /**
     * Forwards the picker result together with the type stored by onUserChoseType. The type is
     * then cleared so a later result cannot reuse it.
     */
    private val fileSelectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        webChromeClient.onFileUploadActivityFinished(result, uploadFileChooserType)
        uploadFileChooserType = null
    }
    private var uploadFileChooserType: FileChooserType? = null

    /**
     * Returns null when the fragment is detached or no application API is available. The result is
     * lowercased so it can be compared with the lowercased URI scheme in shouldOverrideUrlLoading.
     */
    private fun getLaunchScheme(): String? {
        val appLaunchScheme = context?.let { getApplicationApi()?.getAppLaunchScheme(it) } ?: return null
        return appLaunchScheme.lowercase()
    }

    /**
     * Returns true and finishes the activity when the URL's host names a login method. The intent
     * is lazy, so non-matching URLs never build it. The first matching branch wins.
     */
    private fun handleDismissForLogin(url: String): Boolean {
        val activity = activity ?: return false
        val intent by lazy {
            Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN").apply {
                putExtra("OrganizationCardFragment#EXTRA_ORG_ID", orgId)
            }
        }
        val ret: Boolean = when {
            // openlogin adds no extra flag, so the receiver gets only the org id.
            WebUtil.doesURLStringContainHost(url, "openlogin") -> true
            WebUtil.doesURLStringContainHost(url, "biologin") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC", true)
                true
            }
            WebUtil.doesURLStringContainHost(url, "passcode") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE", true)
                true
            }
            WebUtil.doesURLStringContainHost(url, "customloginmethod") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN", true)
                // Takes the value of the first query parameter named methoduri, ignoring case. For
                // example, ?MethodUri=abc gives abc. With no such parameter the extra is left out,
                // but the custom login flag is still set.
                val methodUri = WebUtil.queryParametersAsDictionary(url).entries
                    .map { (k, v) ->
                        v.takeIf { k.equals("methoduri", true) }
                    }
                    .filterNotNull()
                    .firstOrNull()
                if (methodUri != null) {
                    intent.putExtra("OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI", methodUri)
                }
                true
            }
            WebUtil.doesURLStringContainHost(url, "userpasslogin") -> {
                intent.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", true)
                true
            }
            else -> false
        }
        if (ret) {
            // A root web view informs the login screen by local broadcast. A nested one returns
            // the intent to its parent, whose webPageLauncher rebroadcasts it.
            if (isRootWebView) {
                BroadcastManager.sendLocalBroadcast(activity, intent)
            } else {
                activity.setResult(AppCompatActivity.RESULT_OK, intent)
            }
            activity.finish()
        }
        return ret
    }


    /**
     * Asks for confirmation before leaving the app. Only the positive button opens the URL in an
     * external browser.
     */
    private fun launchOutsideUrl(url: String) {
        val alertFragment = AlertUtil.makeAlertFragment(
            requireContext(),
            null as IPETheme?,
            null,
            resources.getString(R.string.wp_login_web_gotobrowser, url),
            false
        )
        alertFragment.addNegativeButton(
            resources.getString(R.string.wp_login_web_no)
        ) { _, _ ->
            // Do nothing
        }
        alertFragment.addPositiveButton(
            resources.getString(R.string.wp_login_web_yes)
        ) { _, _ ->
            val intent = IntentUtil.getBrowserIntent(url)
            // Gives the browser its own task, separate from this activity's.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        alertFragment.show(childFragmentManager, null)
    }

    /**
     * Offers to open the store page for a package that no installed app could handle.
     */
    private fun launchUnknownPlayStore(intentPackage: String) {
        val alertFragment = AlertUtil.makeAlertFragment(
            requireContext(),
            null as IPETheme?,
            resources.getString(R.string.wp_login_generic_missingapplicationtitle_noname),
            resources.getString(R.string.wp_login_generic_missingapplication_noname),
            false
        )
        alertFragment.addNegativeButton(
            resources.getString(R.string.wp_login_generic_missingapplication_no),
            null
        )
        alertFragment.addPositiveButton(
            resources.getString(R.string.wp_login_generic_missingapplication_yes)
        ) { _, _ ->
            val intent = Intent(
                Intent.ACTION_VIEW,
                "market://details?id=$intentPackage".toUri()
            )
            // Opens the store in a new task, resetting that task if it already exists.
            intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        alertFragment.show(childFragmentManager, null)
    }

    private fun makeWebChromeClient(): MyChartChromeClient<PreloginInternalWebViewFragment> {
        return object : MyChartChromeClient<PreloginInternalWebViewFragment>(this@PreloginInternalWebViewFragment) {
            /**
             * Closing the page's window closes the whole screen.
             */
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                activity?.finish()
            }

            /**
             * requireActivity throws if the fragment is detached. The returned handler is kept so
             * the RequestMultiplePermissions callback can complete the request.
             */
            override fun onPermissionRequest(request: PermissionRequest) {
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest(
                    requireActivity() as AppCompatActivity,
                    request,
                    resultLauncher
                )
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                // Skipped when detached, because building the drawable needs resources from a
                // context.
                context?.let {
                    super.onReceivedIcon(view, icon)
                    actionBar?.setLogo(BitmapDrawable(resources, icon))
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // For local html content, show the org name (or an empty title) instead of the page title.
                if (!htmlContent.isNullOrBlank()) {
                    if(orgName.isNullOrBlank()){
                        activity?.title = ""
                    } else {
                        activity?.title = orgName
                    }
                } else {
                    activity?.title = title
                }
            }
        }
    }

    private fun makeWebViewClient(): WebViewClient {
        return object : CoreWebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Hides the spinner shown in onCreateView or onDownloadStart, and enables the back
                // callback only when the WebView has history to go back to.
                loadingView.visibility = View.GONE
                backPressedCallback.isEnabled = webView.canGoBack()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Stops the current load when the fragment has taken over the URL, so the WebView
                // does not also navigate.
                return if (this@PreloginInternalWebViewFragment.shouldOverrideUrlLoading(request.url.toString())) {
                    view.stopLoading()
                    true
                } else {
                    false
                }
            }

            override fun onUnhandledKeyEvent(
                view: WebView,
                event: KeyEvent
            ) {
                // Enter keys the page did not handle hide the soft keyboard and move focus within
                // the WebView.
                if(event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val inputMethodManager = (activity?.getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                            as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(
                        activity?.window?.decorView?.windowToken, 0)
                    webView.requestFocus(View.FOCUS_DOWN)
                }
                super.onUnhandledKeyEvent(view, event)
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                // Only handle the render process loss of this fragment's WebView.
                if (webView != view) {
                    // Returning true reports the loss as handled, so a renderer crash in another
                    // WebView does not end the app process.
                    return true
                }
                // With no activity the default handling is used. Otherwise the user sees a toast
                // and the screen closes, because this WebView cannot be reused.
                val activity = activity ?: return super.onRenderProcessGone(view, detail)
                WebViewGlobals.showWebViewCrashedToast(activity)
                activity.finish()
                return true
            }

        }
    }

    /**
     * Called by the download manager and by the blob-refusal paths. A success opens the file
     * viewer. A failure shows a toast.
     */
    internal fun onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
        if (result.isSuccess) {
            // A success with no value, or a detached fragment, returns here before the loading and
            // finish steps below.
            val (uri, mimeType) = result.getOrNull() ?: return
            val context = context ?: return
            startActivity(FileViewActivity.makeIntent(context, uri, mimeType, false))
        }

        if (result.exceptionOrNull() != null) {
            Toast.makeText(
                context,
                R.string.wp_generic_download_failed_message,
                Toast.LENGTH_LONG
            ).show()
        }
        loadingView.visibility = View.GONE

        // Set in onDownloadStart when the download URL was the page already shown.
        if (shouldFinishOnDownloadComplete) {
            activity?.finish()
        }
    }

    private var shouldFinishOnDownloadComplete = false

    /**
     * URLs ending in .txt, in any case, always go to the browser prompt. Otherwise a true result
     * from WebUtil for the allowed hosts means the URL is opened outside.
     */
    private fun shouldLaunchExternalPage(url: String): Boolean {
        if (url.endsWith(".txt", ignoreCase = true)) {
            return true
        }
        return WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)
    }

    /**
     * Returns true when the fragment has handled the URL itself and false when the WebView should
     * load it. The crash trigger and the login-dismissal hosts are checked before any scheme.
     */
    private fun shouldOverrideUrlLoading(url: String): Boolean {
        if (WebViewCrasher.shouldCrashWebView(url)) {
            WebViewCrasher.crashWebView(webView)
            return true
        }
        if (handleDismissForLogin(url)) {
            return true
        }
        val uri = url.toUri()
        if (uri != null) {

            val scheme = uri.scheme?.lowercase()
            if (scheme != null) {
                val isOutsideUrl = when {
                    scheme == "http" || scheme == "https" -> {
                        if(shouldLaunchExternalPage(url)) {
                            launchOutsideUrl(url)
                            true
                        } else if(isPreLoginExtensibility){
                            // Pre-login extensibility opens each in-app link in a new web view
                            // activity. Its login result comes back through webPageLauncher.
                            webPageLauncher.launch(
                                PreloginInternalWebViewActivity.getWebViewIntent(
                                    context, url,
                                    allowedHosts.toTypedArray(),
                                    false,
                                    orgId,
                                    loginTheme,
                                    downloadManager.downloadDirectory.toUri(),
                                    false
                                )
                            )
                            true
                        } else {
                            false
                        }
                    }
                    scheme == "epicmychart" ||
                    scheme == "epichttp" ||
                    scheme == getLaunchScheme() -> {
                        val featureString = uri.host?.lowercase()
                        // The org-select host goes to the general deep link handler. Any other
                        // host is treated as a feature deep link for this org, using an empty id
                        // when orgId is null. Both paths close this screen.
                        if(featureString == DeepLinkFeatureIdentifier.ORG_SELECT.featureString) {
                            PreloginDeeplinkManager.handleDeeplink(context, null, url)
                        } else {
                            PreloginDeeplinkManager.handlePreloginMyChartDeepLink(context, orgId ?: "", uri)
                        }
                        activity?.finish()
                        true
                    }
                    scheme == "blob" -> {
                        // A blob whose origin WebUtil does not send outside is left to the
                        // WebView. A blob with a null origin, or an origin sent outside, is
                        // refused through onDownloadComplete.
                        val blobOrigin = uri.getBlobOriginUri()
                        if (blobOrigin != null &&
                            !WebUtil.applicationShouldHandleUrlWithAllowedHosts(blobOrigin.toString(), allowedHosts)
                        ) {
                            return false
                        }
                        onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
                        return true
                    }
                    else -> {
                        // Any other scheme, such as tel or mailto, is offered to whatever app
                        // handles it.
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW).apply {
                                setData(uri)
                            }
                        // startActivity throws when no app can handle the intent. The failure is
                        // shown to the user instead of crashing.
                        try {
                            startActivity(browserIntent)
                        } catch (e: Exception) {
                            if(!browserIntent.getPackage().isNullOrBlank()) {
                                // No application handles the link; offer to get it from the store.
                                launchUnknownPlayStore(browserIntent.getPackage()!!)
                            } else {
                                // Otherwise just report that no application was found.
                                ToastUtil.makeText(
                                    context,
                                    R.string.wp_generic_missingapplicationbrowser,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        true
                    }
                }
                if (isOutsideUrl) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The permission launcher must be registered here, before the fragment starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            webkitPermissionInstance?.handleResult()
        }
        // The block ends with an assignment, so run yields Unit. The elvis return fires only when
        // there are no arguments, and in that case the back callback is never added.
        arguments?.run {
            url = getString(URL_KEY)
            orgId = getString(ORG_ID_KEY)
            orgName = getString(ORG_NAME_KEY)
            loginTheme = getSerializableCompat(LOGIN_THEME_KEY, LoginTheme::class.java) ?: LoginTheme()
            isPreLoginExtensibility = getBoolean(IS_PRELOGIN_EXTENSIBILITY, false)
            // A missing host array becomes an empty list. Null entries are dropped.
            allowedHosts = getStringArray(ALLOWED_HOSTS_KEY)?.filterNotNull() ?: listOf()
            htmlContent = getString(HTML_CONTENT_KEY)
        } ?: return
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a context there is nothing to build, so the activity is closed.
        val ctx = context ?: run {
            activity?.finish()
            return null
        }

        val rootView = inflater.inflate(R.layout.wp_login_prelogin_webview_fragment, container, false)
        webView = rootView.findViewById(R.id.wp_webview)
        loadingView = rootView.findViewById(R.id.wp_loading_view)

        // With no support action bar the view is returned here, before any settings, clients,
        // download manager or content are set up.
        actionBar = (activity as AppCompatActivity).supportActionBar ?: return rootView
        webView.settings.run {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            // Compatibility mode lets some insecure content load on secure pages rather than
            // blocking all of it.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            // Pages are always fetched from the network and never served from the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            mediaPlaybackRequiresUserGesture = false
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        // The download directory comes from the host activity's intent, not from the fragment
        // arguments. Without it the manager uses its own default directory.
        val downloadDirUri = activity?.intent?.let { intent ->
            intent.getParcelableExtraCompat("DOWNLOAD_MANAGER_URI_KEY", Uri::class.java)
        }

        downloadManager = if (downloadDirUri != null) {
            CoreWebViewDownloadManager(
                webView,
                ctx,
                this,
                this,
                ::onDownloadComplete,
                downloadDirUri
            )
        } else {
            CoreWebViewDownloadManager(
                webView,
                ctx,
                this,
                this,
                ::onDownloadComplete
            )
        }
        // This fragment screens every download in onDownloadStart before the manager sees it.
        webView.setDownloadListener(this)

        loadingView.visibility = View.VISIBLE
        // A non-blank URL wins over HTML content. If neither is present the activity closes and no
        // view is returned.
        when {
            // Give Preference to URL
            !url.isNullOrBlank() -> {
                webView.loadUrl(url!!)
            }
            // Display static content if its available and no url is available
            !htmlContent.isNullOrBlank() -> {
                // A null base URL loads the content without a page origin.
                webView.loadDataWithBaseURL(
                    null,
                    StringUtils.wrapHtmlContentInAlignmentCss(ctx, htmlContent!!),
                    "text/html",
                    "UTF-8",
                    null
                )
            }

            else -> {
                activity?.finish()
                return null
            }
        }

        return rootView
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // A null or unparsable URL is ignored, and the spinner is not shown.
        url ?: return
        val uri = url.toUri() ?: return

        if (url == webView.url) {
            shouldFinishOnDownloadComplete = true
        }

        loadingView.visibility = View.VISIBLE
        // callDownload is true for a blob whose origin WebUtil does not send outside, and for a
        // non-blob URL it does not send outside. A blob with a null origin is refused. A non-blob
        // URL that WebUtil sends outside gets the browser prompt.
        val callDownload = when {
            uri.isBlobUri() -> {
                val originUrl = uri.getBlobOriginUri()
                if (originUrl != null) {
                    !WebUtil.applicationShouldHandleUrlWithAllowedHosts(originUrl.toString(), allowedHosts)
                } else {
                    false
                }
            }
            WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts) ->
                false
            else -> true
        }
        when {
            callDownload -> downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            // Refusing a blob goes through onDownloadComplete, which shows the failure toast and
            // hides the spinner.
            !callDownload && uri.isBlobUri() -> onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
            else -> {
                launchOutsideUrl(url)
                loadingView.visibility = View.GONE
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted, so no chooser is opened.
        if(grantResults.isEmpty()) {
            return
        }
        // Every requested permission must be granted, or the upload chooser does not continue.
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        // The request code is read as a file chooser type, so a granted request resumes the chosen
        // upload. Codes with no matching type do nothing.
        FileChooserType.fromValue(requestCode)?.let { onUserChoseType(it) }
    }

    override fun onUserCanceledTypeSelection() {
        // Lets the chrome client cancel the page's pending file request.
        webChromeClient.cancelUpload()
    }

    override fun onUserChoseType(type: FileChooserType) {
        // The type is stored only when an upload intent exists. If the chrome client returns no
        // intent, nothing is launched.
        webChromeClient.getUploadIntent(type)?.let { intent ->
            uploadFileChooserType = type
            fileSelectionLauncher.launch(intent)
        }
    }

    companion object {
        /**
         * This key, LOGIN_THEME_KEY and ORG_ID_KEY are public mutable fields, while the other keys
         * are private constants.
         */
        @JvmField
        var ORG_NAME_KEY = "ORG_NAME_KEY"
        private const val URL_KEY = "URL_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        @JvmField
        var LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        @JvmField
        var ORG_ID_KEY = "ORG_ID_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val IS_ROOT_WEB_VIEW = "IS_ROOT_WEB_VIEW"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"

        /**
         * Packs every parameter into the arguments read by onCreate. A null allowedHosts later
         * becomes an empty list. htmlContent is used only when url is null or blank.
         */
        @JvmStatic
        fun newInstance(
            url: String?,
            allowedHosts: Array<String>?,
            isPreLoginExtensibility: Boolean,
            isRootWebView: Boolean,
            orgId: String?,
            loginTheme: LoginTheme,
            htmlContent: String? = null,
            orgName: String? = null
        ): PreloginInternalWebViewFragment {
            val fragment = PreloginInternalWebViewFragment()
            val args = Bundle()
            args.putString(URL_KEY, url)
            args.putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
            args.putBoolean(IS_PRELOGIN_EXTENSIBILITY, isPreLoginExtensibility)
            args.putBoolean(IS_ROOT_WEB_VIEW, isRootWebView)
            args.putString(ORG_ID_KEY, orgId)
            args.putString(ORG_NAME_KEY, orgName)
            args.putSerializable(LOGIN_THEME_KEY, loginTheme)
            args.putString(HTML_CONTENT_KEY, htmlContent)

            fragment.arguments = args
            return fragment
        }
    }
}
