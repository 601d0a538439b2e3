package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult.*
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountActionListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountInfoListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountLinkCallback
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountInfoResponse
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountResponse
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountWebServiceFactory
import epic.mychart.android.library.externalaccounts.shared.interfaces.FlowsheetSyncCallback
import epic.mychart.android.library.externalaccounts.shared.interfaces.LinkExternalAccountResponse
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DeviceAuthManager
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/** 
 * Manages external account linking and flowsheet reading synchronization between devices and MyChart.
 * 
 * Handles:
 * - Device account information retrieval and registration
 * - Device linking and unlinking
 * - Flowsheet readings synchronization to the server
 * - Sync results aggregation
 */
object ExternalAccountManager {

    /**
     * Retrieves account information from the server and caches it in the registry.
     *
     * If account information for the source is already cached, the listener is notified immediately.
     *
     * @param linkId The external link ID of the account
     * @param source The flowsheet reading source type
     * @param loadListener Optional callback invoked when the account info has been loaded successfully or failed
     */
    @JvmStatic
    fun getExternalAccountInfo(linkId: String, source: FlowsheetReadingExternalSource, loadListener: AccountInfoListener? = null) {
        // A cached entry for the source short-circuits the request, so a cached account's info is
        // never refreshed here.
        if (ExternalAccountRegistry.getAccountInfo(source) != null) {
            loadListener?.onLoaded()
            return
        }

        val context = ContextProvider.get().getContext(WebServer, MyChartSession.contextKey, MyChartSession.contextValue)
        if (context == null) {
            loadListener?.onError(null)
            return
        }

        val response = ExternalAccountWebServiceFactory.getInstance().getExternalAccountInfo(context, DeviceAuthManager.getOrCreateDeviceId(), linkId, source.string)

        response.setCompleteListener { response ->
            handleAccountInfoResponse(loadListener, source, response)
        }.setErrorListener { error: WebServiceFailedException? ->
            handleAccountInfoError(loadListener, error)
        }.run()
    }

    private fun handleAccountInfoResponse(loadListener: AccountInfoListener?, source: FlowsheetReadingExternalSource, response: ExternalAccountInfoResponse?) {
        if (response == null) {
            loadListener?.onError(null)
        } else if (response.status.equals("SUCCESS", ignoreCase = true)) {
            val info = response.accountInfo
            if (info != null) {
                // The platform is set from the requested source before registering, so the cached
                // entry is found again by that source.
                info.setPlatform(source)
                ExternalAccountRegistry.addAccountInfo(info)
                loadListener?.onLoaded()
            } else {
                loadListener?.onError(null)
            }

        } else {
            loadListener?.onError(null)
        }
    }

    private fun handleAccountInfoError(loadListener: AccountInfoListener?, e: WebServiceFailedException?) {
        // Errors without an exception reach the listener as a null ErrorInfo.
        loadListener?.onError(if (e != null) ErrorInfo(e) else null)
    }

    /**
     * Links the current device to an account on the server using the specified source type.
     *
     * Registers the device and reloads web views after successful linking.
     *
     * @param context The Android context used for post-link operations (e.g. reloading web views)
     * @param source The flowsheet reading source type to link
     * @param callback Optional callback invoked with the linked device ID on success, or error details on failure
     */
    @JvmStatic
    fun linkDeviceBySource(context: Context, source: FlowsheetReadingExternalSource, callback: AccountLinkCallback?) {
        linkDevice(context, LinkedDevice.createForCurrentDevice(source), callback)
    }

    /**
     * Links a specific device to the server using the provided device information.
     *
     * Registers the device and reloads web views after successful linking.
     *
     * @param context The Android context used for post-link operations (e.g. reloading web views)
     * @param device The device to link
     * @param callback Optional callback invoked with the linked device ID on success, or error details on failure
     */
    @JvmStatic
    fun linkDevice(context: Context, device: LinkedDevice, callback: AccountLinkCallback?) {
        // Without a patient context this returns without calling the callback at all.
        val patientContext = ContextProvider.get().getContext(WebServer, MyChartSession.contextKey, MyChartSession.contextValue) ?: return

        val response = ExternalAccountWebServiceFactory.getInstance().linkExternalAccount(patientContext, device)

        response.setCompleteListener { response ->
            handleLinkDeviceResponse(callback, device, context, response)
        }.setErrorListener { webServiceFailedException ->
            handleLinkDeviceError(callback, webServiceFailedException)
        }.run()
    }

    private fun handleLinkDeviceResponse(callback: AccountLinkCallback?, linkedDevice: LinkedDevice, context: Context, response: LinkExternalAccountResponse?) {
        if (response == null) {
            callback?.onError(null)
        } else if (response.status.equals("SUCCESS", ignoreCase = true)) {
            // The unwrapped device ID must be non-null for the link to count as successful;
            // otherwise nothing is registered and the callback gets an error.
            val deviceId = StringUtils.unwrap(response.deviceId)
            if (deviceId != null) {
                // The registry and the stored organization map are updated before the web views
                // reload and before the callback runs, so both see the linked state.
                ExternalAccountRegistry.addLinkedDevice(linkedDevice)
                if (linkedDevice is HealthDevice) {
                    // The encrypted ID is set before onDeviceLinked so that the stored device
                    // carries it.
                    linkedDevice.encryptedId = response.encryptedId
                    LinkedOrganizationStorage.onDeviceLinked(linkedDevice, deviceId)
                }
                WebViewUtil.reloadWebViews(context)
                callback?.onSucceeded(deviceId)
            } else {
                callback?.onError(null)
            }
        } else {
            callback?.onError(null)
        }
    }

    private fun handleLinkDeviceError(callback: AccountLinkCallback?, e: WebServiceFailedException?) {
        callback?.onError(if (e != null) ErrorInfo(e) else null)
    }

    /**
     * Unlinks the current device from MyChart.
     *
     * @param context The Android context used to reload connected web views (may be null)
     * @param source The flowsheet reading source type to unlink
     * @param callback Optional callback invoked on success or error
     */
    @JvmStatic
    fun unlinkCurrentDevice(context: Context?, source: FlowsheetReadingExternalSource, callback: AccountActionListener?) {
        val currentDeviceId = DeviceAuthManager.getOrCreateDeviceId()
        // isMyChart is false here, but since the ID is the current device's own, the response
        // handler takes the branch that never looks it up.
        unlinkDeviceById(context, currentDeviceId, false, source, callback)
    }

    /**
     * Unlinks the given linked device from MyChart.
     *
     * @param context The Android context used to reload connected web views (may be null)
     * @param device The device to unlink
     * @param callback Optional callback invoked on success or error
     */
    @JvmStatic
    fun unlinkDevice(context: Context?, device: LinkedDevice, callback: AccountActionListener? = null) {
        val id = device.id
        val source = device.source
        unlinkDeviceById(context, id, false, source, callback)
    }

    /**
     * Unlinks a device from MyChart by its device ID.
     *
     * If the device being unlinked is the current device, its cached registration data is cleared.
     *
     * @param callback Optional callback invoked on success or error
     * @param context The Android context used to reload connected web views (may be null, in which case no reload happens)
     * @param deviceId The unique identifier of the device to unlink
     * @param isMyChart Flag used when looking up the stored linked device
     * @param source The flowsheet reading source type of the device
     */
    @JvmStatic
    fun unlinkDeviceById(context: Context?, deviceId: String, isMyChart: Boolean, source: FlowsheetReadingExternalSource, callback: AccountActionListener? = null) {
        // Without a patient context this returns without calling the callback at all.
        val patientContext = ContextProvider.get().getContext(WebServer, MyChartSession.contextKey, MyChartSession.contextValue) ?: return

        val response = ExternalAccountWebServiceFactory.getInstance().unlinkExternalAccount(patientContext, deviceId, source.string)

        response.setCompleteListener { response ->
            handleUnlinkDeviceResponse(callback, deviceId, source, isMyChart, context, response)
        }.setErrorListener { webServiceFailedException ->
            handleUnlinkDeviceError(callback, webServiceFailedException)
        }.run()
    }

    private fun handleUnlinkDeviceResponse(callback: AccountActionListener?, deviceId: String, source: FlowsheetReadingExternalSource, isMyChart: Boolean, context: Context?, response: ExternalAccountResponse?) {
        if (response == null) {
            callback?.onError(null)
        } else if (response.status.equals("SUCCESS", ignoreCase = true)) {
            // Matching this device's own ID clears every registration for the source and the
            // stored map, instead of removing just one device.
            if (deviceId == DeviceAuthManager.getOrCreateDeviceId()) {
                // If we're unlinking the current device, reset the device registration
                ExternalAccountRegistry.unlinkSource(source)
                LinkedOrganizationStorage.unlinkMap()
            } else {
                val map = LinkedOrganizationStorage.getMapForCurrentOrgAndPatient()
                // If the device is not found in the stored map, a placeholder built from the ID
                // and source is used, so the unregister and unlink steps still run.
                val linkedDevice = map?.getLinkedDevice(deviceId, isMyChart)
                    ?: LinkedDevice(deviceId, "", source)
                ExternalAccountRegistry.removeLinkedDevice(linkedDevice)
                LinkedOrganizationStorage.onDeviceUnlinked(linkedDevice)
            }
            // A null context skips the reload, but the callback still reports success.
            if (context != null) {
                WebViewUtil.reloadWebViews(context)
            }
            callback?.onSucceeded()
        } else {
            callback?.onError(null)
        }
    }

    private fun handleUnlinkDeviceError(callback: AccountActionListener?, e: WebServiceFailedException?) {
        callback?.onError(if (e != null) ErrorInfo(e) else null)
    }

    /**
     * Posts flowsheet readings to the server, one request per flowsheet key, and reports the
     * results to the listener once every request has finished.
     *
     * @param serverUrl The server base URL; "_2014/Flowsheets/AddExternalReadings" is appended to it
     * @param linkId The external link ID of the account
     * @param readingsMap Readings grouped by flowsheet key
     * @param isManualSync True if this sync was started by the user;
     *                     false if it's a background or automatic sync
     * @param source The flowsheet reading source type
     * @param listener Callback invoked with the sync result for each flowsheet key
     */
    @JvmStatic
    fun syncFlowsheetReadings(serverUrl: String, linkId: String, readingsMap: Map<Int, List<*>>,
                              isManualSync: Boolean, source: FlowsheetReadingExternalSource, listener: FlowsheetSyncCallback) {
        // Passes a null device ID, so no DeviceID parameter is sent.
        syncReadingsByKey(serverUrl, linkId, readingsMap, null, isManualSync, source, listener)
    }

    /**
     * Sets the counter to the number of keys before any request starts, so an early completion
     * cannot reach zero while later requests are still being posted. Keys whose batch is null or
     * empty post nothing and are counted down at once.
     */
    fun syncReadingsByKey(serverUrl: String, linkId: String, readingsMap: Map<Int, List<*>>, deviceId: String?,
                          isManualSync: Boolean, source: FlowsheetReadingExternalSource, listener: FlowsheetSyncCallback) {
        // Each sync has its own results and counter, so syncs running at once don't mix.
        val syncResultsByKey: MutableMap<Int, FlowsheetReadingsSyncResult> = Collections.synchronizedMap(HashMap())
        val pendingRequestCount = AtomicInteger(readingsMap.keys.size)

        for (flowsheetRecordId in readingsMap.keys) {
            val batch = readingsMap[flowsheetRecordId]
            if (!batch.isNullOrEmpty()) {
                postReadings(serverUrl, linkId, flowsheetRecordId, batch, deviceId, isManualSync, source, listener, syncResultsByKey, pendingRequestCount)
            } else {
                notifyIfAllDone(listener, syncResultsByKey, pendingRequestCount)
            }
        }
        if (readingsMap.isEmpty()) {
            notifyIfAllDone(listener, syncResultsByKey, pendingRequestCount)
        }
    }

    private fun postReadings(baseUrl: String, userKey: String, flowsheetRecordId: Int, readings: List<*>,
                             deviceId: String?, isManualSync: Boolean, source: FlowsheetReadingExternalSource, listener: FlowsheetSyncCallback,
                             syncResultsByKey: MutableMap<Int, FlowsheetReadingsSyncResult>, pendingRequestCount: AtomicInteger) {
        val webService = WebService<ExternalAccountResponse>(false)
        webService.apply {
            // The base URL is joined with no separator, so it must already end with one.
            url = "${baseUrl}_2014/Flowsheets/AddExternalReadings"
            userAgent = UserAgentProvider.getInstance().getUserAgentString()
            addParameter("ExternalLinkID", userKey)
            addParameter("Readings", readings)
            addParameter("DevicePlatform", source.getString())
            addParameter("IsManualSync", isManualSync)
            // DeviceID is sent only when a device ID was given, while the X-Epic-DeviceID header
            // always carries this device's own ID.
            if (deviceId != null) {
                addParameter("DeviceID", deviceId)
            }
            userAgent = UserAgentProvider.getInstance().getUserAgentString()
            requestProcessor = WebProcessorProvider.getRequestProcessor(RequestFormat.JSON)
            responseProcessor = WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalAccountResponse::class.java)
            // The double-bang assertion throws if no application component is registered, so this
            // needs the application component API to be available before a sync starts.
            addHeader("X-Epic-Locale", ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)!!.commandLocale.commandCode)
            addHeader("X-Epic-DeviceID", DeviceAuthManager.getOrCreateDeviceId())
        }.setCompleteListener { response -> handlePostReadingsResponse(flowsheetRecordId, listener, response, syncResultsByKey, pendingRequestCount)
        }.setErrorListener { ex -> handlePostReadingsError(flowsheetRecordId, listener, ex, syncResultsByKey, pendingRequestCount)
        }.run()
    }

    private fun handlePostReadingsResponse(flowsheetRecordId: Int, listener: FlowsheetSyncCallback, response: ExternalAccountResponse?,
                                           syncResultsByKey: MutableMap<Int, FlowsheetReadingsSyncResult>, pendingRequestCount: AtomicInteger) {
        // A null response or a blank status counts as FAILURE. Both branches record a result
        // before decrementing, so every finished request leaves one entry under its key.
        if (response != null && !StringUtils.isNullOrWhiteSpace(response.status)) {
            val result = FlowsheetReadingsSyncResult.toSyncResult(response.status)
            syncResultsByKey[flowsheetRecordId] = result
            notifyIfAllDone(listener, syncResultsByKey, pendingRequestCount)
        } else {
            syncResultsByKey[flowsheetRecordId] = FlowsheetReadingsSyncResult.FAILURE
            notifyIfAllDone(listener, syncResultsByKey, pendingRequestCount)
        }
    }

    private fun handlePostReadingsError(flowsheetRecordId: Int, listener: FlowsheetSyncCallback, e: WebServiceFailedException?,
                                        syncResultsByKey: MutableMap<Int, FlowsheetReadingsSyncResult>, pendingRequestCount: AtomicInteger) {
        // A null exception, or a type not listed here, is recorded as FAILURE.
        var result = when (e?.type) {
            WebServiceExceptionType.WebClientConnectionError -> FlowsheetReadingsSyncResult.NETWORK_ERROR
            WebServiceExceptionType.WebServerError -> FlowsheetReadingsSyncResult.SERVER_ERROR
            WebServiceExceptionType.WebUnknownError -> FlowsheetReadingsSyncResult.UNKNOWN_ERROR
            WebServiceExceptionType.NoNetworkConnectionError -> FlowsheetReadingsSyncResult.NO_NETWORK
            else -> FlowsheetReadingsSyncResult.FAILURE
        }

        // A socket timeout overrides whatever the exception type mapped to, so a timed-out
        // connection error is reported as TIMEOUT, not NETWORK_ERROR.
        if (e?.sourceException is SocketTimeoutException) {
            result = FlowsheetReadingsSyncResult.TIMEOUT
        }

        syncResultsByKey[flowsheetRecordId] = result
        notifyIfAllDone(listener, syncResultsByKey, pendingRequestCount)
    }

    private fun notifyIfAllDone(listener: FlowsheetSyncCallback, syncResultsByKey: MutableMap<Int, FlowsheetReadingsSyncResult>,
                                pendingRequestCount: AtomicInteger) {
        // Fires once the sync's counter reaches zero. The listener is given the sync's map itself,
        // which is cleared as soon as onSyncComplete returns, so the listener must read or copy the
        // results during the call.
        if (pendingRequestCount.decrementAndGet() <= 0) {
            listener.onSyncComplete(syncResultsByKey)
            syncResultsByKey.clear()
        }
    }

    /**
     * Combines multiple flowsheet reading sync results into a single aggregated result for UI reporting.
     *
     * Returns the first connectivity or server error found (TIMEOUT, DISCONNECTED, BAD_VERSION,
     * NO_NETWORK, NETWORK_ERROR, SERVER_ERROR). Otherwise reports INVALID_DATA if present without
     * failures, PARTIAL_SUCCESS if both success and failure occurred, SUCCESS if there were successes,
     * and FAILURE in all other cases.
     *
     * @param syncResults The collection of sync results from individual reading batches to aggregate
     * @return A single aggregated FlowsheetReadingsSyncResult representing the overall outcome
     */
    fun combineSyncResults(syncResults: Collection<FlowsheetReadingsSyncResult>): FlowsheetReadingsSyncResult {
        var hasFailure = false
        var hasSuccess = false
        var hasInvalidData = false
        for (result in syncResults) {
            when (result) {
                SUCCESS -> hasSuccess = true
                PARTIAL_SUCCESS -> {
                    hasSuccess = true
                    hasFailure = true
                }
                FAILURE, UNKNOWN_ERROR -> hasFailure = true
                INVALID_DATA -> hasInvalidData = true
                // These results short-circuit the loop: the first one met is returned even if
                // earlier entries were successes, so the order of syncResults decides which one is
                // reported.
                TIMEOUT, DISCONNECTED, BAD_VERSION, NO_NETWORK, NETWORK_ERROR, SERVER_ERROR -> return result
            }
        }
        // INVALID_DATA outranks SUCCESS but not a failure. [SUCCESS, INVALID_DATA] gives
        // INVALID_DATA, [SUCCESS, FAILURE, INVALID_DATA] gives PARTIAL_SUCCESS, and [INVALID_DATA,
        // FAILURE] gives FAILURE.
        if (hasInvalidData && !hasFailure) return INVALID_DATA
        if (hasSuccess && hasFailure) return PARTIAL_SUCCESS
        if (hasSuccess) return SUCCESS
        // An empty collection also ends here and counts as FAILURE.
        return FAILURE
    }
}
