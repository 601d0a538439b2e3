/*
 * Shows the current route as a scrolling list of path frames grouped under sticky floor headers,
 * keeps each row's distance current from position updates, and prints the directions. onAttach
 * picks the listener, builds a fresh SectionAdapter and subscribes to PositioningModule; onDetach
 * unsubscribes. initView then fills the adapter from listener.getRoute() and collects the
 * non-connector frames used for text printing. The print button tries a server-rendered directions
 * image, which is then loaded and printed, and falls back to an HTML text printout. A progress
 * dialog is shown and hidden through bus events around the network work.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.SectionAdapter;
import com.melvolor.sdk.internal.SectionHeader;
import com.melvolor.sdk.internal.SectionItem;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.utils.BitmapFactory;
import com.melvolor.sdk.utils.PrintUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer of PositioningModule, registered only between onAttach and onDetach.
 */
public class TurnByTurnListDialogFragment extends BaseDialogFragment implements Observer {

    /**
     * Job name passed to PrintUtils.printBitmap when a directions image is printed.
     */
    private static final String PRINT_FILENAME = "Direction";
    private TurnByTurnDialogFragmentListener listener;
    private FragmentActivity activity;
    private Toolbar toolbar;
    private StickyHeaderItemDecorator decorator;
    private SectionAdapter adapter;

    /**
     * The adapter receives a copy of this flag in onAttach, so it must be set before attaching;
     * getHeaderTitle reads the field directly.
     */
    private boolean outdoorDirectionMode;

    /**
     * These four fields are set only by addDataForPrinting and decide which print path the print
     * button takes.
     */
    private CFloorItemText firstPoint;
    private CFloorItemText secondPoint;
    private CBuilding firstBuilding;
    private CBuilding secondBuilding;
    /**
     * Nearest entrances of the two buildings; when both are present the cross-building image print
     * is used.
     */
    private CTransit firstEntrance;
    private CTransit secondEntrance;


    /**
     * Route frames that are not connectors, rebuilt in each initView; printTextDirection prints
     * only these.
     */
    private LinkedList<PathFrame> withoutConnectors;

    /**
     * Host contract: supplies the route, resolves the floor a transit leads to, and is handed to
     * the adapter for showing a frame.
     */
    public interface TurnByTurnDialogFragmentListener {
        Route getRoute();
        CFloor getNextPathFloor(PathFrame pathFrame);
        void showPathFrame(PathFrame pathFrame);
    }

    /**
     * The values set here do not survive attaching: onAttach replaces activity with getActivity()
     * and replaces listener with the parent fragment or activity, and it throws if neither
     * implements the interface.
     */
    public static TurnByTurnListDialogFragment instance(FragmentActivity activity, TurnByTurnDialogFragmentListener listener) {
        TurnByTurnListDialogFragment instance = new TurnByTurnListDialogFragment();
        instance.listener = listener;
        instance.activity = activity;
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cleared so that the header grouping in initView starts over for the new adapter.
        previousHeader = null;

        activity = getActivity();
        // A parent fragment that implements the listener takes precedence over the activity.
        if (getParentFragment() instanceof TurnByTurnDialogFragmentListener) {
            listener = (TurnByTurnDialogFragmentListener) getParentFragment();
        } else if (activity instanceof TurnByTurnDialogFragmentListener) {
            listener = (TurnByTurnDialogFragmentListener) activity;
        } else {
            throw new ClassCastException("Activity must implement "
                    + TurnByTurnDialogFragmentListener.class.getSimpleName() + " interface");
        }

        // A new adapter on each attach, so rows added by an earlier initView do not pile up.
        adapter = new SectionAdapter(activity);
        adapter.setActivity(activity);
        adapter.setListener(listener);
        adapter.setOutdoorDirectionMode(outdoorDirectionMode);

        // Paired with deleteObserver in onDetach, which limits update() calls to the attached
        // lifetime.
        PositioningModule.get().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // printTextDirection checks for this null; getScreenName does not, so it needs an attached
        // fragment.
        activity = null;
        PositioningModule.get().deleteObserver(this);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_turn_by_turn_item_list;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle("Route");
        if ("clientone".equals("clienttwo")) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txt_empty = (TextView) dialog.findViewById(R.id.txtEmpty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view_test);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        decorator = new StickyHeaderItemDecorator(adapter);
        decorator.attachToRecyclerView(recyclerView);

        Button btnPrint = (Button) dialog.findViewById(R.id.btnPrint);

        // A null route leaves the list empty and withoutConnectors empty.
        Route route = listener.getRoute();

        withoutConnectors = new LinkedList<>();

        if(route != null) {
            LinkedList<PathFrame> frames = route.getRoute();
            // position counts adapter rows, headers included, and sectionID holds the row of the
            // current header. Example: frames A and B on floor 1 and C on floor 2 give header 0, A
            // at 1 and B at 2 in section 0, then header 3 and C at 4 in section 3.
            int sectionID = 0;
            int position = 0;
            for (int i = 0; i < frames.size(); i++) {
                // Connectors still get a row in the list but are left out of the text printout.
                if (!frames.get(i).isConnector()) {
                    withoutConnectors.add(frames.get(i));
                }
                // A new section header starts whenever the floor title changes
                SectionHeader header = new SectionHeader(position, frames.get(i));
                // Frames whose title is empty, such as outer frames or frames with floor id 0, all
                // compare equal and so share one header while they are consecutive.
                if (previousHeader == null ||
                        !getHeaderTitle(previousHeader.getPathFrame()).equals(getHeaderTitle(header.getPathFrame()))) {
                    previousHeader = header;
                    sectionID = position;
                    adapter.addItem(header);
                    position++;
                }
                SectionItem item = new SectionItem(sectionID, frames.get(i));
                adapter.addItem(item);
                position++;
            }
        }

        // The adapter is attached only after all rows are added, so the first layout already sees
        // the full list.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CApplication.TRACKER.sendEvent("UX", "click", "Print");
                // Both points need a non-zero server id for the image print. With both entrances
                // known, the cross-building request is used; otherwise the single-building request
                // needs firstBuilding. If neither applies, the click prints nothing.
                if (!(firstPoint == null || firstPoint.getServerId() == 0) &&
                        !(secondPoint == null || secondPoint.getServerId() == 0)) {
                    if (firstEntrance != null && secondEntrance != null) {
                        printDirection(firstPoint, firstEntrance, secondEntrance, secondPoint);
                    } else if (firstBuilding != null) {
                        printDirection(firstBuilding.getServerId(), firstPoint, secondPoint);
                    }
                } else {
                    printTextDirection();
                }
            }
        });
    }

    /**
     * Last header added in initView; each new frame's title is compared with it to decide whether
     * a section starts.
     */
    private SectionHeader previousHeader;
    /**
     * Looks the floor up with CFloor.load, then in the first building, then in the second. It
     * returns "" for a null frame, floor id 0, an outer frame or an unknown floor. The building
     * name is appended only in outdoor mode.
     */
    public String getHeaderTitle(PathFrame pathFrame) {
        if (pathFrame == null || pathFrame.getFloorId() == 0 || pathFrame.isOuterFrame()) return "";
        CFloor floor = CFloor.load(pathFrame.getFloorId());
        if (floor == null && firstBuilding != null) {
            floor = firstBuilding.getFloor(pathFrame.getFloorId());
        }
        if (floor == null && secondBuilding != null) {
            floor = secondBuilding.getFloor(pathFrame.getFloorId());
        }
        if (floor != null){
            String name = new CFloorWrapper(floor, false).getFloorNameFull(getActivity());
            if (pathFrame.getBuildingName() != null && outdoorDirectionMode) {
                name += " (" + pathFrame.getBuildingName() + ")";
            }
            return name;
        } else {
            return "";
        }
    }

    /**
     * Builds one HTML paragraph per non-connector frame, always in feet, and returns without
     * printing when the fragment is detached.
     */
    private void printTextDirection() {
        if (activity == null) {
            return;
        }
        StringBuilder html = new StringBuilder();
        html.append("<html>").append("<body>").append("<h1>Turn-by-turn Directions</h1>");

        for (PathFrame pathFrame : withoutConnectors) {
            String status = pathFrame.getNearestStatus();
            double distance = pathFrame.getDistance();

            html.append("<p>").append(getTextStatus(pathFrame, status, distance, true)).append("</p>");
        }
        PrintUtils.printHtmlDocument(activity, html.toString());
    }

    /**
     * The action word comes from the lower-cased status: it is "after" if the status contains
     * "turn", "for" if it contains "forward", and "in" otherwise; "turn" is checked first. status
     * must not be null. The result is status, action, converted distance and unit word, separated
     * by spaces and ended by a newline.
     */
    public String getTextStatus(PathFrame pathFrame, String status, double floatDistance, boolean isFeat) {
        StringBuilder result = new StringBuilder();
        String action = "in";

        String lowerStatus = status.toLowerCase();
        if (lowerStatus.contains("turn")) {
            action = "after";
        } else if (lowerStatus.contains("forward")) {
            action = "for";
        }

        // An exact, case-sensitive match, unlike the lower-cased checks above. Type 0 is a
        // stairway, 1 an escalator, 2 an elevator and 3 an entrance; any other type, or a missing
        // transit, keeps the word "Transit".
        if (status.equals("Transit")) {
            CTransit transit = pathFrame.getToTransit();
            if (transit != null) {
                if (transit.getType() == 0) {
                    // Stairway
                    CFloor nextFloor = null;
                    // The next floor comes only from the listener, so with no listener the generic
                    // stairway text is used.
                    if (listener != null) nextFloor = listener.getNextPathFloor(pathFrame);
                    if (nextFloor != null) {
                        CFloorWrapper floor = new CFloorWrapper(nextFloor, false);
                        if (transit.getEntranceName() != null && !transit.getEntranceName().isEmpty()) {
                            // The floor name is joined onto the generic format string, and the
                            // entrance name fills the format argument.
                            status = String.format(CApplication.instance().getString(R.string.tv_transit_generic_to_floor) + " " + floor.getFloorNameFull(CApplication.instance()), transit.getEntranceName());
                        } else {
                            status = String.format(CApplication.instance().getString(R.string.tv_transit_stairway_to_floor), floor.getFloorNameFull(CApplication.instance()));
                        }
                    } else {
                        status = CApplication.instance().getString(R.string.tv_transit_stairway);
                    }
                } else if (transit.getType() == 1) {
                    // Escalator
                    status = CApplication.instance().getString(R.string.tv_transit_escalator);
                } else if (transit.getType() == 2) {
                    // Elevator
                    CFloor nextFloor = null;
                    if (listener != null) nextFloor = listener.getNextPathFloor(pathFrame);
                    if (nextFloor != null) {
                        CFloorWrapper floor = new CFloorWrapper(nextFloor, false);
                        status = String.format(CApplication.instance().getString(R.string.tv_transit_elevator_to_floor), floor.getFloorNameFull(getContext()));
                    } else {
                        status = CApplication.instance().getString(R.string.tv_transit_elevator);
                    }
                } else if (transit.getType() == 3) {
                    // Entrance
                    status = CApplication.instance().getString(R.string.tv_transit_entrance);
                }
            }
        }
        // The unit word follows isFeat, and the same flag is passed to the conversion.
        String distance = Utils.convertDistance(floatDistance, isFeat);
        result.append(status).append(" ").append(action).append(" ").append(distance)
                .append(" ").append(isFeat ? "feet" : "meter").append("\n");
        return result.toString();
    }

    /**
     * Single-building image print. A null URL or a failure falls back to the text print and hides
     * the progress dialog; on success, loadAndPrintImage hides it.
     */
    private void printDirection(long buildingId, CFloorItemText from, CFloorItemText to) {
        CApplication.BUS.post(ProgressDialogEvent.show());
        NetworkModule.v1_1().print().getDirectionsImage(buildingId, from, to, new Callback<String>() {
            @Override
            public void success(String data) {
                if (data != null) {
                    loadAndPrintImage(data);
                } else {
                    printTextDirection();
                    CApplication.BUS.post(ProgressDialogEvent.hide());
                }
            }

            @Override
            public void failure(Throwable e) {
                printTextDirection();
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }
        });
    }

    /**
     * Cross-building image print, sent only when both entrances have a rotated position. Otherwise
     * nothing is printed and no progress dialog is shown.
     */
    private void printDirection(CFloorItemText from, CTransit transitFrom, CTransit transitTo, CFloorItemText to) {

        LatLng fromPos = transitFrom.getRotatedPosition();
        LatLng toPos = transitTo.getRotatedPosition();

        if(fromPos != null && toPos != null) {
            CApplication.BUS.post(ProgressDialogEvent.show());
            NetworkModule.v1_1().print().getDirectionsImage(from, transitFrom, transitTo, to, new Callback<String>() {
                @Override
                public void success(String data) {
                    if (data != null) {
                        loadAndPrintImage(data);
                    } else {
                        printTextDirection();
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                    }
                }

                @Override
                public void failure(Throwable e) {
                    printTextDirection();
                    CApplication.BUS.post(ProgressDialogEvent.hide());
                }
            });
        }
    }

    /**
     * Loads the image without scaling and prints it when a bitmap arrives; a null bitmap prints
     * nothing. A failed load falls back to the text print. Both callbacks hide the progress
     * dialog.
     */
    private void loadAndPrintImage(String imageUrl) {
        BitmapFactory.loadImageWithoutScalingAsync(imageUrl, new BitmapFactory.IImageLoadedCallback() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    PrintUtils.printBitmap(activity, bitmap, PRINT_FILENAME);
                }
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                printTextDirection();
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }
        });
    }

    /**
     * Marks the frame as selected only if the adapter has rows and the frame is in the current
     * route; the looked-up index is logged even when it is -1.
     */
    public void setActivePathFrame(PathFrame pathFrame) {
        if (adapter != null && adapter.getItemCount() > 0) {
            Route route = listener.getRoute();
            if (route != null) {
                int index = route.getRoute().indexOf(pathFrame);
                if (index != -1) {
                    adapter.setSelectedItem(pathFrame);
                    adapter.notifyDataSetChanged();
                }
                Log.e("setActivePathFrame", "setActivePathFrame " + index);
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Reacts only while the indoor module is active, in mode 1, with arg 0. In that mode, arg
        // must be a non-null Integer for the unboxing cast.
        if ((observable instanceof PositioningModule)
                && ((PositioningModule) observable).isIndoorModuleActive()) {
            switch (((PositioningModule) observable).getMode()) {
                case 1:
                    switch ((int) arg) {
                        case 0:
                            final LatLng position = ((PositioningModule) observable).getPosition();
                            if (position != null) {
                                // The distances are computed and the adapter is touched only on
                                // the UI thread.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setDistances(getDistances(position));
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Cumulative distances around the selected row. Going back from the row before it, the first
     * step is the straight-line distance from the position to that frame's last point, and each
     * earlier step adds a frame's own distance; the list is then reversed. From the selected row
     * on, the same running sum is built forward. Example: selected row 2 with rows 0 to 3 gives
     * [s1+d0, s1, s2, s2+d3].
     */
    private List<Double> getDistances(LatLng position) {

        List<Double> distances = new ArrayList<>();
        if (position != null) {

            PathFrame activePathFrame = adapter.getSelectedItem();

            int activePathFrameIndex = adapter.getPosition(activePathFrame);

            // If the selected frame has no position, getDistances returns an empty list.
            if(activePathFrameIndex >= 0) {
                double distance = 0d;

                if (activePathFrameIndex > 0) {
                    int previousPathFrameIndex = activePathFrameIndex - 1;
                    distance = 0d;
                    for (int i = previousPathFrameIndex; i >= 0; i--) {
                        PathFrame item = adapter.getItem(i);
                        // Before the selected row, a row for which getItem returns null adds no
                        // entry; after it, such a row repeats the running total.
                        if (item != null) {
                            distance += i == previousPathFrameIndex ?
                                    SphericalUtil.computeDistanceBetween(position, item.getPositions().getLast()) :
                                    item.getDistance();
                            distances.add(distance);
                        }
                    }
                }
                // Puts the backward sums into adapter order, so the farthest row comes first.
                if (distances.size() > 1) Collections.reverse(distances);

                distance = 0d;
                for (int i = activePathFrameIndex; i < adapter.getItemCount(); i++) {
                    PathFrame item = adapter.getItem(i);
                    if (item != null) {
                        distance += i == activePathFrameIndex ?
                                SphericalUtil.computeDistanceBetween(position, item.getPositions().getLast()) :
                                item.getDistance();
                    }
                    distances.add(distance);
                }
            }
        }
        return distances;
    }

    /**
     * Call before the print button is used. An entrance is set only for a non-null building, so a
     * null building keeps any entrance set earlier.
     */
    public void addDataForPrinting(CFloorItemText firstPoint,
                                   CFloorItemText secondPoint,
                                   CBuilding firstBuilding,
                                   CBuilding secondBuilding) {
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
        this.firstBuilding = firstBuilding;
        this.secondBuilding = secondBuilding;

        if (firstBuilding != null) {
            this.firstEntrance = firstBuilding.getNearestEntrance();
        }
        if (secondBuilding != null) {
            this.secondEntrance = secondBuilding.getNearestEntrance();
        }
    }

    /**
     * Dereferences activity, which is null after onDetach.
     */
    @Override
    protected String getScreenName() {
        return activity.getString(R.string.caption_path_tips);
    }

    /**
     * Reaches the adapter only if called before onAttach; later calls affect only header titles.
     */
    public void setOutdoorDirectionMode(boolean outdoorDirectionMode) {
        this.outdoorDirectionMode = outdoorDirectionMode;
    }
}
