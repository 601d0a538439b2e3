package com.brivitra.patientengagement.core.images

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * An image data source for a person photo.
 *
 *
 * The image URL is a cache key built from the current user's identifier
 * (when available) and the associated person's identifier.
 * If no blob resource ticket is set the [localBitmap] can be used instead.
 */
class PersonPhotoDataSource : ICacheableImageDataSource {

    private val imageUrl: String
    val blobResourceTicket: String?
    val localBitmap: Bitmap?

    constructor(person: IPEPerson, blobResourceTicket: String? = null, localBitmap: Bitmap? = null, ) {
        this.localBitmap = localBitmap
        this.blobResourceTicket = blobResourceTicket
        // The user id is read once, so the key does not change if the user changes later. For user
        // "u1" and person "p2" the key is "user:u1|person:p2". With no user or a blank id it is
        // "person:p2".
        val userId = applicationApi?.currentUserContext?.user?.identifier
        imageUrl = if (userId.isNullOrBlank()){
            "person:${person.identifier}"
        } else "user:${userId}|person:${person.identifier}"
    }

    /**
     * @return The cache key for this person's photo.
     */
    override fun getImageURL(): String? {
        return imageUrl
    }

    /**
     * Gets whether this data source has image on blob server.
     *
     * @return True if a blob resource ticket is set,
     *  otherwise returns false.
     */
    fun hasImageOnBlob(): Boolean {
        // A ticket made only of whitespace counts as absent.
        return !StringUtils.isNullOrWhiteSpace(blobResourceTicket)
    }
}
