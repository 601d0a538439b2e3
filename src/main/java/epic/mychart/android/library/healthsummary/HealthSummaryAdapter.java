/*
 * Base adapter for health summary lists. Each subclass says how one entry becomes row text, an
 * icon and a tap action, and this class binds those to a shared row layout. The click handler is
 * made once from the type string and passed to onItemClicked on every tap; the patient context is
 * read from the session when a tap happens.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartSession;

import java.util.List;

/**
 * One row per health summary entry: its text and its status icon; a tap opens the entry.
 */
public abstract class HealthSummaryAdapter<T> extends RecyclerView.Adapter<HealthSummaryAdapter.RowHolder> {
    protected final Context context;
    private final List<T> items;
    /**
     * One handler per adapter; it carries the type string that the detail page receives as its
     * "type" parameter.
     */
    private final HealthSummaryItemClickHandler itemClickHandler;

    @SuppressWarnings("unchecked")
    protected HealthSummaryAdapter(Context context, List items, String type) {
        this.context = context;
        // The caller's list is held by reference, with an unchecked cast. A null list gives no
        // rows (see getItemCount).
        this.items = items;
        this.itemClickHandler = new HealthSummaryItemClickHandler(type);
    }

    protected Context getContext() {
        return context;
    }

    protected PatientContext getPatientContext() {
        return MyChartSession.getCurrentPatientContext();
    }

    protected abstract String getDescription(T item);

    protected abstract String getFromOrganizationText(T item);

    protected abstract List getOrganizations(T item);

    protected abstract int getIconResource(T item);

    protected abstract boolean isFromOrganization(T item);

    protected abstract void onItemClicked(T item, HealthSummaryItemClickHandler itemClickHandler);

    protected abstract String getDisplayText(T item);

    protected abstract String getReactionsText(T item);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hsu_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final T item = items.get(position);
        holder.text.setText(getDisplayText(item));
        int icon = getIconResource(item);
        holder.icon.setImageResource(icon);
        // An icon resource of 0 (the Reconciled status) hides the image with GONE, so no empty
        // icon slot takes up space.
        holder.icon.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        // The listener is set again on every bind; otherwise a recycled holder would keep the
        // previous entry's item.
        holder.itemView.setOnClickListener(view -> onItemClicked(item, itemClickHandler));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView icon;

        RowHolder(View view) {
            super(view);
            text = view.findViewById(R.id.wp_hsu_list_item_text);
            icon = view.findViewById(R.id.wp_hsu_list_item_icon);
        }
    }
}
