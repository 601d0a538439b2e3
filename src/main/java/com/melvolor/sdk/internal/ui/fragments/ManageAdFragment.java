/*
 * Shows the ads of one floor in a two-column staggered grid and lets the user add, edit or delete
 * them. The floor id arrives in the arguments. onViewCreated reads the floor from the local
 * database, builds an empty adapter, then starts a loader that fetches the floor's ads over the
 * network and appends them. Adding and editing go through AdChangeDialogFragment, whose
 * onAdChanged callback updates the matching row or appends a new one. A delete calls the network
 * and drops the row only on success, and progress and errors are posted as events on the
 * application bus.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.activities.AdsActivity;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ManageAdFragment extends BaseRecyclerFragment implements AdsActivity.MenuListener, AdChangeDialogFragment.OnAdChangedListener, LoaderManager.LoaderCallbacks<List<CAd>> {
    /**
     * Passed to the dialog as its target request code; onActivityResult compares incoming results
     * against it.
     */
    private static final int ADD_AD_REQUEST_CODE = 34;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private AdAdapter adAdapter;
    private CFloor floor;
    private FragmentActivity activity;
    private AdChangeDialogFragment dialogFragment;

    /**
     * The id is stored under "server_id", which onViewCreated reads back. A null floorId fails
     * when putLong unboxes it.
     */
    public static ManageAdFragment getInstance(Long floorId) {
        ManageAdFragment fragment = new ManageAdFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("server_id", floorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so that the popup, the adapter and the loader can use the activity; it is null
        // again after onDetach.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The floor is read synchronously on the calling thread.
            floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(arguments.getLong("server_id"));
        }
        // Closes the hosting activity when there are no arguments or no floor row has that id, so
        // nothing below runs without a floor.
        if (floor == null) {
            activity.finish();
            return;
        }
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter starts empty; onLoadFinished fills it.
        recyclerView.setAdapter(adAdapter = new AdAdapter(activity, new ArrayList<CAd>(), new OnEditClickListener() {
            @Override
            public void onClick(final View view, final CAd ad, final int position) {
                PopupMenu popupMenu = new PopupMenu(activity, view, 80);
                popupMenu.inflate(R.menu.edit_ads_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_edit) {
                            showAdDialog(ad.getServerId());
                            return true;
                        }
                        if (itemId == R.id.action_delete) {
                            CApplication.BUS.post(ProgressDialogEvent.show());
                            // The row stays in place until the server confirms the delete.
                            NetworkModule.v1().ads().delete(ad, new Callback<Void>() {
                                @Override
                                public void success(Void response) {
                                    // The index is taken before removal so the right position can
                                    // be notified. It is -1 if the ad is no longer in the list,
                                    // and then no notify is sent.
                                    int i = adAdapter.indexOf(ad);
                                    adAdapter.remove(ad);
                                    if (i > -1)
                                        adAdapter.notifyItemRemoved(i);
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                }

                                @Override
                                public void failure(Throwable e) {
                                    e.printStackTrace();
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                    // On failure the row is kept and the error is shown as a
                                    // toast.
                                    CApplication.BUS.post(ToastEvent.from(e));
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        }));
        super.onViewCreated(view, savedInstanceState);
        // Loader id 1 on the activity's loader manager. initLoader reuses an existing loader with
        // that id instead of creating a new one.
        activity.getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adAdapter;
    }

    @Override
    public void add(CBuilding building) {
        // The building argument is ignored here. Passing 0 instead of an ad's server id opens the
        // dialog for a new ad.
        showAdDialog(0L);
    }

    private void showAdDialog(long adId) {
        // Dismisses any dialog that is already showing, so at most one is open at a time.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = AdChangeDialogFragment.instance(adId);
        dialogFragment.setTargetFragment(this, ADD_AD_REQUEST_CODE);
        // Shown beside this fragment: a target must be in the dialog's own fragment manager.
        dialogFragment.show(getParentFragmentManager(), "AddAd");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that are not an OK answer to ADD_AD_REQUEST_CODE are forwarded to the
        // dialog. Example: code 34 with RESULT_CANCELED is forwarded, while code 34 with RESULT_OK
        // is not.
        if (requestCode != ADD_AD_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            if (dialogFragment != null)
                dialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAdChanged(final CAd ad) {
        // The match relies on CAd equality. A found ad is updated in place at its index; any other
        // ad is appended at the end.
        int i = adAdapter.indexOf(ad);
        if (i > -1) {
            adAdapter.update(ad, i);
            adAdapter.notifyItemChanged(i);
        } else {
            adAdapter.add(ad);
            // After the append, the new ad sits at the last index, getItemCount() - 1.
            adAdapter.notifyItemInserted(adAdapter.getItemCount() - 1);
        }
    }

    @Override
    public Loader<List<CAd>> onCreateLoader(int id, Bundle params) {
        // loadInBackground runs off the main thread and reads the floor field set in
        // onViewCreated.
        return new BaseAsyncTaskLoader<List<CAd>>(activity) {
            @Override
            public List<CAd> loadInBackground() {
                try {
                    // Any failure yields null, which onLoadFinished ignores, so the list is left
                    // unchanged.
                    // A floor read from the database knows its building by id only.
                    return NetworkModule.v1().ads().get(floor.getBuilding() != null ? floor.getBuilding() : CBuilding.load(floor.getBuildingId()));
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<CAd>> loader, List<CAd> data) {
        if (data != null) {
            // Takes the count before appending so the notified range starts at the old end.
            // Example: with 3 rows and 4 loaded ads the call is notifyItemRangeInserted(3, 4).
            int c = adAdapter.getItemCount();
            for (CAd ad : data) {
                adAdapter.add(ad);
            }
            // An empty result appends nothing, so no change is notified.
            if (!data.isEmpty())
                adAdapter.notifyItemRangeInserted(c, data.size());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CAd>> loader) {

    }

    public interface OnEditClickListener {
        void onClick(View view, CAd ad, int position);
    }

    /**
     * Keeps its own list, copied from the one passed in, and all row changes go through its
     * methods.
     */
    private static class AdAdapter extends RecyclerView.Adapter<CardHolder> {
        private final List<CAd> ads = new ArrayList<>();
        private final OnEditClickListener onEditClickListener;
        private final LayoutInflater inflater;

        AdAdapter(Context context, List<CAd> ads, OnEditClickListener onEditClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.ads.addAll(ads);
            this.onEditClickListener = onEditClickListener;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_ad, parent, false);
            return new CardHolder(view);
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, int position) {
            // The ad is taken at the holder's layout position.
            final CAd ad = ads.get(holder.getLayoutPosition());
            holder.getName().setText(ad.getName());
            // The full image URL is built by NetworkModule from the ad's stored image URL and
            // loaded into the view by Universal Image Loader.
            ImageLoader.getInstance().displayImage(NetworkModule.get().generateImageUrl(ad.getImageUrl()), holder.getImage());
            // The listener is set again on every bind, so a recycled holder acts on the ad it now
            // shows. The position handed on is read at click time.
            holder.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClickListener.onClick(v, ad, holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        public void remove(CAd ad) {
            this.ads.remove(ad);
        }

        public int indexOf(CAd ad) {
            return this.ads.indexOf(ad);
        }

        public void add(CAd ad) {
            this.ads.add(ad);
        }

        /**
         * Copies the new values into the stored object instead of replacing it, so closures
         * holding that object, such as the edit listener, see the update.
         */
        public void update(CAd ad, int position) {
            CAd newAd = ads.get(position);
            newAd.copyFrom(ad);
        }
    }

    private static class CardHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView image;
        private View edit;

        CardHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.image = itemView.findViewById(R.id.image);
            this.edit = itemView.findViewById(R.id.edit);
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getName() {
            return name;
        }

        public View getEdit() {
            return edit;
        }

        public void setName(TextView name) {
            this.name = name;
        }
    }
}
