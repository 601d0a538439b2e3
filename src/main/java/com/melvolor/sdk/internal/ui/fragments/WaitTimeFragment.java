/*
 * Shows how many located devices sit in each wait-time zone of one building. After the view is
 * created, an AsyncTask looks up the building again by its position and server id and fetches its
 * heatmarkers. For each Ruckus marker it counts the matching device locations and stores that
 * count as the marker's custom text. Results are sorted by floor and feed an ArrayAdapter, whose
 * rows turn the count into a colored circle or an image. Tapping a row either launches the
 * activity class passed in the arguments or posts a popup event on the bus and finishes the host
 * activity.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RDeviceLocation;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RLocationZone;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.utils.BitmapFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaitTimeFragment extends TrackableFragment {

    /**
     * Argument keys read in onCreate; the building must be a Serializable CBuilding and the
     * activity entry a Class.
     */
    public static final String EXTRA_BUILDING = "com.melvolor.sdk.EXTRA_BUILDING";
    public static final String EXTRA_MELVOLOR_ACTIVITY = "com.melvolor.sdk.EXTRA_ACTIVITY";
    /**
     * Set in onAttach and cleared in onDetach, so adapter creation and the click handler rely on
     * the fragment being attached.
     */
    private FragmentActivity activity;
    private ListView lvWaitTimeCategories;
    private WaitTimeZonesAdapter waitTimeAdapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Only the latest loader is kept; startLoadingWaitTime cancels a pending one before replacing
     * it.
     */
    private WaitTimeLoader waitTimeLoader;
    /**
     * Only its position and server id are used; the loader fetches a fresh copy that matches the
     * id.
     */
    private CBuilding selectedBuilding;
    /**
     * When null, item clicks take the bus path instead of launching an activity.
     */
    private Class<? extends Activity> melvolorActivity;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key leaves this null, and then onViewCreated starts no load.
            selectedBuilding = (CBuilding) arguments.getSerializable(EXTRA_BUILDING);
            try {
                // Because of erasure, only the Class type is checked at runtime, not the Activity
                // bound. A non-Class value is logged and leaves melvolorActivity null, which
                // selects the bus path on click.
                melvolorActivity = (Class<? extends Activity>) arguments.getSerializable(EXTRA_MELVOLOR_ACTIVITY);
            } catch (ClassCastException e) {
                Log.e("WaitTimeFragment", "Can't cast non-activity class to Activity");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wait_time, container, false);

        this.emptyView = (TextView) view.findViewById(R.id.empty_view);

        // Uses the activity stored in onAttach, which runs before onCreateView.
        waitTimeAdapter = new WaitTimeZonesAdapter(activity);
        lvWaitTimeCategories = (ListView) view.findViewById(R.id.lvWaitTimeCategories);
        lvWaitTimeCategories.setAdapter(waitTimeAdapter);
        lvWaitTimeCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final CHeatmarker heatmarker = (CHeatmarker) lvWaitTimeCategories.getItemAtPosition(position);
                if (heatmarker != null) {
                    if (melvolorActivity != null) {
                        // The extras carry the marker's building id, floor server id and
                        // coordinates, plus a fixed zoom and a POI flag, for the launched activity
                        // to read.
                        Intent intent = new Intent(activity, melvolorActivity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("com.melvolor.sdk.EXTRA_POI", true);
                        intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", heatmarker.getFloor().getBuildingId());
                        intent.putExtra("com.melvolor.sdk.EXTRA_FLOOR_ID", heatmarker.getFloor().getServerId());
                        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LAT", heatmarker.getPosition().latitude);
                        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LON", heatmarker.getPosition().longitude);
                        intent.putExtra("com.melvolor.sdk.EXTRA_ZOOM", 20.0f);
                        activity.startActivity(intent);
                    } else {
                        // Subscribers on the bus receive the tapped marker, and the host activity
                        // closes right after posting.
                        CApplication.BUS.post(new ShowLabelPopupEvent(heatmarker));
                        activity.finish();
                    }
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.loading_view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a building no loader runs, so the progress bar and list keep their layout
        // visibility.
        if (selectedBuilding != null) {
            startLoadingWaitTime();
        }
    }

    private void startLoadingWaitTime() {
        // An unfinished earlier load is cancelled with interruption; a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so it adds no stale rows.
        if (waitTimeLoader != null && !waitTimeLoader.isCancelled()) {
            waitTimeLoader.cancel(true);
        }
        waitTimeLoader = new WaitTimeLoader();
        // An AsyncTask instance can be executed only once, hence a new loader for every load.
        waitTimeLoader.execute();
    }

    @Override
    protected String getScreenName() {
        return "Wait Time Screen";
    }

    public void refresh() {
        // back() can drop the adapter, so it is rebuilt and rebound here; lvWaitTimeCategories
        // must already exist, so this needs onCreateView to have run.
        if (waitTimeAdapter == null) {
            waitTimeAdapter = new WaitTimeZonesAdapter(activity);
            lvWaitTimeCategories.setAdapter(waitTimeAdapter);
        }
        // Old rows are removed before the reload adds fresh ones.
        waitTimeAdapter.clear();
        if (selectedBuilding != null) {
            startLoadingWaitTime();
        }
    }

    public void back() {
        // When a load is still pending, it is cancelled and the adapter dropped, so the next
        // refresh builds a new one.
        if (waitTimeLoader != null && !waitTimeLoader.isCancelled()) {
            waitTimeLoader.cancel(true);
            waitTimeAdapter = null;
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    private class WaitTimeZonesAdapter extends ArrayAdapter<CHeatmarker> {

        private LayoutInflater inflater;

        WaitTimeZonesAdapter(final Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows get a ViewHolder stored as their tag; recycled rows reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_wait_time_category, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.zoneName = (TextView) convertView.findViewById(R.id.txtZoneName);
                holder.zoneMapName = (TextView) convertView.findViewById(R.id.txtZoneMapName);
                holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final CHeatmarker heatmarker = getItem(position);
            // Reset so that an image callback started for this recycled row's earlier marker no
            // longer matches and cannot overwrite it.
            holder.pendingImageUrl = null;

            if (heatmarker != null) {
                holder.zoneName.setText(heatmarker.getZoneName());
                holder.zoneMapName.setText(heatmarker.getZoneMapName());

                if (heatmarker.useColorGradients()) {
                    // The custom text holds the device count set by the loader and is parsed with
                    // Integer.valueOf, so non-numeric text throws NumberFormatException; a count
                    // of "3" looks up the view-mode data for 3 under the gradient key.
                    final String color = heatmarker.getViewModeData(Integer.valueOf(heatmarker.getCustomText()), "heatmarker_color_gradient");
                    if (color != null) {
                        Bitmap bitmap = BitmapFactory.createCircle(color);
                        if (bitmap != null) {
                            holder.ivIndicator.setImageBitmap(bitmap);
                        }
                    }
                } else if (heatmarker.useImageUrls()) {
                    final String imageUrl = heatmarker.getViewModeData(Integer.valueOf(heatmarker.getCustomText()), "heatmarker_image_url");
                    if (imageUrl != null) {
                        // Records which URL this row now expects; both callbacks compare against
                        // it.
                        holder.pendingImageUrl = imageUrl;
                        BitmapFactory.loadImageAsync(imageUrl, new BitmapFactory.IImageLoadedCallback() {
                            @Override
                            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                                // If the row was rebound meanwhile, pendingImageUrl holds another
                                // URL or null and the late bitmap is dropped.
                                if (loadedImage != null && imageUrl.equals(holder.pendingImageUrl)) {
                                    holder.ivIndicator.setImageBitmap(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                                if (!imageUrl.equals(holder.pendingImageUrl)) {
                                    return;
                                }
                                // A failed load for the current URL falls back to a white circle.
                                final Bitmap bitmap = BitmapFactory.createCircle(ImageUtils.encodeColor(Color.WHITE));
                                holder.ivIndicator.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView zoneName, zoneMapName;
            String pendingImageUrl;
            public ImageView ivIndicator;
        }
    }

    /**
     * Runs the network calls off the main thread and swaps the progress bar for the list when
     * done.
     */
    private class WaitTimeLoader extends AsyncTask<Void, Void, List<CHeatmarker>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and the empty view stay hidden until onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            lvWaitTimeCategories.setVisibility(View.GONE);
        }

        @Override
        protected List<CHeatmarker> doInBackground(Void... v) {
            // Fetches buildings around the selected building's position, then picks the one with
            // the same server id.
            final LongSparseArray<CBuilding> buildings = NetworkModule.v1().buildings().get(selectedBuilding.getPosition(), .05, false);

            // This local shadows the field, which is reached through WaitTimeFragment.this.
            CBuilding selectedBuilding = null;

            int size = buildings.size();

            // If several buildings share the server id, the last one wins.
            for (int i = 0; i < size; i++) {
                CBuilding building = buildings.valueAt(i);
                if (building.getServerId() == WaitTimeFragment.this.selectedBuilding.getServerId()) {
                    selectedBuilding = building;
                }
            }

            if (selectedBuilding != null) {
                List<CHeatmarker> heatmarkers = NetworkModule.v1().heatmarkers().get(selectedBuilding);

                if (heatmarkers != null && !heatmarkers.isEmpty()) {

                    List<CHeatmarker> result = new ArrayList<>();
                    // Fetched lazily once per load and shared by all Ruckus markers, using the
                    // venue id of the first Ruckus marker that triggers the fetch.
                    List<RDeviceLocation> locations = null;

                    for (CHeatmarker heatmarker : heatmarkers) {
                        if (heatmarker.isRuckus()) {
                            if (locations == null) {
                                try {
                                    locations = NetworkModule.v1_1().
                                            ruckus().
                                            getLastKnownDevicesLocations(heatmarker.getVenueId(), 60, null);
                                } catch (Exception e) {
                                    // A failure leaves locations null, so this marker is skipped
                                    // and the next Ruckus marker tries the fetch again.
                                    Log.e("RUCKUS", e.getMessage());
                                }
                            }
                            if (locations != null) {
                                // The count becomes the marker's custom text, which the adapter
                                // later parses to choose an indicator.
                                int count = getDevicesCount(locations, heatmarker, heatmarker.getFloor().getFloorNumber());
                                heatmarker.setCustomText(String.valueOf(count));
                                result.add(heatmarker);
                            }
                        }
                    }

                    // Non-Ruckus markers are left out, so the result can be empty.
                    return result;
                }
            }

            // Returned when the building is not found or has no markers; onPostExecute handles it
            // the same as an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(List<CHeatmarker> result) {
            super.onPostExecute(result);
            // Sorts ascending by floor number; Collections.sort is stable, so markers on the same
            // floor keep the server's order.
            if (result != null && !result.isEmpty()) {
                Collections.sort(result, new Comparator<CHeatmarker>() {
                    @Override
                    public int compare(final CHeatmarker lhs, final CHeatmarker rhs) {
                        return Integer.compare(lhs.getFloor().getFloorNumber(), rhs.getFloor().getFloorNumber());
                    }
                });
                waitTimeAdapter.addAll(result);
                waitTimeAdapter.notifyDataSetChanged();
            } else {
                // With no rows, the list shows emptyView once it becomes visible.
                lvWaitTimeCategories.setEmptyView(emptyView);
            }

            // Runs on both paths, so the spinner never stays up after a load.
            progressBar.setVisibility(View.GONE);
            lvWaitTimeCategories.setVisibility(View.VISIBLE);
        }

        /**
         * Counts zone entries rather than distinct devices. For a floor-2 marker with zone "A" on
         * map "M": an inside device on floor 2 with zones [A/M] adds 1; a device outside, or one
         * on floor 3, adds nothing; a device listing A/M twice adds 2.
         */
        private int getDevicesCount(List<RDeviceLocation> locations, CHeatmarker heatmarker, int currentFloor) {
            int count = 0;

            if (locations != null && !locations.isEmpty()) {
                for (RDeviceLocation location : locations) {

                    if (!location.isLocatedInside() || location.getFloorNumber() != currentFloor) {
                        continue;
                    }

                    List<RLocationZone> zones = location.getZones();

                    for (RLocationZone zone : zones) {

                        final String zoneName = zone.getZoneName();
                        final String zoneMapName = zone.getZoneMapName();

                        // TextUtils.equals treats two null names as equal, so a null zone name
                        // matches a marker whose name is also null.
                        if (TextUtils.equals(zoneMapName, heatmarker.getZoneMapName())
                                && TextUtils.equals(zoneName, heatmarker.getZoneName())) {
                            count++;
                        }
                    }
                }
            }

            return count;
        }
    }
}
