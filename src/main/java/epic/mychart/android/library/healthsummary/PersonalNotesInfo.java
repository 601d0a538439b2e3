/*
 * Carries the patient's note between the app and the personal-notes web service; Gson maps
 * NoteType and NoteText to the kind and the text.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's own note of one kind, as written.
 */
public class PersonalNotesInfo {
    @SerializedName("NoteType")
    private PersonalNoteType noteType;
    @SerializedName("NoteText")
    private String noteText;

    public PersonalNotesInfo(PersonalNoteType noteType, String noteText) {
        this.noteType = noteType;
        this.noteText = noteText;
    }

    public PersonalNoteType getNoteType() {
        return noteType;
    }

    public String getNoteText() {
        return noteText;
    }
}
