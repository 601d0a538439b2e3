/*
 * Shows a building's ads in a two-column grid inside a dialog and returns the ones the user picks
 * to the target fragment. Mode and building id arrive as arguments from newInstance and are kept
 * across recreation. initView builds the toolbar and an empty adapter, then starts loader 2 on the
 * activity's LoaderManager. The loader reads the ads from the database and marks those already on
 * the target's adaptive display. onLoadFinished hands the list to the adapter, and onDone checks
 * the selection count and sends the selected ads back through the target's onActivityResult. The
 * target must be set with setTargetFragment, and it must implement OnAdaptiveDisplayGetter for ads
 * to be preselected.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.adapters.ActiveDisplayAdsAdapter;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CAd;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdaptiveDisplaySelectAdsFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<List<CAd>> {

    /**
     * These keys are used in three places: the arguments bundle, the saved state and the loader's
     * args.
     */
    private static final String EXTRA_MODE = "com.melvolor.sdk.EXTRA_mode";
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_buildingId";
    private static final String EXTRA_ADAPTIVE_DISPLAY_ID = "com.melvolor.sdk.EXTRA_ADAPTIVE_DISPLAY_ID";

    /**
     * onDone stores the list of selected ads under this key, as a Serializable, in the result
     * Intent's extras.
     */
    public static final String EXTRA_SELECTED_ADS = "com.melvolor.sdk.EXTRA_selectedAds";

    // Formation modes:
    // Multi choise mode - choose at least 3 and more advertisements
    public static final int MODE_MULTICHOISE = 0;
    // Single choise mode - choose only one advertisement
    public static final int MODE_SINGLECHOISE = 1;

    /**
     * Set in initView, so getToolbar returns null until the dialog's views exist.
     */
    private Toolbar toolbar;

    /**
     * Held from onAttach to onDetach; it is the loader's context and owns the LoaderManager that
     * holds loader 2.
     */
    private FragmentActivity activity;
    /**
     * Created in initView with an empty list; it keeps the selection that onDone reads through
     * getSelectedItems.
     */
    private ActiveDisplayAdsAdapter adapter;

    /**
     * onDone treats any value other than MODE_MULTICHOISE as single choice, while the loader
     * treats only MODE_SINGLECHOISE as single choice.
     */
    private int mode;
    private long buildingId;

    /**
     * Implemented by the target fragment to supply the display whose current ads are preselected;
     * loadInBackground checks for it with instanceof.
     */
    public interface OnAdaptiveDisplayGetter {
        CAdaptiveDisplay getAdaptiveDisplay();
    }

    /**
     * onCreate reads these arguments back, so they must be set before the fragment is added.
     */
    public static AdaptiveDisplaySelectAdsFragment newInstance(int mode, long buildingId) {
        AdaptiveDisplaySelectAdsFragment fragment = new AdaptiveDisplaySelectAdsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MODE, mode);
        bundle.putLong(EXTRA_BUILDING_ID, buildingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First, 'restore' state
        if (savedInstanceState != null) {
            // A missing key reads as 0, so mode falls back to MODE_MULTICHOISE and buildingId to
            // 0.
            this.mode = savedInstanceState.getInt(EXTRA_MODE);
            this.buildingId = savedInstanceState.getLong(EXTRA_BUILDING_ID);
        }
        // Then, 'override' data from fragment's arguments
        if (getArguments() != null) {
            // Arguments survive recreation, so whenever they exist they replace the restored
            // values.
            this.mode = getArguments().getInt(EXTRA_MODE);
            this.buildingId = getArguments().getLong(EXTRA_BUILDING_ID);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so onCreate can restore mode and building even when there are no arguments.
        outState.putInt(EXTRA_MODE, mode);
        outState.putLong(EXTRA_BUILDING_ID, buildingId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_fragment_adaptive_display_ads;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected String getScreenName() {
        return "Add / Edit Adaptive Display Ads Screen";
    }

    @Override
    protected void initView(@NonNull Dialog dialog) {
        // Toolbar ============================================================
        toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation dismisses without calling onActivityResult, so the target
                // receives nothing.
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // onDone returns true on every path, so the Done click counts as handled even when
                // the selection is rejected.
                if (item.getItemId() == R.id.action_done)
                    return onDone();
                return false;
            }
        });

        // RecyclerView =======================================================
        RecyclerView rvAds = dialog.findViewById(R.id.rvAds);
        rvAds.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The mode is passed on to the adapter, and the list starts empty until onLoadFinished
        // fills it.
        adapter = new ActiveDisplayAdsAdapter(activity, new ArrayList<CAd>(), mode, null);
        rvAds.setAdapter(adapter);

        // The loader reads building and mode from this bundle, not from the fields, so they are
        // copied at the time the loader starts.
        Bundle args = new Bundle();
        args.putLong(EXTRA_BUILDING_ID, buildingId);
        args.putInt(EXTRA_MODE, mode);
        // Loader id 2 lives on the activity's LoaderManager and is destroyed with this dialog's view.
        // initLoader on an existing id would keep the old loader and its old args; restartLoader
        // makes onCreateLoader run again with the current building and mode.
        if (activity.getSupportLoaderManager().getLoader(2) == null)
            activity.getSupportLoaderManager().initLoader(2, args, this);
        else
            activity.getSupportLoaderManager().restartLoader(2, args, this);
    }

    @Override
    public void onDestroyView() {
        // Loader 2 is removed here, before super, so a later initView finds no loader and calls
        // initLoader again.
        activity.getSupportLoaderManager().destroyLoader(2);
        super.onDestroyView();
    }

    private void initAdapter(List<CAd> adsList) {
        // A null list from a failed load leaves the adapter as it is; notifyDataSetChanged is
        // skipped when the list is empty.
        if (adsList != null) {
            adapter.addAll(adsList);
            if (!adsList.isEmpty())
                adapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public Loader<List<CAd>> onCreateLoader(int id, @Nullable final Bundle args) {
        // getTargetFragment inside this anonymous loader resolves to the enclosing dialog
        // fragment's method.
        return new BaseAsyncTaskLoader<List<CAd>>(activity) {
            @Override
            public List<CAd> loadInBackground() {
                try {
                    // args is nullable here; if it were null, the exception would reach the catch
                    // below and the load would return null.
                    long buildingId = args.getLong(EXTRA_BUILDING_ID);
                    int mode = args.getInt(EXTRA_MODE);

                    MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
                    List<CAd> adsList = db.adDao().loadByBuilding(buildingId);

                    CAdaptiveDisplay adaptiveDisplay = null;
                    // Without a target that implements the getter, adaptiveDisplay stays null and
                    // every ad comes back unselected.
                    if (getTargetFragment() != null && getTargetFragment() instanceof OnAdaptiveDisplayGetter) {
                        OnAdaptiveDisplayGetter getter = (OnAdaptiveDisplayGetter) getTargetFragment();
                        adaptiveDisplay = getter.getAdaptiveDisplay();
                    }

                    if (adaptiveDisplay != null) {
                        adaptiveDisplay.loadItemsForce();

                        // isSelected is shared across the whole outer loop. In single-choice mode
                        // only the first matching ad, in adsList order, gets marked. Example: ads
                        // [A, B, C] with B and C on the display give only B in single mode, and B
                        // and C in multi mode.
                        boolean isSelected = false;
                        for (CAd ad : adsList) {
                            // Each ad is cleared first, so only the matches found below end up
                            // selected.
                            ad.setIsSelected(false);
                            for (CAd adv : adaptiveDisplay.getAdvertisements()) {
                                if (ad.getServerId() == adv.getServerId()) {
                                    if (mode == MODE_SINGLECHOISE) {
                                        if (!isSelected) {
                                            isSelected = true;
                                            ad.setIsSelected(true);
                                        }
                                        // The break stops scanning the display's list once this ad
                                        // has matched.
                                        break;
                                    } else {
                                        ad.setIsSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        for (CAd ad : adsList) {
                            ad.setIsSelected(false);
                        }
                    }
                    return adsList;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<CAd>> loader, List<CAd> data) {
        initAdapter(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<CAd>> loader) {

    }

    private boolean onDone() {
        // Multi choice needs at least 3 selected ads: with 2 selected, a toast is posted and the
        // dialog stays open. Single choice needs at least 1.
        if (mode == MODE_MULTICHOISE) {
            if (adapter.getSelectedItems().size() < 3) {
                CApplication.BUS.post(new ToastEvent("Please select more then 2 advertisements.", Toast.LENGTH_SHORT));
                return true;
            }
        } else {
            if (adapter.getSelectedItems().size() == 0) {
                CApplication.BUS.post(new ToastEvent("Please select one advertisements.", Toast.LENGTH_SHORT));
                return true;
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        List<CAd> result = adapter.getSelectedItems();
        // The cast succeeds only if the list returned by getSelectedItems is Serializable;
        // otherwise it throws ClassCastException.
        bundle.putSerializable(EXTRA_SELECTED_ADS, (Serializable) result);
        intent.putExtras(bundle);
        final Fragment target = getTargetFragment();
        // The result goes straight to the target with its request code. With no target, the dialog
        // closes without sending anything.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismiss();
        return true;
    }
}
