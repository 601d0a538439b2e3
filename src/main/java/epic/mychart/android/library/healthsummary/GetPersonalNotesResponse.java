/*
 * Gson maps the JSON key "PersonalNotesInfo" of the get-notes answer onto the note this object
 * hands on.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of getPersonalNotes.
 */
public class GetPersonalNotesResponse {
    @SerializedName("PersonalNotesInfo")
    private PersonalNotesInfo personalNotesInfo;

    public PersonalNotesInfo getPersonalNotesInfo() {
        return personalNotesInfo;
    }
}
