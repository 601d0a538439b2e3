/*
 * PhonebookManager builds the list of organization servers (WebServer items) that callers pick
 * from and hands it back through PhonebookCallback. fetchPhonebookFor chooses a route: a custom
 * server file, the one already-known org server, the phonebook web service, or a URL resolved from
 * preferences. The web service route keeps one XML fragment per org in a SQLite cache keyed by
 * phonebook URL, records which URL is current in a preference, and rebuilds the in-memory list
 * from those rows on demand. Failures fall back to downloading the whole XML file, then the
 * secondary file, then any valid cached list; init must run first or the SQLite cache stays null.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ObjectListResult
import epic.mychart.android.library.preferences.OrgInfoEnvironment
import epic.mychart.android.library.prelogin.AffiliatedOrgs
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AsyncTaskCallback
import epic.mychart.android.library.utilities.CustomAsyncTask
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.XmlParserUtils
import java.io.StringReader
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object PhonebookManager {
    /**
     * IO-dispatched scope whose SupervisorJob is a child of the process lifecycle job, so one
     * failed launch does not cancel the others, while cancelling the process scope cancels them
     * all.
     */
    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job)
    )

    /**
     * In-memory phonebook; null means the next getCachedPhonebook rebuilds it from SQLite rows for
     * the current URL. It is written both from callers' threads and from IO coroutines.
     */
    private var cachedPhonebook: ObjectListResult<WebServer>? = null

    @JvmStatic
    fun setCachedPhonebook(phonebook: ObjectListResult<WebServer>?) {
        cachedPhonebook = phonebook
    }

    /**
     * isCacheValid is true when the list came from stored data rather than a fresh download;
     * isRefreshed is true when the stored phonebook belonged to a different URL than the one
     * requested.
     */
    interface PhonebookCallback {
        fun onPhonebookLoaded(result: ObjectListResult<WebServer>, isCacheValid: Boolean, isRefreshed: Boolean = false)
        fun onPhonebookError(info: ErrorInfo)
    }

    @JvmStatic
    fun fetchPhonebook(context: Context?, callback: PhonebookCallback) {
        fetchPhonebookFor(context, callback, false)
    }

    /**
     * Routes in priority order. For example, with a saved org server and forceRefresh false, the
     * callback runs synchronously on the caller's thread with a one-item list and no network use;
     * the other routes call back later from a background thread.
     */
    @JvmStatic
    fun fetchPhonebookFor(
        context: Context?,
        callback: PhonebookCallback,
        forceRefresh: Boolean = false
    ) {
        val currentOrgServer = WebServer.fromContext(context)
        val isInternalBuild = getApplicationApi()?.isInternalBuild() == true
        // The custom phonebook server type wins even over forceRefresh, and currentOrgServer is
        // passed on so it replaces any downloaded entry with the same org ID.
        if (WebServer.getServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            fetchPhonebookFromServer(
                PreferenceStore.getString(MyChartManager.sPrefKeyCustomServerUrl), callback, currentOrgServer
            )
        } else if (currentOrgServer != null && !forceRefresh) {
            val singleServerResult = ObjectListResult<WebServer>(1).apply {
                items.add(currentOrgServer)
            }
            // The current org ID is set before the callback so listeners already see it.
            AffiliatedOrgs.setCurrentOrgId(currentOrgServer.getOrgId())
            callback.onPhonebookLoaded(singleServerResult, false)
        } else if (!isInternalBuild) {
            // Non-internal builds always go to the primary service and file, ignoring any
            // phonebook URL in preferences.
            scope.launch {
                val primaryService = "https://phonebook-primary.example/mychart/web/Phonebook/GetPhonebook"
                val primaryFile = "https://phonebook-primary.example/mychart/orginfo.xml"
                val primaryName = "orginfo.xml"
                fetchPhonebookAsync(primaryService, primaryFile, primaryName, callback)
            }
        } else {
            scope.launch {
                resolvePhonebookUrl(callback)
            }
        }
    }

    /**
     * Stays null until init succeeds; the read paths tolerate null, while applyResponse throws on
     * it.
     */
    private var sqliteCache: PhonebookSqliteCache? = null

    @JvmStatic
    fun init(application: Application) {
        // A construction failure is only printed, so the manager keeps working without SQLite:
        // reads return null and fresh service data makes applyResponse throw, which sends
        // fetchPhonebookAsync to the file download.
        try {
            sqliteCache = PhonebookSqliteCache(application)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun getPhonebookCache(): PhonebookSqliteCache? {
        return sqliteCache
    }


    /**
     * Returns the in-memory list if set; otherwise reads the stored fragments for the current URL,
     * blocking the calling thread for at most one second. On timeout, or with no current URL, it
     * returns null and leaves cachedPhonebook unset.
     */
    @JvmStatic
    fun getCachedPhonebook(): ObjectListResult<WebServer>? {
        cachedPhonebook?.let { return it }

        val url = getCurrentUrl() ?: return null

        val entries = runBlocking(Dispatchers.IO) {
            withTimeoutOrNull(1_000L) {
                sqliteCache?.getEntries(url)
            }
        }
        if (entries != null) {
            // Stored rows are single webserver fragments, so they are wrapped in one root element
            // to parse as a list; two fragments become one document yielding two WebServer items.
            val xml = "<ArrayOfWebserver>" + entries.joinToString("") + "</ArrayOfWebserver>"
            cachedPhonebook = XmlParserUtils.parseObjectList(xml, "WebServer", WebServer::class.java)

            if (getApplicationApi()?.isInternalBuild() == true) {
                val sqlCount = cachedPhonebook?.items?.size ?: 0
                val prefCount = entries.size
            }
        }

        return cachedPhonebook
    }

    /**
     * The current URL names the phonebook whose rows the SQLite cache holds; null means the
     * in-memory list did not come from SQLite.
     */
    private fun getCurrentUrl(): String? = PreferenceStore.getString("PHONEBOOK_CACHE_CURRENT_URL", null)
    private fun saveCurrentUrl(url: String?) = PreferenceStore.putString("PHONEBOOK_CACHE_CURRENT_URL", url)

    private fun isPhonebookDemoMode(): Boolean {
        return MyChartManager.isAppReviewModeEnabled()
                || (getApplicationApi()?.isDemoModeEnabled() == true)
    }

    /**
     * Asynchronous; the returned Job lets callers wait. It drops the in-memory list and the
     * current URL's rows but, unlike refreshPhonebook, keeps the current URL preference.
     */
    @JvmStatic
    fun refreshCache(): Job = scope.launch {
        cachedPhonebook = null
        getCurrentUrl()?.let { url ->
            sqliteCache?.clearCache(url)
        }
    }

    /**
     * Turns the listener-based WebService into a suspend call; any service error resumes with null
     * so the caller can fall back to the file download.
     */
    private suspend fun requestPhonebook(url: String): GetPhonebookResponse? =
        suspendCoroutine { cont ->
            val service = WebService<GetPhonebookResponse>(true)
            service.setUrl(url)
            service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get))
            service.setResponseProcessor(
                MyChartJsonResponseProcessor(GetPhonebookResponse::class.java, null)
            )
            service
                .setCompleteListener(object : OnWebServiceCompleteListener<GetPhonebookResponse> {
                    override fun onWebServiceComplete(response: GetPhonebookResponse?) {
                        cont.resume(response)
                    }
                })
                .setErrorListener(object : OnWebServiceErrorListener {
                    override fun onWebServiceError(exception: WebServiceFailedException) {
                        cont.resume(null)
                    }
                })
                .run()
        }

    /**
     * When the service reports the client's cache is still valid, the stored rows are reused;
     * forceRefresh (the caller's "different URL" flag) switches the current URL first and drops
     * the memory copy so the rebuild reads this URL's rows. Otherwise the new fragments are saved
     * and the list rebuilt. Either branch throws when nothing can be built, and the caller catches
     * that.
     */
    private suspend fun applyResponse(
        response: GetPhonebookResponse,
        url: String,
        forceRefresh: Boolean
    ): ObjectListResult<WebServer> {
        if (response.isCacheValid()) {
            if (forceRefresh) {
                cachedPhonebook = null
                saveCurrentUrl(url)
            }

            return getCachedPhonebook() ?: throw Exception(
                "Cached phonebook is null despite cache being valid"
            )
        } else {
            val cache = sqliteCache ?: throw Exception("Unexpected SQLLite error")
            saveCurrentUrl(url)


            // When the response has no XML nothing is saved, yet the current URL has already been
            // switched, so the rebuild reads whatever rows this URL already has.
            val entries = response.xml?.let { parsePhonebookXml(it ) }
            if (entries != null) {
                cache.saveEntries(url, entries, response.date, response.isFinal)
            }

            cachedPhonebook = null

            return getCachedPhonebook() ?: throw Exception(
                "Cached phonebook is null after parsing"
            )
        }
    }

    /**
     * Walks pull-parser events and copies each webserver element (name matched case-insensitively)
     * into a string keyed by its orgId text, in document order. Attributes are dropped. A repeated
     * orgId overwrites the earlier value. For example,
     * <Webserver><OrgId>12</OrgId><Name>A</Name></Webserver> yields key "12" mapped to that same
     * string.
     */
    @Throws(Exception::class)
    fun parsePhonebookXml(xml: String?): Map<String, String>? {
        if (xml == null) {
            return null
        }
        val entries = linkedMapOf<String, String>()
        val factory  = XmlPullParserFactory.newInstance()
        val parser   = factory.newPullParser()
        parser.setInput(StringReader(xml))

        val buffer = StringBuilder()
        var insideWebserver = false
        var currentOrgId: String? = null
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Text events have no name, so an empty string keeps the case-insensitive tag checks
            // from seeing null.
            val name = parser.name ?: ""

            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (name.equals("webserver", ignoreCase = true)) {
                        insideWebserver = true
                        // The buffer is reset at each webserver start so content from a previous
                        // element never leaks into the next fragment.
                        buffer.setLength(0)
                    }
                    if (insideWebserver) {
                        buffer.append("<$name>")
                        if (name.equals("orgId", ignoreCase = true)) {
                            // Advancing here consumes the orgId text event, so it is appended here
                            // instead of by the TEXT branch. An empty orgId element moves straight
                            // to its end tag, whose text is null, and throws.
                            currentOrgId = parser.next().let {
                                parser.text ?: throw Exception("orgID cannot be null")
                            }.also { buffer.append(it) }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (insideWebserver) {
                        buffer.append("</$name>")

                        if (name.equals("webserver", ignoreCase = true)) {
                            // A webserver without an orgId child aborts the whole parse instead of
                            // skipping that element.
                            val key = currentOrgId
                                ?: throw Exception("orgID cannot be null")
                            entries[key] = buffer.toString()
                            insideWebserver = false
                            currentOrgId = null
                        }
                    }
                }
                XmlPullParser.TEXT -> {
                    if (insideWebserver) {
                        // The parser hands back decoded text, so ampersands are escaped again to
                        // keep the fragment parseable later: source "A &amp; B" arrives as "A & B"
                        // and is stored as "A &amp; B".
                        val safe = parser.text.replace("&", "&amp;")
                        buffer.append(safe)
                    }
                }
            }

            eventType = parser.next()
        }

        return entries
    }

    /**
     * Wipes memory and this URL's rows. It clears the current URL marker only if it named this
     * URL, so the next fetch treats the cache as belonging elsewhere.
     */
    @JvmStatic
    suspend fun refreshPhonebook(url: String) {
        cachedPhonebook = null
        sqliteCache?.clearCache(url)
        if (url == getCurrentUrl()) {
            saveCurrentUrl(null)
        }
    }


    private fun onMapLoaded(map: Map<String, String?>?) {
        // Intentionally does nothing.
    }

    /**
     * Demo and review modes skip the service entirely. Otherwise the stored date is sent so the
     * service can answer "cache valid" or return newer XML; a null response or any exception while
     * applying it ends in a plain file download, and an exception first wipes this URL's cache.
     */
    private suspend fun fetchPhonebookAsync(
        serviceUrl: String,
        url: String,
        fileName: String,
        callback: PhonebookCallback
    ) {
        if (isPhonebookDemoMode()) {
            fetchPhonebookFromServer(url, callback, null)
            return
        }

        // The stored phonebook belongs to a different URL
        val isCacheInvalid = (url != getCurrentUrl())

        // Last update date of the cached phonebook for this URL
        val cacheDate = sqliteCache?.getLastUpdated(url) ?: ""

        // With no stored rows the date parameter is sent empty, asking for the full phonebook.
        val request = Uri.Builder().apply {
            encodedPath(serviceUrl)
            appendQueryParameter("date", cacheDate)
            appendQueryParameter("filename", fileName)

            // This is the same condition that removes hidden entries from file downloads in
            // fetchPhonebookFromServer.
            if (MyChartManager.isEpicSubmittedApp() && getApplicationApi()?.isCustomServerEnabled() == false) {
                appendQueryParameter("getOnlyMyChartCentralAuthorityPhonebook", "true")
            }
        }.build().toString()

        val response = requestPhonebook(request)

        if (response == null) {
            fetchPhonebookFromServer(url, callback, null)
            return
        }

        try {
            val map = response.entries
            onMapLoaded(map)

            // isCacheInvalid is passed as forceRefresh so a valid-cache answer for a newly chosen
            // URL rebinds the current URL.
            val result = applyResponse(response, url, isCacheInvalid)

            callback.onPhonebookLoaded(result, isCacheValid = response.isCacheValid(), isRefreshed = isCacheInvalid)

        } catch (ex: Exception) {
            refreshPhonebook(url)
            fetchPhonebookFromServer(url, callback, null)
        }
    }

    private suspend fun resolvePhonebookUrl(callback: PhonebookCallback) {
        // A blank preference falls back to the environment's phonebook URL. The file name is
        // whatever follows the last slash, or the whole string when there is none; for example,
        // ".../orginfo-qa.xml" gives "orginfo-qa.xml" and selects the QA service.
        val url = PreferenceStore.getString(MyChartManager.sPrefKeyPhoneBook)!!.ifBlank {
            OrgInfoEnvironment.getPhonebookUrl()
        }
        val fileName = url.substring(url.lastIndexOf('/') + 1)

        when (fileName) {
            "orginfo.xml" -> {
                fetchPhonebookAsync(
                    "https://phonebook-primary.example/mychart/web/Phonebook/GetPhonebook",
                    url, fileName, callback
                )
            }

            "orginfo-dev.xml" -> {
                fetchPhonebookAsync(
                    "https://phonebook-qa.example/PhonebookCache/Phonebook/GetPhonebook",
                    url, fileName, callback
                )
            }

            "orginfo-qa.xml" -> {
                fetchPhonebookAsync(
                    "https://phonebook-qa.example/PhonebookCache/Phonebook/GetPhonebook",
                    url, fileName, callback
                )
            }

            else -> {
                // Unrecognized file names have no service counterpart, so only the raw file is
                // downloaded.
                fetchPhonebookFromServer(url, callback)
            }
        }
    }

    /**
     * Downloads and parses a whole phonebook file on a CustomAsyncTask. A null URL yields an empty
     * list immediately, reported as loaded rather than as an error.
     */
    private fun fetchPhonebookFromServer(
        url: String?,
        callback: PhonebookCallback,
        webServer: WebServer? = null
    ) {
        if (url == null) {
            callback.onPhonebookLoaded(ObjectListResult<WebServer>(), isCacheValid = false, isRefreshed = false)
            return
        }

        val asyncTaskCallback: AsyncTaskCallback<String> = object : AsyncTaskCallback<String> {
            override fun onResult(result: String?) {
                var objectListResult =
                    XmlParserUtils.parseObjectList(result, "WebServer", WebServer::class.java)
                // In demo mode, DemoWebServer entries from the same XML are reset and appended.
                // The given webServer then replaces any entry with the same org ID, compared
                // without case.
                if (result != null && objectListResult != null) {
                    getApplicationApi()?.let { applicationApi ->
                        if (applicationApi.isDemoModeEnabled()) {
                            val demoWebServerResult: ObjectListResult<WebServer> = XmlParserUtils
                                .parseObjectList(
                                    result,
                                    "DemoWebServer",
                                    WebServer::class.java
                                )
                            for (demoWebServer in demoWebServerResult.items) {
                                demoWebServer.resetForDemo()
                            }

                            objectListResult.items.addAll(demoWebServerResult.items)
                        }
                    }

                    onMapLoaded(objectListResult.properties)

                    if (webServer != null) {
                        // Replace any server with the same org ID by the given one.
                        objectListResult.items.apply {
                            removeIf { it.orgId.equals(webServer.orgId, ignoreCase = true) }
                            add(webServer)
                        }
                    }
                    if (MyChartManager.isEpicSubmittedApp()
                        && getApplicationApi()?.isCustomServerEnabled() == false
                    ) {
                        // Removes entries whose isHidden is true.
                        objectListResult.items.removeIf { it.isHidden() }
                    }

                    setCachedPhonebook(objectListResult)
                    // The list now lives only in memory, so the current URL is cleared; the next
                    // service fetch then sees its URL as different and reports a refresh.
                    saveCurrentUrl(null)

                    callback.onPhonebookLoaded(objectListResult, isCacheValid = false, isRefreshed = false)
                    return
                }


                // Phonebook was empty or null.
                onError(ErrorInfo())
            }

            // A failed primary file retries once with the secondary file; the secondary URL
            // differs, so this cannot loop. Any other failure returns a valid cached list flagged
            // isCacheValid, and only without one reports the error.
            override fun onError(info: ErrorInfo) {
                if (url.equals("https://phonebook-primary.example/mychart/orginfo.xml", ignoreCase = true)) {
                    fetchPhonebookFromServer("https://phonebook-secondary.example/mychart/orginfo.xml", callback, webServer)
                } else {
                    val fallback = getCachedPhonebook()?.takeIf { it.isValid }

                    if (fallback != null) {
                        callback.onPhonebookLoaded(fallback, isCacheValid = true,isRefreshed = false)
                    } else {
                        callback.onPhonebookError(info)
                    }
                }
            }
        }
        val asyncTask = CustomAsyncTask(asyncTaskCallback)
        asyncTask.execute(url, 500)
    }
}
