package epic.mychart.android.library.healthsummary;

/**
 * The kinds of the patient's own notes.
 */
public enum PersonalNoteType {
    PatientGoals
}
