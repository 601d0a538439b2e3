/*
 * Supplies a single title row for one section of a RecyclerView list; the title text is resolved
 * once from a string resource when the adapter is built.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * The header of one section of a health summary list; no row when the section is hidden.
 */
public class AllergyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String title;
    private final boolean hidden;

    public AllergyHeaderAdapter(Context context, int titleResId, boolean hidden) {
        this.title = context.getString(titleResId);
        this.hidden = hidden;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, since both this cast and the one in
        // onBindViewHolder assume it.
        TextView header = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hsu_section_header, parent, false);
        return new RecyclerView.ViewHolder(header) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(title);
    }

    @Override
    public int getItemCount() {
        // Zero items when hidden, so the header vanishes without removing the adapter; otherwise
        // there is exactly one row, at position 0.
        return hidden ? 0 : 1;
    }
}
