/*
 * Shows ads in a RecyclerView list, each row with a name, an image and a check box or radio
 * button, and tracks which ads the user picked. The selection lives in two places that must stay
 * in step: the isSelected flag on each CAd and the selectedAds list. The constructor, add and
 * addAll seed them, row clicks in CardHolder change them, and getSelectedItems hands out a copy of
 * the list. In mode 1 the code selects the first ad when none is selected.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.models.CAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// mode 0: several ads can be chosen (check boxes), mode 1: exactly one ad is chosen (radio buttons)
public class ActiveDisplayAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAdsClickListener {
        void onClick(View view, int pos);
    }

    private final List<CAd> ads = new ArrayList<>();
    /**
     * Holds those CAd objects from ads whose flag is set; addAll replaces this list rather than
     * clearing it.
     */
    private List<CAd> selectedAds = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnAdsClickListener onAdsClickListener;
    /**
     * Set only in the constructor and passed on to each CardHolder, so every row uses the same
     * selection style.
     */
    private int mode;

    public ActiveDisplayAdsAdapter(Context context, List<CAd> ads, int mode, OnAdsClickListener listener) {
        this.ads.addAll(ads);
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        onAdsClickListener = listener;


        // In mode 1 a non-empty list starts with its first ad selected, so a radio choice exists
        // before any click.
        if(mode == 1){
            if(ads.size() > 0) {
                ads.get(0).setIsSelected(true);
                selectedAds.add(ads.get(0));
            }
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_ad_ads, parent, false);
        return new CardHolder(view, mode, onAdsClickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CardHolder h = (CardHolder) holder;
        CAd ad = ads.get(position);
        h.tvName.setText(ad.getName());
        // The stored image path goes through NetworkModule's generateImageUrl to become the URL
        // loaded into the row's image view.
        ImageLoader.getInstance().displayImage(NetworkModule.get().generateImageUrl(ad.getImageUrl()), h.aivImage);
        // Both controls get the ad's state even though CardHolder shows only one of them, so a
        // recycled row reflects the flag of the ad now bound to it.
        h.cbChecked.setChecked(ad.isSelected());
        h.rbChecked.setChecked(ad.isSelected());

    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public void clear() {
        ads.clear();
    }

    private CAd getItem(int position) {
        return ads.get(position);
    }

    public void add(CAd item) {
        ads.add(item);
        // In mode 1 the first item added while nothing is selected becomes the selected one; later
        // items stay unselected.
        if(mode == 1 && selectedAds.size() == 0){
            item.setIsSelected(true);
            selectedAds.add(item);
        }
    }

    public void addAll(List<CAd> items) {
        ads.addAll(items);
        // The selection is rebuilt from the flags of every ad, old and new, so items that arrive
        // already selected are counted.
        selectedAds = new ArrayList<>();
        for(CAd cAd: ads){
            if(cAd.isSelected()){
                selectedAds.add(cAd);
            }
        }

        // If nothing came in selected, mode 1 falls back to the first ad; for example, adding
        // three unselected ads to an empty adapter leaves ads[0] chosen.
        if(mode == 1 && selectedAds.size() == 0 && ads.size() > 0){
            ads.get(0).setIsSelected(true);
            selectedAds.add(ads.get(0));
        }
    }

    public void update(CAd ad, int position) {
        // Copies the given ad's data into the object already at that position through copyFrom, so
        // any reference to that instance in selectedAds still points at the updated item.
        ads.get(position).copyFrom(ad);
    }

    public List<CAd> getSelectedItems(){
        // Returns a copy, so callers cannot change the adapter's selection through it.
        return new ArrayList<>(selectedAds);
    }

    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private ImageView aivImage;
        private CheckBox cbChecked;
        private RadioButton rbChecked;

        private int mode;
        private OnAdsClickListener onAdsClickListener;

        CardHolder(View itemView, int mode, OnAdsClickListener listener) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            aivImage = itemView.findViewById(R.id.aivImage);
            rbChecked = itemView.findViewById(R.id.rbChecked);
            cbChecked = itemView.findViewById(R.id.cbChecked);

            // Only the control for the current mode is visible; INVISIBLE still keeps its space in
            // the row layout.
            if(mode == 0){
                rbChecked.setVisibility(View.INVISIBLE);
                cbChecked.setVisibility(View.VISIBLE);
            }
            else{
                rbChecked.setVisibility(View.VISIBLE);
                cbChecked.setVisibility(View.INVISIBLE);
            }

            this.mode = mode;

            onAdsClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Mode 0 toggles the clicked ad in and out of the selection and updates its own check
            // box.
            if(mode == 0) {
                CAd ad = ActiveDisplayAdsAdapter.this.getItem(getAdapterPosition());
                if(ad.isSelected()){
                    ad.setIsSelected(false);
                    selectedAds.remove(ad);
                }
                else{
                    ad.setIsSelected(true);
                    selectedAds.add(ad);
                }
                cbChecked.setChecked(ad.isSelected());
            }
            else{
                // Mode 1: clicking an unselected ad clears the previous ad's flag, redraws that
                // row with notifyItemChanged at its index in ads, and makes the clicked ad the
                // only entry. Clicking the selected ad changes nothing, so a click cannot empty
                // the choice.
                CAd ad = ActiveDisplayAdsAdapter.this.getItem(getAdapterPosition());
                if(!ad.isSelected()){
                    ad.setIsSelected(true);
                    if(selectedAds.size() > 0){
                        selectedAds.get(0).setIsSelected(false);
                        int index = ads.indexOf(selectedAds.get(0));
                        selectedAds.clear();
                        notifyItemChanged(index);
                    }
                    selectedAds.add(ad);
                }
                rbChecked.setChecked(ad.isSelected());
            }

            // The listener is called after the selection has changed and receives the row's
            // current adapter position.
            if(onAdsClickListener != null){
                onAdsClickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
