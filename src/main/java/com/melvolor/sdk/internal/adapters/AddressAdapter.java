/*
 * Lists CAddress items as rows that show a title and, when present, an address. It relies on the
 * item list and null checks in BaseAlertDialogAdapter.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CAddress;

import java.util.List;

public class AddressAdapter extends BaseAlertDialogAdapter<AddressAdapter.Holder, CAddress> {

    public AddressAdapter(Context context) {
        super(context);
    }

    /**
     * The given list is stored as is, not copied, so clear and addAll also change the caller's
     * list.
     */
    public AddressAdapter(Context context, List<CAddress> items) {
        super(context, items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the generic label row layout; the Holder hides the parts that addresses do not
        // use.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_label, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(items.get(position));
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView title, address;

        private Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            address = itemView.findViewById(R.id.address);

            // The label layout also has business name, country and schedule views, which this
            // holder never fills.
            itemView.findViewById(R.id.business_name).setVisibility(View.GONE);
            itemView.findViewById(R.id.country).setVisibility(View.GONE);
            itemView.findViewById(R.id.schedule).setVisibility(View.GONE);
        }

        public void bind(final CAddress item) {

            title.setText(item.getTitle());
            address.setText(item.getAddress());
            // An empty or null address hides the line so the title stands alone; the else branch
            // shows it again on a recycled row.
            if(TextUtils.isEmpty(item.getAddress())){
                address.setVisibility(View.GONE);
            }
            else{
                address.setVisibility(View.VISIBLE);
            }
        }
    }
    public void clear(){
        if(items != null){
            // The size is taken before clearing so the removal notice covers every former row; for
            // example, 5 items report 5 rows removed starting at 0.
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public void addAll(List<CAddress> items){
        // Appends to the existing list; if the list passed to the constructor was null, nothing is
        // added.
        if(this.items != null){
            this.items.addAll(items);
        }
    }
}
