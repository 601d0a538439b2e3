package epic.mychart.android.library.personalize;

/**
 * Whether a person on the Personalize screen has a photo.
 */
public enum PersonalPhotoStatus {
    NO_PHOTO,
    PHOTO_SET
}
