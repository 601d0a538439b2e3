/*
 * Debug tool tip that shows the public key stored in the Android keystore under a fixed alias. It
 * also offers a button that deletes that key. `getToolView` creates the view once and reuses it.
 * Once its layout is set up, the view polls the keystore every 15 ms on the main looper until
 * `onDestroy` removes the callback. Outside internal builds, the text only reads "Not available".
 */
package com.brivitra.patientengagement.core.utilities.tooltips

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.security.KeyFactory
import java.security.KeyStore
import java.security.spec.X509EncodedKeySpec

class KeypairToolTip : ToolTipManager.ToolTip {
    companion object {
        /**
         * The alias for the dynamic key created for server encryption/decryption.
         */
        const val KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS = "MyChart_ServerEncryptedKey"

        /**
         * The type of keystore used on this device for secure key storage.
         */
        private const val KEYSTORE_TYPE = "AndroidKeyStore"
    }

    private var toolTipView: ToolTipManager.ToolTipView? = null

    override fun getToolView(context: Context): ToolTipManager.ToolTipView {
        if (this.toolTipView == null) {
            toolTipView = KeypairToolTipView(context)
        }

        // The view is created on the first call and the same instance is returned on every later
        // call.
        return this.toolTipView!!
    }

    class KeypairToolTipView (context: Context) : ToolTipManager.ToolTipView(context) {
        companion object {
            private const val PING_RATE = 15 // milliseconds
        }

        private var _debugText: TextView? = null
        private var _clearKeystoreButton: TextView? = null

        private var _handler: Handler? = null
        /**
         * Re-posts itself after each update, so polling continues until `onDestroy` removes it.
         */
        private val _runnable: Runnable = object : Runnable {
            override fun run() {
                updateStatus()

                _handler?.postDelayed(this, PING_RATE.toLong())
            }
        }

        init {
            setLayout(R.layout.wp_tool_tip_keypair)
        }

        override fun onSetUpLayout() {
            // subclass overrides this method to set up the tool tip views.
            _debugText = findViewById(R.id.wp_debug_string)
            updateStatus()
            _handler = Handler(Looper.getMainLooper())
            _handler!!.postDelayed(_runnable, PING_RATE.toLong())

            _clearKeystoreButton = findViewById(R.id.wp_debug_clear_button)
            _clearKeystoreButton?.setOnClickListener {
                try {
                    val keyStore = KeyStore.getInstance(KEYSTORE_TYPE)
                    // The Android keystore has to be loaded, with a null parameter, before its
                    // entries can be read or deleted.
                    keyStore.load(null)
                    // After deletion, the next poll finds no certificate and shows an "Error:"
                    // text instead of a key.
                    keyStore.deleteEntry(KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS)
                    Toast.makeText(context, "Keypair cleared", Toast.LENGTH_SHORT).show() //No i18n
                }
                catch (ex: java.lang.Exception) {
                    // A failure is only printed, so no toast appears.
                    ex.printStackTrace()
                }
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            if (_handler != null && _handler != null) {
                _handler!!.removeCallbacks(_runnable)
            }
        }

        private fun updateStatus() {
            val componentAPI = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // If the component API is missing, this check passes and the key is still shown.
            if(componentAPI != null && !componentAPI.isInternalBuild) {
                _debugText?.text =  "Not available" //No i18n
                return
            }

            try {
                val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_TYPE)
                keyStore.load(null)

                val cert = keyStore.getCertificate(KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS)
                // Decodes the certificate's encoded public key as RSA and shows its text form. A
                // missing entry or a non-RSA key throws, and the catch below handles it.
                val pubKey = KeyFactory.getInstance("RSA")
                    .generatePublic(X509EncodedKeySpec(cert.publicKey.encoded)).toString()

                _debugText?.text = pubKey
            }
            catch (ex: java.lang.Exception) {
                _debugText?.text = "Error: ${ex.message}"
            }
        }
    }
}
