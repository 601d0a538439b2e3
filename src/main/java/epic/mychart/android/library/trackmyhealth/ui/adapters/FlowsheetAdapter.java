/*
 * Shows a mixed list of section headers and flowsheets as plain text rows in a RecyclerView,
 * choosing the view type by whether an item is a header. Headers come out bold and do nothing when
 * tapped; a flowsheet row, when tapped, looks up a selection listener through its view's context
 * and asks it to show that flowsheet. The adapter keeps the list it is given, so the caller owns
 * any later changes to it.
 */
package epic.mychart.android.library.trackmyhealth.ui.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetListFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetSectionHeader;

import java.util.List;

/**
 * The flowsheet list: section headers and flowsheets, in the given order. Tapping a flowsheet
 * shows it through the screen's {@link FlowsheetListFragment.FlowsheetSelectionListener}.
 */
public class FlowsheetAdapter extends RecyclerView.Adapter<FlowsheetAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FLOWSHEET = 1;

    /**
     * Holds only FlowsheetSectionHeader and Flowsheet objects; anything else reaches the Flowsheet
     * cast in onBindViewHolder and throws.
     */
    private final List items;

    public FlowsheetAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a header counts as a flowsheet.
        return items.get(position) instanceof FlowsheetSectionHeader ? TYPE_HEADER : TYPE_FLOWSHEET;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.wp_flowsheet_list_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView reuses holders only within one view type, so a bold header view is never
        // rebound to a flowsheet.
        if (viewType == TYPE_HEADER) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof FlowsheetSectionHeader) {
            holder.text.setText(((FlowsheetSectionHeader) item).getTitle());
            // Headers get no click handler, so tapping them does nothing.
            holder.text.setOnClickListener(null);
        } else {
            Flowsheet flowsheet = (Flowsheet) item;
            holder.text.setText(flowsheet.getDisplayName());
            holder.text.setOnClickListener(v -> {
                // The listener is looked up at tap time, so the adapter keeps no reference to the
                // screen.
                FlowsheetListFragment.FlowsheetSelectionListener listener = selectionListener(v.getContext());
                if (listener != null) {
                    listener.showFlowsheet(flowsheet, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static FlowsheetListFragment.FlowsheetSelectionListener selectionListener(Context context) {
        // Unwraps base contexts until one implements the listener, such as the activity inside a
        // themed wrapper; if none does, null is returned and the tap is ignored.
        while (context instanceof ContextWrapper && !(context instanceof FlowsheetListFragment.FlowsheetSelectionListener)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof FlowsheetListFragment.FlowsheetSelectionListener ? (FlowsheetListFragment.FlowsheetSelectionListener) context : null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
