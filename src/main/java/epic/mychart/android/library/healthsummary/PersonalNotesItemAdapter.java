/*
 * Shows the note text held in this adapter as one row, and a tap opens a dialog whose EditText is
 * prefilled with that text. Save sends a new PatientGoals note through HealthSummaryDataLoader. On
 * success the fragment and this adapter take the saved note and row 0 is redrawn; on failure a
 * server-error alert is shown.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;

/**
 * The patient's own goals note as one row, or a line saying there is none; no row when hidden.
 * Tapping the row edits the note: the edited note is saved at the server, then shown.
 */
public class PersonalNotesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not final: it changes after each successful save, so the row shows the latest saved text
     * without a reload.
     */
    private String note;
    private final boolean hidden;
    private final HealthIssuesFragment fragment;

    public PersonalNotesItemAdapter(Context context, PersonalNotesInfo notesInfo, boolean hidden, HealthIssuesFragment fragment) {
        this.hidden = hidden;
        this.fragment = fragment;
        this.note = notesInfo == null ? null : notesInfo.getNoteText();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hsu_note_item, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        // Null, empty or whitespace-only text shows the empty-goals message instead; for example,
        // "  " counts as no note.
        row.setText(StringUtils.isNullOrWhiteSpace(note) ? row.getContext().getString(R.string.wp_patient_goals_empty) : note);
        row.setOnClickListener(view -> edit(view.getContext()));
    }

    @Override
    public int getItemCount() {
        return hidden ? 0 : 1;
    }

    private void edit(Context context) {
        EditText field = new EditText(context);
        field.setText(note);
        // The edited note is always sent as PatientGoals, since the adapter keeps only the text.
        // Cancel has a null listener and just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.wp_patient_goals_header)
                .setView(field)
                .setPositiveButton(R.string.wp_generic_save, (dialog, which) -> save(context, new PersonalNotesInfo(PersonalNoteType.PatientGoals, field.getText().toString())))
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .show();
    }

    private void save(Context context, PersonalNotesInfo edited) {
        HealthSummaryDataLoader.savePersonalNotes(edited, new HealthSummaryDataLoader.PersonalNotesCallback() {
            @Override
            public void onLoaded(PersonalNotesInfo notesInfo) {
                // The fragment is updated first so its copy of the note matches.
                // notifyItemChanged(0) then rebinds the only row with the new text.
                fragment.setPersonalNotesInfo(notesInfo);
                note = notesInfo.getNoteText();
                notifyItemChanged(0);
            }

            @Override
            public void onError(WebServiceFailedException ex) {
                AlertDialogHelper.showAlert(context, R.string.wp_generic_servererror);
            }
        });
    }
}
