package com.brivitra.patientengagement.core.mychartweb.cache

import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * This class functions as a caching solution that intercepts and stores resource requests from a WebBrowser or WebView to avoid reloading them.
 * It utilizes a three-tiered, performance-optimized cache consisting of Hot (RAM for Data & Objects) < Warm (Disc) < Cold (Network/Server).
 *
 * Usage:
 * 1. Update - initCache(...) (Provide new resources at any point to re-initialize the cache.)
 * 2. Maintain Cache - clearCache() (Remove cache resources based on the data storage type.)
 * 3. Destroy - fullClearRAMAndDisc() (Clear all cache data in RAM and stored on disc.)
 */
object WebViewDeepCache {
    private val webResourceCache: MutableMap<String, WebResourceConfig> = ConcurrentHashMap()
    private val enabledAndReady = AtomicBoolean(false)
    private val cacheableSiteUrls: MutableList<String> = CopyOnWriteArrayList()
    private val dataResourceCache: LruCache<String, String>
    private var cacheableResources = listOf<WebCachableResource>()
    private val doNotAttemptToLoad: MutableList<String>

    /**
     * Limit is in bytes.
     */
    private var maxDiscUsage: Long = 100000000 //100mb default
    private var currentDiscUsage: Long = 0 //should be initialized on app launch

    init {
        // The budget is an eighth of the maximum heap in KiB. A 256 MiB heap gives 262144 / 8 =
        // 32768.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxMemory / 8
        dataResourceCache = object : LruCache<String, String>(cacheSize) {
            override fun sizeOf(key: String, value: String): Int {
                // Estimation of average string memory size, in KiB
                return (value.length * 2 + 1023) / 1024
            }
        }
        doNotAttemptToLoad = CopyOnWriteArrayList()
        // Disc usage starts from the files already in the cache folder.
        currentDiscUsage = calculateCacheDiscSize()
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        // Deep caching is currently disabled, so this does nothing
    }

    @JvmStatic
    fun fullClearRAMAndDisc() {
        webResourceCache.clear()
        dataResourceCache.evictAll()
        clearDiscResources()
    }

    @JvmStatic
    fun clearRAMResources() {
        // Only the URL-to-config map is cleared. Bodies in dataResourceCache are keyed by guid and
        // stay until evicted, but lookups start from this map.
        webResourceCache.clear()
    }

    @JvmStatic
    fun clearDiscResources() {
        val cacheFolder = getCacheFolder()
        cacheFolder?.listFiles()?.forEach { file ->
            removeFileFromDiscCache(file)
        }
    }

    /**
     * Initializes WebViewDeepCache with the given resources.
     *
     * @param cacheableResources WebCachableResource class is used for uniquely identifying resources from webviews for caching
     *  purposes, they are also used for constructing a response based of a cached resource.
     * @param maxDiscUsage Maximum number of bytes the disc cache may use
     */
    @JvmStatic
    fun initCache(
        cacheableResources: List<WebCachableResource>, maxDiscUsage: Long = 100000000, enabled: Boolean = true,
    ) {
        this.cacheableResources = cacheableResources
        this.maxDiscUsage = maxDiscUsage
        loadCache(enabled)
    }

    private fun loadCache(enabled: Boolean) {
        setEnabled(false)
    }

    private fun cacheToDisc(resource: WebResource) {
        getCacheFolder()?.let { cacheFolder ->
            if (currentDiscUsage + (resource.bodyString.length * 2) < maxDiscUsage) {
                // Both files share the config guid. getCachedResponse later reads "<guid>.data"
                // from this folder.
                val configFile = File(cacheFolder, "${resource.config.guid}.config")
                val dataFile = File(cacheFolder, "${resource.config.guid}.data")
                try {
                    configFile.writeText(resource.config.jsonString)
                    dataFile.writeText(resource.bodyString)
                } catch (e: Exception) {
                    // A failed write removes both files so no config is left without its data.
                    // Usage is not counted yet, because that happens only after both writes
                    // succeed.
                    configFile.delete()
                    dataFile.delete()
                    return
                }
                updateDiscCacheSize(listOf(configFile, dataFile))
                // The size check above estimates two bytes per character, but the written files
                // can differ in size, so usage is re-checked against the real file lengths and the
                // pair is removed if it went over.
                if (currentDiscUsage > maxDiscUsage) {
                    removeFileFromDiscCache(configFile)
                    removeFileFromDiscCache(dataFile)
                }
            }
        }
    }

    @JvmStatic
    fun getResourceFromDeepCache(
        request: WebResourceRequest?, loadAndCacheLater: Boolean = false,
    ): WebResourceResponse? {
        if (!enabledAndReady.get()) {
            return null //Cache is disabled or not ready yet, return null
        }
        return processRequest(request, loadAndCacheLater)
    }

    private fun getCacheFolder(): File? {
        return getApplicationApi()?.appContext?.let { appContext ->
            val folder = File(
                FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(appContext), "WebCache"
            )
            folder.mkdirs() // Create the folder if it doesn't exist
            folder
        }
    }

    @JvmStatic
    fun addCacheableSiteForJumpTokenUrl(jumpTokenUrl: String?) {
        if (!enabledAndReady.get()) return
        if (!jumpTokenUrl.isNullOrBlank()) {
            // The site is everything before "/authentication". For "<base>/authentication/...",
            // "<base>" is stored. A URL without that segment adds nothing.
            val authEndpointIndex = jumpTokenUrl.indexOf("/authentication")
            if (authEndpointIndex == -1) {
                return
            }
            val siteUrl = jumpTokenUrl.substring(0, authEndpointIndex)
            addCacheableSite(siteUrl)
        }
    }

    private fun addCacheableSite(siteUrl: String) {
        // Duplicates are not filtered, so the same site can be added more than once.
        cacheableSiteUrls += siteUrl
    }

    private fun processRequest(request: WebResourceRequest?, loadAndCacheLater: Boolean = false): WebResourceResponse? {
        if (request == null || !isCacheableRequest(request)) return null
        getCachedResponse(request)?.let { return it }
        if (loadAndCacheLater) {
            // The async path always returns null now. A loaded resource only serves later requests
            // for the same URL.
            WebResourceLoader.loadResourceAsync(request) { webResource ->
                webResource?.let { response ->
                    tryCacheResource(response)
                }
            }
        } else {
            WebResourceLoader.loadResource(request)?.let { webResource ->
                tryCacheResource(webResource)
                // The response is re-read through getCachedResponse so type and expiry rules
                // apply. A NoCache or already expired resource yields null here.
                return getCachedResponse(request)
            }
        }
        return null
    }

    private fun tryCacheResource(resource: WebResource) {
        when (resource.config.cacheType) {
            CacheType.NoCache -> {
                // URLs recorded here fail isCacheableRequest, so the loader is not asked for them
                // again.
                doNotAttemptToLoad += resource.config.forRequestUrl
            }

            CacheType.PrivateRAMOnly -> {
            }

            CacheType.FullCache -> {}
        }
        webResourceCache[resource.config.forRequestUrl] = resource.config
        dataResourceCache.put(resource.config.guid, resource.bodyString)
        if (resource.config.cacheType == CacheType.FullCache) {
            cacheToDisc(resource)
        }
    }

    /**
     * This method will load from ram or disc cache and validate if the resource is cacheable.
     * For the given request, if the result is not cacheable, it will return null.
     */
    private fun getCachedResponse(request: WebResourceRequest): WebResourceResponse? {
        val resourceConfig = webResourceCache.get(request.url.toString()) ?: return null
        when (resourceConfig.cacheType) {
            CacheType.NoCache -> {
                return null
            }

            CacheType.PrivateRAMOnly -> {
                //handle if expired
                if (resourceConfig.cacheExpiration != null && DateUtil.isDateInPast(resourceConfig.cacheExpiration)) {
                    return null
                }
            }

            CacheType.FullCache -> {
                //handle if expired
                if (resourceConfig.cacheExpiration == null || DateUtil.isDateInPast(resourceConfig.cacheExpiration)) {
                    return null
                }
            }
        }
        // A blank RAM body counts as a miss and falls through to the disc copy.
        dataResourceCache.get(resourceConfig.guid)?.let {
            if (it.isNotBlank()) return resourceConfig.getResponse(it)
        }
        val dataFile = File(getCacheFolder(), "${resourceConfig.guid}.data")
        if (dataFile.exists()) {
            val bodyString = dataFile.readText()
            if (bodyString.isNotBlank()) {
                // A disc hit is promoted back into the RAM cache.
                dataResourceCache.put(resourceConfig.guid, bodyString)
                return resourceConfig.getResponse(bodyString)
            }
        }
        return null
    }

    @JvmStatic
    fun clearCache() {
        if (!enabledAndReady.get()) return
        // filter builds a new map first, so entries can be removed from webResourceCache while
        // iterating.
        webResourceCache.filter {
            it.value.cacheType == CacheType.PrivateRAMOnly
        }.forEach {
            webResourceCache.remove(it.key)?.let { webResourceConfig ->
                dataResourceCache.remove(webResourceConfig.guid)
            }
        }
    }

    private fun isCacheableRequest(request: WebResourceRequest): Boolean {
        if (doNotAttemptToLoad.contains(request.url.toString())) {
            return false
        }
        // Site prefixes match case-insensitively, and the first matching prefix decides the
        // result.
        cacheableSiteUrls.forEach { cacheableSite ->
            if (request.url.toString().startsWith(cacheableSite, ignoreCase = true)) {
                return cacheableResources.any {
                    it.matchesRequest(request)
                }
            }
        }
        return false
    }

    private fun calculateCacheDiscSize(): Long {
        var discSize = 0L
        getCacheFolder()?.let { cacheFolder ->
            cacheFolder.listFiles()?.forEach { file ->
                discSize += file.length()
            }
        }
        return discSize
    }

    private fun updateDiscCacheSize(files: List<File>) {
        files.forEach { file ->
            currentDiscUsage += file.length()
        }
    }

    private fun removeFileFromDiscCache(file: File) {
        // The length must be read before deleting, because a deleted file reports a length of 0.
        currentDiscUsage -= file.length()
        file.delete()
    }
}
