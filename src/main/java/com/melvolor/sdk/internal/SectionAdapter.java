/*
 * Feeds a RecyclerView with a turn-by-turn route split into sticky sections. items holds, in
 * display order, header rows (type 0) and step rows (type 1). A header row names a floor or
 * "Outside". A step row shows a direction, location, distance and icon for one PathFrame. Callers
 * fill the list through addItem and the setters before binding. Headers are bound inline in
 * onBindViewHolder and, for the pinned header, in onBindHeaderViewHolder; both repeat the same
 * floor lookup. The selection is kept as a PathFrame and mapped to a step-only index by
 * getPosition.
 */
package com.melvolor.sdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.ui.fragments.TurnByTurnListDialogFragment;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.shuhart.stickyheader.StickyAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends StickyAdapter<RecyclerView.ViewHolder,
        RecyclerView.ViewHolder> {

    /**
     * Every row in display order; its index is the adapter position, and each element's type()
     * picks the header or step layout.
     */
    List<Section> items = new ArrayList<>();
    /**
     * Only the step rows of items, built lazily by getPosition and filled just once, so steps
     * added later are not included; getItem needs getPosition to have filled it first.
     */
    List<Section> sectionItems = new ArrayList<>();
    Context context;
    private PathFrame selectedItem;
    private TurnByTurnListDialogFragment.TurnByTurnDialogFragmentListener listener;
    /**
     * Optional per-row distances, indexed by adapter position.
     */
    private List<Double> distances;
    /**
     * Searched after CFloor.load when resolving a header's floor, first building before second.
     */
    private CBuilding firstBuilding, secondBuilding;
    /**
     * When true, header titles get the frame's building name appended.
     */
    private boolean outdoorDirectionMode;
    /**
     * Used only to fetch the format strings for stairs and elevator labels, so it must be set
     * before such a row binds with a known next floor.
     */
    private FragmentActivity activity;

    public SectionAdapter(Context context) {
        this.context = context;
    }
    public void setOutdoorDirectionMode(boolean outdoorDirectionMode) {
        this.outdoorDirectionMode = outdoorDirectionMode;
    }

    public void setBuildings(CBuilding firstBuildingOutside, CBuilding secondBuildingOutside) {
        this.firstBuilding = firstBuildingOutside;
        this.secondBuilding = secondBuildingOutside;
    }

    public PathFrame getSelectedItem() {
        return selectedItem;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setListener(TurnByTurnListDialogFragment.TurnByTurnDialogFragmentListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(PathFrame selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setDistances(List<Double> distances) {
        this.distances = distances;
    }

    public void addItem(Section section) {
        items.add(section);
    }

    /**
     * position is an index among step rows only, not an adapter position; see getPosition.
     */
    public PathFrame getItem(int position) {
        return sectionItems.get(position).getPathFrame();
    }

    /**
     * Returns pathFrame's index among step rows, matched with equals, or -1 for null or no match.
     * For items [H, I(a), I(b), H, I(c)] the step list is [a, b, c], so c gives 2 while its
     * adapter position is 4.
     */
    public int getPosition(PathFrame pathFrame) {
        // Builds the step list on the first call only.
        if(sectionItems.isEmpty()) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).type() == 1) {
                    sectionItems.add(items.get(i));
                }
            }
        }

        for(int i = 0; i < sectionItems.size(); i++) {
            if(pathFrame != null && pathFrame.equals(sectionItems.get(i).getPathFrame())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Types 0 and 2 get the header layout; any other type, including the 1 used by SectionItem,
     * gets the step layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0 || viewType == 2) {
            return new HeaderViewholder(inflater.inflate(R.layout.item_header_turn_by_turn, parent, false));
        }

        return new ItemViewHolder(inflater.inflate(R.layout.list_item_turn_by_turn, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows repeat onBindHeaderViewHolder's title logic, so a change to one must be
        // mirrored in the other.
        if (items.get(position).type() == 0) {
            String buildingName;

            PathFrame pathFrame = items.get(position).getPathFrame();
            // A missing frame, floor id 0 or an outer frame is labelled Outside without any
            // lookup.
            if(pathFrame != null
                    && pathFrame.getFloorId() != 0
                    && !pathFrame.isOuterFrame()) {
                // Floor lookup tries CFloor.load, then the first building, then the second; the
                // first non-null result wins, and none at all gives Outside.
                CFloor floor = CFloor.load(pathFrame.getFloorId());

                if(floor == null && firstBuilding != null) {
                    floor = firstBuilding.getFloor(pathFrame.getFloorId());
                }

                if(floor == null && secondBuilding != null) {
                    floor = secondBuilding.getFloor(pathFrame.getFloorId());
                }

                if(floor != null) {
                    CFloorWrapper floorWrapper = new CFloorWrapper(floor, false);
                    buildingName = floorWrapper.getFloorNameFull(context);

                    // Example: if the floor's full name is "Level 2" and the frame's building is
                    // "North", outdoor mode shows "Level 2 (North)".
                    if(pathFrame.getBuildingName() != null && outdoorDirectionMode) {
                        buildingName = buildingName + " (" + pathFrame.getBuildingName() + ")";
                    }
                } else {
                    buildingName = "Outside";
                }
            } else {
                buildingName = "Outside";
            }
            HeaderViewholder viewHolder = (HeaderViewholder) holder;
            viewHolder.tvTitle.setText(buildingName);
        } else
        if (items.get(position).type() == 1) {
            PathFrame pathFrame = items.get(position).getPathFrame();

            if(pathFrame != null ) {
                // Selection is by reference identity, unlike getPosition which uses equals; the
                // else branch resets the white background a recycled view may still carry.
                if(this.selectedItem != null && this.selectedItem == pathFrame) {
                    ((ItemViewHolder) holder).itemView.setBackgroundResource(R.color.turn_by_turn_item_selected);
                } else {
                    ((ItemViewHolder) holder).itemView.setBackgroundColor(Color.WHITE);
                }

                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.tvDirection.setText(pathFrame.getNearestStatus());

                // Load path location
                viewHolder.tvLocation.setText(R.string.empty_string);
                // The location line is shown only when the nearest label is flagged for
                // turn-by-turn directions (value 1) and names a non-empty building; otherwise it
                // is hidden, and the text was cleared first so a recycled view shows nothing
                // stale.
                if (pathFrame.getNearestLabel() != null &&
                        pathFrame.getNearestLabel().getReferencedInTurnByTurnDirections() == 1 &&
                        pathFrame.getNearestLabel().getAssociatedBuilding() != null &&
                        !pathFrame.getNearestLabel().getAssociatedBuilding().isEmpty()) {
                    viewHolder.tvLocation.setText(pathFrame.getNearestLabel().getAssociatedBuilding());
                    viewHolder.tvLocation.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvLocation.setVisibility(View.GONE);
                }

                // Load up distance
                if(distances != null && distances.size() > position) {
                    // Because distances is indexed by adapter position, header rows take slots
                    // too; a list that is null or too short falls back to pathFrame.getDistance().
                    viewHolder.tvDistance.setText(Utils.convertDistance(distances.get(position), true) + " ft");
                } else {
                    viewHolder.tvDistance.setText(Utils.convertDistance(pathFrame.getDistance(), true) + " ft");
                }

                // Load up icon
                if (pathFrame.getStatus().equalsIgnoreCase("Go forward")) {
                    // Status strings are matched ignoring case; Transit is handled last because
                    // its icon and text come from the transit being entered.
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_forward_grey_48dp);
                } else if (pathFrame.getStatus().equalsIgnoreCase("Turn left")) {
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_turn_left_grey_48dp);
                } else if (pathFrame.getStatus().equalsIgnoreCase("Turn slight left")) {
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_turn_slight_left_grey_48dp);
                } else if (pathFrame.getStatus().equalsIgnoreCase("Turn right")) {
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_turn_right_grey_48dp);
                } else if (pathFrame.getStatus().equalsIgnoreCase("Turn slight right")) {
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_turn_slight_right_grey_48dp);
                } else if (pathFrame.getStatus().equalsIgnoreCase("Finish")) {
                    viewHolder.ivDirection.setImageResource(R.drawable.ic_direction_end_grey_48dp);
                } else if(pathFrame.getStatus().equalsIgnoreCase("Transit")) {
                    // For Transit the direction text set above is overwritten with a
                    // transit-specific label, and nothing changes if the frame has no transit.
                    CTransit transit = pathFrame.getToTransit();

                    if(transit != null) {
                        // Stays 0 if the transit type matches none of the four checked types.
                        int drawableId = 0;
                        if(transit.getType() == CTransit.TYPE_STAIRS) {
                            drawableId = R.drawable.ic_transit_stairway_grey_48dp;

                            // The listener supplies the floor the route reaches next; with no
                            // listener or no result the plain stairway text is used.
                            CFloor nextFloor = null;
                            if(listener != null) {
                                nextFloor = listener.getNextPathFloor(pathFrame);
                            }

                            if(nextFloor != null) {
                                CFloorWrapper succeededFloorWrapper = new CFloorWrapper(nextFloor, false);
                                // The next floor's full name fills the placeholder of the
                                // stairway-to-floor format string.
                                String label = String.format(activity.getString(R.string.tv_transit_stairway_to_floor),
                                        succeededFloorWrapper.getFloorNameFull(context));
                                viewHolder.tvDirection.setText(label);
                            } else {
                                viewHolder.tvDirection.setText(R.string.tv_transit_stairway);
                            }
                        } else if (transit.getType() == CTransit.TYPE_ESCALATOR) {
                            drawableId = R.drawable.ic_transit_escalator_grey_48dp;
                            viewHolder.tvDirection.setText(R.string.tv_transit_escalator);
                        } else if (transit.getType() == CTransit.TYPE_LIFT) {
                            drawableId = R.drawable.ic_transit_elevator_grey_48dp;

                            // Same next-floor lookup as for stairs, using the elevator strings.
                            CFloor nextFloor = null;
                            if(listener != null) {
                                nextFloor = listener.getNextPathFloor(pathFrame);
                            }

                            if(nextFloor != null) {
                                CFloorWrapper succeededFloorWrapper = new CFloorWrapper(nextFloor, false);
                                String label = String.format(activity.getString(R.string.tv_transit_elevator_to_floor),
                                        succeededFloorWrapper.getFloorNameFull(context));

                                viewHolder.tvDirection.setText(label);
                            } else {
                                viewHolder.tvDirection.setText(R.string.tv_transit_elevator);
                            }
                        } else if (transit.getType() == CTransit.TYPE_ENTRANCE) {
                            drawableId = R.drawable.ic_transit_entrance_grey_48dp;
                            viewHolder.tvDirection.setText(R.string.tv_transit_entrance);
                        }

                        viewHolder.ivDirection.setImageResource(drawableId);
                    }
                }
            }

            // Autosize is applied on every bind of a step row, even when its frame is null: 14 to
            // 16 dip for the direction and 10 to 14 dip for the location, in 1 dip steps.
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewHolder.tvDirection,
                    14, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewHolder.tvLocation,
                    10, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    /**
     * Returns the row's own type, 0 for SectionHeader and 1 for SectionItem, which
     * onCreateViewHolder maps to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The sticky header logic uses this value as a position in items, so each row's section must
     * be the adapter position of its header row.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        return items.get(itemPosition).sectionPosition();
    }

    /**
     * Binds the pinned header; position is a header row's index in items, as given by
     * getHeaderPositionForItem.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        String buildingName;

        PathFrame pathFrame = items.get(position).getPathFrame();
        if(pathFrame != null
                && pathFrame.getFloorId() != 0
                && !pathFrame.isOuterFrame()) {
            CFloor floor = CFloor.load(pathFrame.getFloorId());

            if(floor == null && firstBuilding != null) {
                floor = firstBuilding.getFloor(pathFrame.getFloorId());
            }

            if(floor == null && secondBuilding != null) {
                floor = secondBuilding.getFloor(pathFrame.getFloorId());
            }

            if(floor != null) {
                CFloorWrapper floorWrapper = new CFloorWrapper(floor, false);
                buildingName = floorWrapper.getFloorNameFull(context);

                if(pathFrame.getBuildingName() != null && outdoorDirectionMode) {
                    buildingName = buildingName + " (" + pathFrame.getBuildingName() + ")";
                }
            } else {
                buildingName = "Outside";
            }
        } else {
            buildingName = "Outside";
        }

        HeaderViewholder headerviewholder = (HeaderViewholder) viewholder;
        headerviewholder.tvTitle.setText(buildingName);
    }

    /**
     * Goes through onCreateViewHolder with type 0, so the pinned header uses the same layout as
     * inline headers.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createViewHolder(parent, 0);
    }

    /**
     * Holds the title view of a header row.
     */
    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        HeaderViewholder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holds the views of one step row: direction text, location, distance and icon.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvDirection, tvLocation, tvDistance;
        ImageView ivDirection;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvDirection = (TextView) itemView.findViewById(R.id.tvDirection);
            tvLocation = (TextView) itemView.findViewById(R.id.tvLocation);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            ivDirection = itemView.findViewById(R.id.ivDirection);
        }
    }
}
