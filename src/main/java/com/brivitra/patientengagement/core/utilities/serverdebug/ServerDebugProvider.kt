/*
 * Builds the debug headers sent with web service and web page requests. It holds one shared
 * instance, which starts with empty values and is replaced by `initialize`. All text is filtered
 * down to a fixed set of allowed characters when the instance is built. The device name is an
 * exception: it is kept as a function and filtered again each time a web service header is built.
 * While the identifier is empty, both header getters return null.
 */
package com.brivitra.patientengagement.core.utilities.serverdebug

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

class ServerDebugProvider private constructor(uniqueID: String, appName: String, platformName: String, deviceName: () -> String) {
    private val identifier: String
    private val app: String
    private val platform: String
    private var deviceName: () -> String

    /**
     * Calls the device function on every header build, so a changed device name shows up without
     * calling `initialize` again.
     */
    private fun getDevice(): String { return sanitizeForHeader(deviceName.invoke()) }

    companion object {
        private const val allowedHeaderChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ :;.,\\/\"'?!(){}[]@<>=-+*#\$&`~^%"
        /**
         * The empty identifier in this default instance makes both getters return null until
         * `initialize` runs.
         */
        private var sharedInstance: ServerDebugProvider = ServerDebugProvider("", "", "", { "" })
        @JvmStatic
        val shared: ServerDebugProvider
            get() {
                return sharedInstance
            }

        /**
         * Drops every character not in `allowedHeaderChars` rather than replacing it. For example,
         * "Café 7\n" becomes "Caf 7".
         */
        private fun sanitizeForHeader(header: String): String {
            val sb = StringBuilder()
            for (c in header) {
                if (allowedHeaderChars.contains(c)) {
                    sb.append(c)
                }
            }
            return sb.toString()
        }

        private fun apiDeviceName(): String { return ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.getDeviceName() ?: "" }

        @JvmStatic
        fun initialize(context: Context) {
            val componentAPI = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            val debugID = componentAPI?.getDeviceUId() ?: ""
            val appName = componentAPI?.getAppDisplayName(context) ?: ""
            // Passes a function reference, so the device name is looked up when a header is built,
            // not here.
            initialize(debugID, appName, "Android", ::apiDeviceName)
        }

        internal fun initialize(identifier: String, app: String, platform: String, device: () -> String) {
            // Callers that read `shared` from now on get this instance. References taken earlier
            // keep the old one.
            sharedInstance = ServerDebugProvider(identifier, app, platform, device)
        }
    }

    init {
        // Only the identifier is trimmed, after filtering, so input made only of spaces ends up
        // empty and turns off both headers.
        this.identifier = ServerDebugProvider.sanitizeForHeader(uniqueID).trim()
        this.app = ServerDebugProvider.sanitizeForHeader(appName)
        this.platform = ServerDebugProvider.sanitizeForHeader(platformName)
        this.deviceName = deviceName
    }

    fun getWebServiceHeader() : ServerDebugHeader? {
        if(identifier.isEmpty()) { return null }
        // For identifier "abc123" (6 characters), the value is
        // "abc123--------------||App|Android|Dev|abc123|".
        return if(identifier.length < 20) ServerDebugHeader("Epic-Debug-ID", "${identifier.padEnd(20, '-')}||$app|$platform|${getDevice()}|$identifier|") // Short IDs are padded to 20 characters and repeated at the end
                else ServerDebugHeader("Epic-Debug-ID", "$identifier||$app|$platform|${getDevice()}|") // IDs of 20 or more characters are sent as they are
    }

    fun getWebPageHeader() : ServerDebugHeader? {
        if(identifier.isEmpty()) { return null }
        return ServerDebugHeader("Epic-Debug-Device-ID", identifier)
    }
}
