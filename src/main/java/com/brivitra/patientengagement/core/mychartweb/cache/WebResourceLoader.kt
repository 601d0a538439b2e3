/*
 * Fetches a WebView request's URL through the shared OkHttp client and wraps a response that has a
 * typed body in a WebResource with its status, headers, a random id and load time. loadResource
 * does this on the caller's thread. loadResourceAsync stores request and callback in a shared map
 * and, if no worker runs, starts a single-thread worker that drains the map after requests go
 * quiet for two seconds.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.utilities.DateUtil
import okhttp3.Request
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

/**
 * [WebResourceLoader]
 * loads a [WebResource] for a [WebResourceRequest], either directly or through a throttled queue
 */
class WebResourceLoader {

    companion object {
        /**
         * Quiet period: nothing loads until this long has passed since the latest
         * loadResourceAsync call.
         */
        private const val ASYNC_RESOURCE_WAIT_TIME_MILLIS = 2000

        /**
         * Prevents two workers running at once; read and changed only while synchronized on this
         * object.
         */
        private var isLoadingAsyncResources = LockBoolean(false)
        /**
         * Insertion-ordered, so the oldest entry is loaded first; enqueueing an equal request
         * again replaces its callback.
         */
        private var loadAsyncQueue: MutableMap<WebResourceRequest, ((WebResource?) -> Unit)> = mutableMapOf()
        private var lastAsyncRequest = Date()
        private val lastAsyncRequestLock = Any()

        /**
         * [loadResource] loads the external resource for the given [WebResourceRequest]
         */
        fun loadResource(request: WebResourceRequest): WebResource? {
            val client = OkHttpClientSingleton.getClient()
            val requestTemp = Request.Builder().url(request.url.toString())

            request.requestHeaders.forEach {
                requestTemp.addHeader(it.key, it.value)
            }

            return try {
                // Yields null when there is no body or no content type, otherwise a WebResource
                // with the whole body read as a string.
                val responseBodyString = client.newCall(requestTemp.build()).execute().use { response ->
                        response.body?.let { respBody ->
                            // only responses with a content type are loaded
                            respBody.contentType()?.let { contentType ->
                                val mimeType = contentType.toString()
                                val headers = mutableMapOf<String, String>()
                                response.headers.forEach {
                                    headers[it.first] = it.second
                                }

                                val loadedResourceISO = Calendar.getInstance().let {
                                    it.time = Date()
                                    DateUtil.getServerDateFormatFromDateTimeWithTimeZone(it.time)
                                }

                                val config = WebResourceConfig(
                                    forRequestUrl = request.url.toString(),
                                    mimeType = mimeType,
                                    encoding = "utf-8",
                                    code = response.code,
                                    message = response.message,
                                    headers = headers,
                                    guid = UUID.randomUUID().toString(),
                                    loadedResourceISO = loadedResourceISO!!
                                )

                                WebResource(config, respBody.string())
                            }
                        }
                }

                responseBodyString
            } catch (e: Exception) {
                null
            } catch (e: OutOfMemoryError) {
                null
            }
        }


        /**
         * [loadResourceAsync] intended to enqueue external resource loading
         * Execution of the request is subject to a threshold (minimum query time from the time of last resource query)
         */
        fun loadResourceAsync(request: WebResourceRequest, onLoadedResource: ((WebResource?) -> Unit)) {
            synchronized(loadAsyncQueue) {
                loadAsyncQueue[request] = onLoadedResource
            }

            // Each enqueue pushes the quiet period forward, so a steady stream keeps the worker
            // waiting.
            synchronized(lastAsyncRequestLock) {
                lastAsyncRequest = Date()
            }

            // When a worker is already running, it picks up the new entry from the map.
            synchronized(isLoadingAsyncResources) {
                if(!isLoadingAsyncResources.lock) {
                    isLoadingAsyncResources.lock = true
                    startLoadingQueue()
                }
            }
        }

        /**
         * Called after appending a [loadResourceAsync] async resource - asynchronously processes them from the top of the queue
         */
        private fun startLoadingQueue() {
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            executor.execute {
                var shouldContinue = true
                while(shouldContinue) {
                    // Peeks without removing, so a request re-enqueued while loading keeps its
                    // place and gets the latest callback.
                    val nextRequest = synchronized(loadAsyncQueue) {
                        loadAsyncQueue.keys.firstOrNull()
                    }

                    if(nextRequest == null) {
                        shouldContinue = false
                    } else {
                        // Polls every 100 ms; checked before each request, so new enqueues can
                        // pause the worker mid-queue.
                        while(!canLoadAsyncResources()) {
                            // Sleep for a wee bit to allow ASYNC_RESOURCE_WAIT_TIME_MILLIS to pass
                            Thread.sleep(100)
                        }

                        val loadedResource = nextRequest.let {
                            loadResource(it)
                        }

                        // The callback runs on the worker thread while the map lock is held.
                        synchronized(loadAsyncQueue) {
                            loadAsyncQueue[nextRequest]?.invoke(loadedResource)
                            loadAsyncQueue.remove(nextRequest)
                        }
                    }
                }

                // Clearing the flag and rechecking the map under the flag's lock ensures an entry
                // added after the worker saw an empty map still gets a new worker.
                handler.post {
                    synchronized(isLoadingAsyncResources) {
                        isLoadingAsyncResources.lock = false
                        if(synchronized(loadAsyncQueue) { loadAsyncQueue.isNotEmpty() }) {
                            isLoadingAsyncResources.lock = true
                            startLoadingQueue()
                        }
                    }
                }
            }
            executor.shutdown()
        }

        private fun canLoadAsyncResources(): Boolean {
            // Strictly greater, so exactly 2000 ms since the last enqueue is still too soon.
            return synchronized(lastAsyncRequestLock) { (Date().time - lastAsyncRequest.time) > ASYNC_RESOURCE_WAIT_TIME_MILLIS }
        }
    }
}
