package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * The patient's own goals note as one row, or a line saying there is none; no row when hidden.
 */
public class PersonalNotesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String text;
    private final boolean hidden;

    public PersonalNotesItemAdapter(Context context, PersonalNotesInfo notesInfo, boolean hidden) {
        this.hidden = hidden;
        String note = notesInfo == null ? null : notesInfo.getNoteText();
        this.text = StringUtils.isNullOrWhiteSpace(note) ? context.getString(R.string.wp_patient_goals_empty) : note;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hsu_note_item, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return hidden ? 0 : 1;
    }
}
