package epic.mychart.android.library.personalize

import android.graphics.Bitmap
import android.util.Base64
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import java.io.ByteArrayOutputStream

/**
 * Saves the nicknames, colours and photos chosen on the Personalize screen at the portal, one
 * person after the other, and gives each saved person its new ones.
 */
object PreferenceSaver {
    /** Told once every person is saved, or when one could not be. */
    interface SaveCallback {
        fun onFailure()

        fun onSuccess()
    }

    private class SaveResponse {
        @SerializedName("Success")
        var success = false
    }

    fun savePreferences(preferences: List<PersonalPreferences>?, callback: SaveCallback) {
        saveNext(preferences.orEmpty(), 0, callback)
    }

    private fun saveNext(preferences: List<PersonalPreferences>, index: Int, callback: SaveCallback) {
        val item = preferences.getOrNull(index) ?: return callback.onSuccess()
        val service = AccountSettingsApi.service("_2019/personalize/savePersonalPreferences", SaveResponse::class.java)
        service.addParameter("AccountId", item.person.identifier)
        service.addParameter("Nickname", item.nicknameToSave)
        service.addParameter("ColorIndex", item.colorIndex)
        if (item.isPhotoChanged) {
            // An empty photo deletes the person's photo.
            service.addParameter("Photo", item.photo?.let { encode(it) } ?: "")
        }
        service.setCompleteListener { response ->
            if (response.success) {
                item.person.updateNickname(item.nicknameToSave)
                item.person.updateColorIndex(item.colorIndex)
                if (item.isPhotoChanged) {
                    item.person.updatePhoto(item.photo)
                }
                saveNext(preferences, index + 1, callback)
            } else {
                callback.onFailure()
            }
        }
        service.setErrorListener { callback.onFailure() }
        service.run()
    }

    private fun encode(photo: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
