/*
 * Downloads the image at the holder's orgLogoURL on the IO dispatcher, decodes it, and stores it
 * in orgLogo as an ImageBitmap; failures are only logged.
 */
package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** Fetches the org logo bitmap from the configured URL on IO dispatch. */
internal class LogoLoader(private val stateHolder: OrgTermsConditionsView) {
    suspend fun load() {
        try {
            if (stateHolder.orgLogoURL.value == null) return
            var bitmap: Bitmap? = null
            // The blocking connect and read run off the caller's thread, and bitmap carries the
            // result out.
            withContext(Dispatchers.IO) {
                val connection = URL(stateHolder.orgLogoURL.value).openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    val input = connection.inputStream
                    // decodeStream yields null for data it cannot decode, and use closes the
                    // stream either way.
                    bitmap = input.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // Runs even when connecting or reading throws, so the connection is released.
                    connection.disconnect()
                }
            }
            // A null decode keeps the previous logo instead of clearing it.
            if (bitmap != null) {
                stateHolder.orgLogo.value = bitmap?.asImageBitmap()
            }
        } catch (e: Exception) {
            Log.e("Org Terms and Conditions", "Could not find org logo.")
            Log.e("Org Terms and Conditions", "URL received was: ${stateHolder.orgLogoURL.value}")
            Log.e("Org Terms and Conditions", "Exception message was: ${e.message}")
        }
    }
}
