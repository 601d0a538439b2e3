/*
 * Loads one SVG symbol library from a base directory and rasterizes its symbols into bitmaps on
 * demand. Construction starts the download, and getImageForKey requests made meanwhile wait in
 * waitingListeners until the load succeeds or fails. Rasterization runs on one background thread
 * that drains a shared queue. Results go into a process-wide LRU cache keyed by library URL plus
 * symbol key and are reported on the main thread. loadStatusLock guards the status, svgFile and
 * the waiting list, while the queue has its own lock.
 */
package com.brivitra.patientengagement.core.session.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.svg.URLSVGFileWebServiceAPI
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import com.brivitra.patientengagement.svgrasterizer.SVGRasterizerResponse

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThemeImageLoader(private val baseImageDirectory: String, private val useSvgs: Boolean) {
    /**
     * Goes from UNKNOWN to LOADING or FAILURE during construction, then to SUCCESS or FAILURE when
     * the download ends.
     */
    private var loadedStatus = ImageLoadStatus.UNKNOWN
    private var svgFile: SVGFile? = null
    private val waitingListeners = mutableListOf<Pair<String, ImageLoader.ILoadingListener?>>()
    private val svgExecutor = Executors.newFixedThreadPool(1)
    private val svgExecutorQueue = mutableListOf<Pair<String, ImageLoader.ILoadingListener?>>()
    /**
     * True while a drain task is submitted or running, so at most one such task sits on
     * svgExecutor at a time.
     */
    private var svgExecutorRunning = false
    private val loadStatusLock = Object()

    /**
     * With SVGs disabled the loader stays in FAILURE, and every getImageForKey call fails at once.
     */
    init {
        if (useSvgs) {
            loadImageLibrarySVGFile()
        } else {
            loadedStatus = ImageLoadStatus.FAILURE
        }
    }

    /**
     * Reads only the bitmap cache and never rasterizes, so it returns null until
     * handleLoadListener or precacheImages has rendered the key, and while svgFile has no URL.
     */
    fun getImageForKeyFromLocal(key: String?): Bitmap? {
        if (key == null) {
            return null
        }
        return getCachedSVGImage(svgFile, key)
    }

    private val svgDebugExecutor : ExecutorService by lazy {
        Executors.newFixedThreadPool(1)
    }

    /**
     * Rasterizes on its own thread without touching the cache and passes the full response, error
     * strings included, to the listener on the main thread. When the library is not loaded, the
     * listener is called right away on the caller's thread.
     */
    fun getImageForKeyFromLocalWithError(key: String?, listener: (SVGRasterizerResponse) -> Unit) {
        if (key == null) {
            listener(SVGRasterizerResponse(null, null, listOf("Invalid Key")))
            return
        }
        synchronized(loadStatusLock) {
            if (loadedStatus == ImageLoadStatus.SUCCESS) {
                svgDebugExecutor.execute {
                    val response = svgFile?.getBitmapForKey(key)
                    CoroutineScope(Dispatchers.Main).launch {
                        if (response == null) {
                            listener(SVGRasterizerResponse(key, null, listOf("Invalid SVG File")))
                        } else {
                            listener(response)
                        }
                    }
                }
                return
            }
        }
        listener(SVGRasterizerResponse(key, null, listOf("SVGS not loaded")))
    }

    /**
     * While LOADING, the request is parked in waitingListeners and replayed when the download
     * finishes. UNKNOWN is handled like FAILURE.
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        if (key == null) {
            listener.onFailure()
            return
        }
        synchronized(loadStatusLock) {
            when (loadedStatus) {
                ImageLoadStatus.SUCCESS -> {
                    handleLoadListener(key, listener)
                }
                ImageLoadStatus.FAILURE, ImageLoadStatus.UNKNOWN -> {
                    listener.onFailure()
                }
                else -> {
                    waitingListeners.add(Pair(key, listener))
                }
            }
        }
    }

    private fun handleLoadListener(key: String, listener: ImageLoader.ILoadingListener?) {
        val file = svgFile
        if (file != null) {
            var doExecCall = false
            // Queueing the request and claiming the running flag share one lock, so a request
            // added while the worker is active is picked up by that worker instead of starting a
            // second one.
            synchronized(svgExecutorQueue) {
                svgExecutorQueue.add(Pair(key, listener))
                if (!svgExecutorRunning) {
                    doExecCall = true
                    svgExecutorRunning = true
                }
            }
            if (doExecCall) {
                svgExecutor.execute {
                    var finishedAllQueuedItems = false
                    while (!finishedAllQueuedItems) {
                        var nextElement: Pair<String, ImageLoader.ILoadingListener?>? = null
                        synchronized(svgExecutorQueue) {
                            // The flag is cleared in the same critical section as the emptiness
                            // check, so any later add sees it false and submits a new drain task.
                            if (svgExecutorQueue.isEmpty()) {
                                finishedAllQueuedItems = true
                                nextElement = null
                                svgExecutorRunning = false
                            } else {
                                nextElement = svgExecutorQueue.removeAt(0)
                            }
                        }
                        if (nextElement != null) {
                            val nextValue = nextElement!!
                            val rasterizerResponse = file.getBitmapForKey(nextValue.first)
                            // A null bitmap evicts any older entry. A non-null one is cached even
                            // when the response lists errors.
                            cacheSVGImage(svgFile, nextValue.first, rasterizerResponse.bitmap)
                            CoroutineScope(Dispatchers.Main).launch {
                                val bitmap = rasterizerResponse.bitmap
                                // Success needs both a bitmap and an empty error list. A null
                                // listener, as passed by precacheImages, only fills the cache.
                                if (bitmap != null && rasterizerResponse.errors.isEmpty()) {
                                    getAppContext()?.let { context ->
                                        nextValue.second?.onSuccess(BitmapDrawable(context.resources, bitmap))
                                    }
                                } else {
                                    nextValue.second?.onFailure()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // svgFile is set only by a successful download, so requests replayed after a failed
            // load end here.
            listener?.onFailure()
        }
    }

    /**
     * Returns a fresh copy of the library's symbol keys, which is empty unless the load succeeded.
     */
    fun getAllKeys(): List<String> {
        val keys = mutableListOf<String>()
        synchronized(loadStatusLock) {
            if (loadedStatus == ImageLoadStatus.SUCCESS && svgFile != null) {
                svgFile?.symbolDefinitions?.keys?.let { definitions ->
                    keys.addAll(definitions)
                }
            }
        }
        return keys
    }

    private fun loadImageLibrarySVGFile() {
        synchronized(loadStatusLock) {
            loadedStatus = ImageLoadStatus.LOADING
        }
        // Plain concatenation, so the directory must end with its separator; for example, "img/"
        // gives "img/library.svg".
        val url = "${baseImageDirectory}library.svg"

        URLSVGFileWebServiceAPI.api
            ?.getSVGFile(url)
            ?.setCompleteListener { file ->
                file.url = url
                // file.url was set first because cache keys are built from it.
                synchronized(loadStatusLock) {
                    loadedStatus = ImageLoadStatus.SUCCESS
                    svgFile = file
                    waitingListeners.forEach { listenerPair ->
                        handleLoadListener(listenerPair.first, listenerPair.second)
                    }
                    waitingListeners.clear()
                }
            }
            ?.setErrorListener { e ->
                synchronized(loadStatusLock) {
                    // svgFile stays null here, so each replayed waiting request reaches onFailure
                    // in handleLoadListener.
                    loadedStatus = ImageLoadStatus.FAILURE
                    waitingListeners.forEach { listenerPair ->
                        handleLoadListener(listenerPair.first, listenerPair.second)
                    }
                    waitingListeners.clear()
                }
            }?.run() ?: synchronized(loadStatusLock) {
                loadedStatus = ImageLoadStatus.FAILURE
            }
    }

    /**
     * Tells a caller whether this loader was built for the same directory and SVG flag, and so
     * whether it can be reused.
     */
    fun matchOld(baseImageDirectory: String, useSvgs: Boolean): Boolean {
        return this.baseImageDirectory == baseImageDirectory && this.useSvgs == useSvgs
    }

    /**
     * Queues rasterization only for symbols whose lower-cased key contains "menu", such as
     * "MainMenuIcon", and the results only fill the cache.
     */
    fun precacheImages() {
        val shouldPrecache = synchronized(loadStatusLock) {
            loadedStatus == ImageLoadStatus.SUCCESS && svgFile != null
        }
        if (shouldPrecache && getAppContext() != null) {
            svgFile?.symbolDefinitions?.keys?.forEach { key ->
                val keylower = key.lowercase()
                if (keylower.contains("menu")) {
                    handleLoadListener(key, null)
                }
            }
        }
    }

    internal fun getAppContext(): Context? {
        return getApplicationApi()?.appContext
    }

    companion object {
        /**
         * Shared by all instances and sized in KiB to one eighth of the maximum heap; a 256 MiB
         * heap gives 262144 / 8 = 32768 KiB.
         */
        private val svgCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8) {
            // Entry cost in KiB, rounded up, so a 100x100 bitmap of 40000 bytes counts as 40.
            override fun sizeOf(key: String, value: Bitmap?): Int {
                return ceil((value?.byteCount ?: 0) / 1024f).toInt()
            }
        }

        private fun cacheSVGImage(file: SVGFile?, key: String, bitmap: Bitmap?) {
            val cacheKey = getCacheKeyForKey(file, key) ?: return
            if (bitmap == null) {
                svgCache.remove(cacheKey)
                return
            }
            svgCache.put(cacheKey, bitmap)
        }

        private fun getCachedSVGImage(file: SVGFile?, key: String): Bitmap? {
            val cacheKey = getCacheKeyForKey(file, key) ?: return null
            return svgCache.get(cacheKey)
        }

        /**
         * Prefixing the library URL keeps identical symbol keys from different libraries apart.
         * Without a URL, nothing is cached or found.
         */
        private fun getCacheKeyForKey(file: SVGFile?, key: String): String? {
            val url = file?.url ?: return null
            return "$url#$key"
        }
    }
}
