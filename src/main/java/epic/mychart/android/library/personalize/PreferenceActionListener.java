package epic.mychart.android.library.personalize;

/**
 * Told what the user does on a person's entry of the Personalize screen.
 */
public interface PreferenceActionListener {
    /** The entry's name, colour or photo changed. */
    void onPreferencesChanged();

    /** The entry's photo was tapped. */
    void onPhotoClicked(PersonalPreferences personalPreferences);

    /** The entry's "Change shortcuts" button was tapped. */
    void onChangeShortcutsClicked(PersonalPreferences personalPreferences);
}
