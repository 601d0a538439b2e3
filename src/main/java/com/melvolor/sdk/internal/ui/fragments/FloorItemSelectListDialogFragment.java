/*
 * Shows a dialog listing a floor's labels, icons, containers, beacons and employees, each with a
 * checkbox, so the host can pick which of them go with a region. The caller passes the already
 * chosen items to getInstance, which stores them in the arguments as server ids grouped by class.
 * initView reloads the floor, drops items the current role may not see and, unless regions are
 * being edited, items that already have a region. It then pre-checks the items whose ids were
 * passed in. Checkbox toggles go to the host one at a time, and the Done action returns the whole
 * checked list. The adapter and the fragment share that one list.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemIcon;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorItemSelectListDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys for the floor server id, the per-class map of preselected ids, and the
     * region-editing flag. They are written by getInstance and read back in initView.
     */
    private static final String EXTRA_FLOOR_ID = "com.melvolor.sdk.EXTRA_FLOOR_ID";
    private static final String EXTRA_SELECTED_ITEMS = "com.melvolor.sdk.EXTRA_SELECTED_ITEMS";
    private static final String EXTRA_MODIFY_REGION = "com.melvolor.sdk.EXTRA_MODIFY_REGION";

    /**
     * Gets onItemChange for each checkbox toggle and onComplete with the final checked list. It is
     * the parent fragment if there is one, otherwise the host activity, as set in onAttach.
     */
    private FloorItemSelectListListener listenerResult;
    /**
     * Set in onAttach and cleared in onDetach. The row click handler only posts the label popup
     * event while this is non-null.
     */
    private IDeepZoomCallback           listener;

    /**
     * Server ids of the preselected items, keyed by model class. It is read from the arguments in
     * initView and used only by findSelectedItems.
     */
    private Map<Class, List<Long>> selectedItemMap;

    private Toolbar toolbar;
    /**
     * When true, items that already have a region are still listed and tapping a row does nothing.
     * When false, those items are hidden and a tap opens the label popup.
     */
    private boolean modifyRegion;

    /**
     * Builds the dialog with its arguments. The item objects are not stored; only their server
     * ids, grouped by class, go into the bundle so they can be matched against the freshly loaded
     * floor later.
     */
    public static FloorItemSelectListDialogFragment getInstance(final long floorId,
                                                                @NonNull List<CFloorItemWithRegion> items,
                                                                boolean modifyRegion) {
        FloorItemSelectListDialogFragment fragment = new FloorItemSelectListDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_FLOOR_ID, floorId);
        args.putBoolean(EXTRA_MODIFY_REGION, modifyRegion);
        args.putSerializable(EXTRA_SELECTED_ITEMS, convertItemsListToSerialize(items));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts server ids into one list per supported model class by the first instanceof that
     * matches. Items of any other class are ignored. For example, a label with id 5 and a beacon
     * with id 9 give {CLabel: [5], CBeacon: [9]}, and each of the other five classes maps to an
     * empty list. If the input is empty the loop never runs and the map has no keys, so
     * findSelectedItems then preselects none of the seven classes.
     */
    private static HashMap<Class, List<Long>> convertItemsListToSerialize(@NonNull List<CFloorItemWithRegion> itemsList) {
        HashMap<Class, List<Long>> itemIdsMap = new HashMap<>();
        List<Long> textItemIds = new ArrayList<>();
        List<Long> iconItemIds = new ArrayList<>();
        List<Long> containerItemIds = new ArrayList<>();
        List<Long> beaconItemIds = new ArrayList<>();
        List<Long> employeeItemIds = new ArrayList<>();
        List<Long> wifiAccessPointItemIds = new ArrayList<>();
        List<Long> heatMarkerPointItemIds = new ArrayList<>();
        for (CFloorItemWithRegion item : itemsList) {
            if (item instanceof CLabel) {
                textItemIds.add(item.getServerId());
            } else if (item instanceof CIcon) {
                iconItemIds.add(item.getServerId());
            } else if (item instanceof CContainer) {
                containerItemIds.add(item.getServerId());
            } else if (item instanceof CBeacon) {
                beaconItemIds.add(item.getServerId());
            } else if (item instanceof CEmployee) {
                employeeItemIds.add(item.getServerId());
            } else if (item instanceof CWifiAccessPoint) {
                wifiAccessPointItemIds.add(item.getServerId());
            } else if (item instanceof CHeatmarker) {
                heatMarkerPointItemIds.add(item.getServerId());
            }
            // These puts run on every pass, but they store the same list objects each time, so
            // repeating them only re-stores identical entries.
            itemIdsMap.put(CLabel.class, textItemIds);
            itemIdsMap.put(CIcon.class, iconItemIds);
            itemIdsMap.put(CContainer.class, containerItemIds);
            itemIdsMap.put(CBeacon.class, beaconItemIds);
            itemIdsMap.put(CEmployee.class, employeeItemIds);
            itemIdsMap.put(CWifiAccessPoint.class, wifiAccessPointItemIds);
            itemIdsMap.put(CHeatmarker.class, heatMarkerPointItemIds);
        }
        return itemIdsMap;
    }


    /**
     * Returns null until initView has found the toolbar in the dialog layout.
     */
    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null && !(context instanceof IDeepZoomCallback)
                || parentFragment != null && !(parentFragment instanceof IDeepZoomCallback)) {
            throw new ClassCastException("Activity or parent fragment must implement IDeepZoomCallback interface");
        }
        if (parentFragment == null && !(context instanceof FloorItemSelectListListener)
                || parentFragment != null && !(parentFragment instanceof FloorItemSelectListListener)) {
            throw new ClassCastException("Activity or parent fragment must implement " +
                    FloorItemSelectListListener.class.getSimpleName() + " interface");
        }
        if (parentFragment != null) {
            listener = (IDeepZoomCallback) parentFragment;
            listenerResult = (FloorItemSelectListListener) parentFragment;
        } else {
            listener = (IDeepZoomCallback) context;
            listenerResult = (FloorItemSelectListListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Only the deep-zoom callback is cleared here; listenerResult keeps its reference.
        listener = null;
        super.onDetach();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_show_item_list;
    }


    @Override
    protected void initView(final Dialog dialog) {

        final ItemsMelvolorAdapter adapter = new ItemsMelvolorAdapter(getActivity());

        toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.caption_select_items);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button dismisses without calling onComplete, so changes already
                // reported through onItemChange are not rolled back here.
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.getMenu().findItem(R.id.action_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns the adapter's checked list, which is the same object as selectedItems,
                // so it holds every toggle made so far.
                listenerResult.onComplete(adapter.getCheckedList());
                dismiss();
                return true;
            }
        });

        final ListView    lvWithLabels = dialog.findViewById(R.id.lvElementsList);
        // When the adapter is empty, because every item was filtered out or the floor has none,
        // the list shows the txtEmpty view instead.
        lvWithLabels.setEmptyView(dialog.findViewById(R.id.txtEmpty));
        List<CFloorItemWithRegion> items        = new ArrayList<>();
        final List selectedItems = new ArrayList();
        final List<CFloorItemWithRegion> rawLabelsList = new ArrayList<>();
        final Bundle args      = getArguments();

        // Without arguments nothing is loaded and no adapter is set, leaving an empty list with
        // its toolbar.
        if (args == null) {
            return;
        }

        // A missing floor id defaults to -1. If no floor is found for it, the dialog closes at
        // once.
        final CFloor floor = CFloor.load(args.getLong(EXTRA_FLOOR_ID, -1));
        if (floor == null) {
            dismiss();
            return;
        }
        modifyRegion = args.getBoolean(EXTRA_MODIFY_REGION, false);
        // Unchecked cast. The bundle holds the HashMap built by convertItemsListToSerialize, and
        // Bundle returns it as a plain Serializable.
        selectedItemMap = (Map<Class, List<Long>>) args.getSerializable(EXTRA_SELECTED_ITEMS);

        // Loads the floor's items before the getters below are read.
        floor.loadItems();

        String userPrivacy;
        // Admin builds always filter as OWNER. Otherwise the current user's role in this building
        // is looked up, using -1 when nobody is signed in. An unknown or missing role falls back
        // to CUSTOMER, so the list shows what the lowest role can see rather than failing.
        if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
            userPrivacy = Roles.OWNER.getValue();
        } else {
            CUser user = CUser.current();
            Roles userRole = Roles.getByValue(floor.getBuilding().getRole(user != null ? user.getServerId() : -1L));
            if (userRole == null) {
                userRole = Roles.CUSTOMER;
            }
            userPrivacy = userRole.getValue();
        }
        // Each category is copied into a new list typed as CFloorItemWithRegion so that checkItems
        // can accept it. The result keeps the order labels, icons, containers, beacons, employees,
        // and the adapter shows rows in that order.
        rawLabelsList.addAll(checkItems(new ArrayList<CFloorItemWithRegion>(floor.getLabels()), userPrivacy));
        rawLabelsList.addAll(checkItems(new ArrayList<CFloorItemWithRegion>(floor.getIcons()), userPrivacy));
        rawLabelsList.addAll(checkItems(new ArrayList<CFloorItemWithRegion>(floor.getContainers()), userPrivacy));
        rawLabelsList.addAll(checkItems(new ArrayList<CFloorItemWithRegion>(floor.getBeacons()), userPrivacy));
        rawLabelsList.addAll(checkItems(new ArrayList<CFloorItemWithRegion>(floor.getEmployees()), userPrivacy));

        // Preselection is matched against the filtered list, so an id passed in for an item that
        // is now hidden or missing is silently dropped.
        selectedItems.addAll(findSelectedItems(rawLabelsList));

        items = rawLabelsList;

        adapter.addAll(items);
        adapter.setCheckedList(selectedItems);
        // The adapter has already added or removed the item in this same list before calling back,
        // so the contains checks stop it from being added twice or removed from a list that lacks
        // it. The host is then told about the single change.
        adapter.setOnCheckBoxClickListener(new OnCheckBoxClickListener() {
            @Override
            public void onClick(boolean checked, CFloorItemWithRegion selectedItem) {
                // track checked items locally
                if (checked && !selectedItems.contains(selectedItem)) {
                    selectedItems.add(selectedItem);
                } else if (!checked && selectedItems.contains(selectedItem)) {
                    selectedItems.remove(selectedItem);
                }
                if (listenerResult != null) {
                    listenerResult.onItemChange(checked, selectedItem);
                }
            }
        });
        lvWithLabels.setAdapter(adapter);
        lvWithLabels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In region-editing mode, row taps are ignored and only the checkboxes act.
                // Otherwise the tapped item's popup event is posted on the application bus and the
                // dialog closes, even if no event was posted.
                if (!modifyRegion) {
                    final CFloorItemWithRegion item = adapter.getItem(i);
                    if (listener != null && item != null) {
                        CApplication.BUS.post(new ShowLabelPopupEvent(item));
                    }
                    dismiss();
                }
            }
        });
    }


    /**
     * An item is kept only if its privacy for this role is not NOT_SHOW and it is either free of a
     * region or regions are being edited. For example, an item visible to the role but already
     * bound to a region is dropped when modifyRegion is false.
     */
    private boolean checkPrivacyAndBoundRegion(CFloorItemWithRegion item, String userPrivacy) {
        return MarkerUtil.getPrivacy(item, userPrivacy) != MarkerUtil.MarkerPrivacy.NOT_SHOW && (item.getRegion() == null || modifyRegion);
    }

    @NonNull
    private List<CFloorItemWithRegion> checkItems(@NonNull List<CFloorItemWithRegion> rawItems, String userPrivacy) {
        List<CFloorItemWithRegion> items = new ArrayList<>();
        for (CFloorItemWithRegion item : rawItems) {
            if (!checkPrivacyAndBoundRegion(item, userPrivacy)) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    @NonNull
    private List<CFloorItemWithRegion> findSelectedItems(@NonNull List<CFloorItemWithRegion> rawItems) {
        List<CFloorItemWithRegion> selectedItems = new ArrayList<>();
        for (CFloorItemWithRegion item : rawItems) {
            if (item instanceof CLabel &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CLabel.class) == null
                            || !selectedItemMap.get(CLabel.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CIcon &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CIcon.class) == null
                            || !selectedItemMap.get(CIcon.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CContainer &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CContainer.class) == null
                            || !selectedItemMap.get(CContainer.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CBeacon &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CBeacon.class) == null
                            || !selectedItemMap.get(CBeacon.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CEmployee &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CEmployee.class) == null
                            || !selectedItemMap.get(CEmployee.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CWifiAccessPoint &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CWifiAccessPoint.class) == null
                            || !selectedItemMap.get(CWifiAccessPoint.class).contains(item.getServerId())
                    )) {
                continue;
            }
            if (item instanceof CHeatmarker &&
                    (selectedItemMap == null
                            || selectedItemMap.get(CHeatmarker.class) == null
                            || !selectedItemMap.get(CHeatmarker.class).contains(item.getServerId())
                    )) {
                continue;
            }
            selectedItems.add(item);
        }
        return selectedItems;
    }

    public interface FloorItemSelectListListener {
        /**
         * Called once when Done is pressed, with every checked item.
         */
        void onComplete(List<CFloorItemWithRegion> checkedItemsList);

        /**
         * Called on each checkbox toggle with the new state.
         */
        void onItemChange(boolean checked, CFloorItemWithRegion selectedItem);
    }

    /**
     * List adapter that picks a row layout by item class and draws a checkbox whose state comes
     * from checkedList. It reports each toggle through OnCheckBoxClickListener after updating that
     * list itself.
     */
    public class ItemsMelvolorAdapter extends BaseMelvolorAdapter<CFloorItemWithRegion> {
        /**
         * Row type ids returned by getItemViewType. Items that match none of the known classes get
         * VIEW_TYPE_NONE, and getView gives them no holder or checkbox.
         */
        private static final int VIEW_TYPE_NONE                   = 99;
        private static final int VIEW_TYPE_ITEM_TEXT              = 0;
        private static final int VIEW_TYPE_ITEM_ICON              = 1;
        private static final int VIEW_TYPE_ITEM_BEACON            = 2;
        private static final int VIEW_TYPE_ITEM_WIRELESS          = 3;
        private static final int VIEW_TYPE_ITEM_HEATMARKER        = 4;

        /**
         * Replaced in initView by the fragment's selectedItems list, so both sides read and change
         * the same list object.
         */
        private List<CFloorItemWithRegion> checkedList = new ArrayList<>();
        private OnCheckBoxClickListener listener;

        ItemsMelvolorAdapter(Context context) {
            super(context);
        }

        List<CFloorItemWithRegion> getCheckedList() {
            return checkedList;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes from either side are
         * visible to the other.
         */
        void setCheckedList(List<CFloorItemWithRegion> checkedList) {
            this.checkedList = checkedList;
        }

        void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            CFloorItemWithRegion item = getItem(position);
            if (item instanceof CFloorItemText) {
                return VIEW_TYPE_ITEM_TEXT;
            } else if (item instanceof CFloorItemIcon) {
                return VIEW_TYPE_ITEM_ICON;
            } else if (item instanceof CBeacon) {
                return VIEW_TYPE_ITEM_BEACON;
            } else if (item instanceof CWifiAccessPoint) {
                return VIEW_TYPE_ITEM_WIRELESS;
            } else if (item instanceof CHeatmarker) {
                return VIEW_TYPE_ITEM_HEATMARKER;
            } else {
                return VIEW_TYPE_NONE;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public CFloorItemWithRegion getItem(final int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HolderWithCheckBox holder;
            final CFloorItemWithRegion item = getItem(position);
            int type = getItemViewType(position);

            if (type == VIEW_TYPE_ITEM_TEXT) {
                ViewHolderLabel viewHolderLabel;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
                    viewHolderLabel = new ViewHolderLabel();
                    viewHolderLabel.title = (TextView) convertView.findViewById(R.id.text);
                    viewHolderLabel.checkBox = (CheckBox) convertView.findViewById(R.id.cbmCheckBox);

                    // hide business detail views
                    convertView.findViewById(R.id.business_name).setVisibility(View.GONE);
                    convertView.findViewById(R.id.address).setVisibility(View.GONE);
                    convertView.findViewById(R.id.country).setVisibility(View.GONE);
                    convertView.findViewById(R.id.schedule).setVisibility(View.GONE);
                    convertView.setTag(viewHolderLabel);
                } else {
                    viewHolderLabel = (ViewHolderLabel) convertView.getTag();
                }
                holder = viewHolderLabel;
                // getItem is called again here and cast to the text type chosen by
                // getItemViewType, so the cast matches the view type.
                CFloorItemText floorItem = (CFloorItemText) getItem(position);
                if (floorItem != null) {
                    viewHolderLabel.title.setText(floorItem.getText());
                }
            } else if (getItemViewType(position) == VIEW_TYPE_ITEM_ICON) {
                ViewHolderIcon viewHolderIcon;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_item_icon, parent, false);
                    viewHolderIcon = new ViewHolderIcon();
                    viewHolderIcon.title = (TextView) convertView.findViewById(R.id.text);
                    viewHolderIcon.image = (ImageView) convertView.findViewById(R.id.ivIcon);
                    viewHolderIcon.checkBox = (CheckBox) convertView.findViewById(R.id.cbmCheckBox);
                    convertView.setTag(viewHolderIcon);
                } else {
                    viewHolderIcon = (ViewHolderIcon) convertView.getTag();
                }
                holder = viewHolderIcon;
                CFloorItemIcon floorItem = (CFloorItemIcon) getItem(position);
                if (floorItem != null) {
                    // The icon row's title shows the item's privacy value. The picture is loaded
                    // asynchronously by ImageLoader from the URL that NetworkModule builds from
                    // the item's image path.
                    viewHolderIcon.title.setText(floorItem.getPrivacy());
                    ImageLoader.getInstance().displayImage(NetworkModule.get().generateImageUrl(floorItem.getImageUrl()), viewHolderIcon.image);
                }
            } else if (getItemViewType(position) == VIEW_TYPE_ITEM_BEACON) {
                ViewHolderBeacon viewHolderBeacon;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
                    viewHolderBeacon = new ViewHolderBeacon();
                    viewHolderBeacon.title = (TextView) convertView.findViewById(R.id.text);
                    viewHolderBeacon.checkBox = (CheckBox) convertView.findViewById(R.id.cbmCheckBox);

                    // hide business detail views
                    convertView.findViewById(R.id.business_name).setVisibility(View.GONE);
                    convertView.findViewById(R.id.address).setVisibility(View.GONE);
                    convertView.findViewById(R.id.country).setVisibility(View.GONE);
                    convertView.findViewById(R.id.schedule).setVisibility(View.GONE);
                    convertView.setTag(viewHolderBeacon);
                } else {
                    viewHolderBeacon = (ViewHolderBeacon) convertView.getTag();
                }
                holder = viewHolderBeacon;
                CBeacon beacon = (CBeacon) getItem(position);
                if (beacon != null) {
                    // An empty or null manufacturer becomes "Unknown". For example, with no
                    // manufacturer, major 1 and minor 2, the title reads "Unknown <uuid> [1.2]".
                    String manufacturer = !TextUtils.isEmpty(beacon.getManufacturer()) ? beacon.getManufacturer() : "Unknown";
                    viewHolderBeacon.title.setText(manufacturer + " " + beacon.getUuid() + " [" + beacon.getMajorValue() + "." + beacon.getMinorValue() + "]");
                }
            } else if (getItemViewType(position) == VIEW_TYPE_ITEM_WIRELESS) {
                ViewHolderWireless viewHolderWireless;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
                    viewHolderWireless = new ViewHolderWireless();
                    viewHolderWireless.title = (TextView) convertView.findViewById(R.id.text);
                    viewHolderWireless.checkBox = (CheckBox) convertView.findViewById(R.id.cbmCheckBox);

                    // hide business detail views
                    convertView.findViewById(R.id.business_name).setVisibility(View.GONE);
                    convertView.findViewById(R.id.address).setVisibility(View.GONE);
                    convertView.findViewById(R.id.country).setVisibility(View.GONE);
                    convertView.findViewById(R.id.schedule).setVisibility(View.GONE);
                    convertView.setTag(viewHolderWireless);
                } else {
                    viewHolderWireless = (ViewHolderWireless) convertView.getTag();
                }
                holder = viewHolderWireless;
                CWifiAccessPoint wifiAccessPoint = (CWifiAccessPoint) getItem(position);
                if (wifiAccessPoint != null) {
                    // Shows the manufacturer, or "Unknown", followed by a space and the SSID.
                    String manufacturer = !TextUtils.isEmpty(wifiAccessPoint.getManufacturer()) ? wifiAccessPoint.getManufacturer() : "Unknown";
                    viewHolderWireless.title.setText(manufacturer + " " + wifiAccessPoint.getSsid());
                }
            } else if (getItemViewType(position) == VIEW_TYPE_ITEM_HEATMARKER) {
                // Heatmarker rows reuse the ViewHolderWireless holder type, because it has the
                // same title and checkbox fields.
                ViewHolderWireless viewHolderHeatmarker;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_item_label, parent, false);
                    viewHolderHeatmarker = new ViewHolderWireless();
                    viewHolderHeatmarker.title = (TextView) convertView.findViewById(R.id.text);
                    viewHolderHeatmarker.checkBox = (CheckBox) convertView.findViewById(R.id.cbmCheckBox);

                    // hide business detail views
                    convertView.findViewById(R.id.business_name).setVisibility(View.GONE);
                    convertView.findViewById(R.id.address).setVisibility(View.GONE);
                    convertView.findViewById(R.id.country).setVisibility(View.GONE);
                    convertView.findViewById(R.id.schedule).setVisibility(View.GONE);
                    convertView.setTag(viewHolderHeatmarker);
                } else {
                    viewHolderHeatmarker = (ViewHolderWireless) convertView.getTag();
                }
                holder = viewHolderHeatmarker;
                CHeatmarker heatmarker = (CHeatmarker) getItem(position);

                if (heatmarker != null) {
                    // Shows the custom text, or "Unknown" when it is empty, followed by the server
                    // id. For example, no text and id 42 give "Unknown 42".
                    String customText = !TextUtils.isEmpty(heatmarker.getCustomText()) ? heatmarker.getCustomText() : "Unknown";
                    viewHolderHeatmarker.title.setText(customText + " " + heatmarker.getServerId());
                }
            } else {
                holder = null;
            }
            // 16dp of horizontal padding and a 48dp minimum height are converted to pixels and
            // applied on every bind, including for recycled rows.
            int paddingHorizontalPx = (int) ImageUtils.convertDpToPixel(16);
            int minHeightPx = (int) ImageUtils.convertDpToPixel(48);

            convertView.setPadding(paddingHorizontalPx, 0, paddingHorizontalPx, 0);
            convertView.setMinimumHeight(minHeightPx);


            if (holder != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Recycled rows keep the checkbox state from their last item, so it is reset from
                // checkedList every time a row is bound.
                holder.checkBox.setChecked(checkedList.contains(item));

                // The listener is replaced on each bind so that it captures this row's current
                // item and holder, not the item the recycled view last showed. checkedList is
                // updated first and the outer listener is told afterwards.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.checkBox.isChecked()) {
                            checkedList.add(item);
                        } else {
                            checkedList.remove(item);
                        }
                        if (listener != null) {
                            listener.onClick(holder.checkBox.isChecked(), item);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Base holder for the checkbox, which every row type has and getView binds in one place.
         */
        private class HolderWithCheckBox {
            CheckBox checkBox;
        }


        /**
         * Cached title view for text rows.
         */
        private class ViewHolderLabel extends HolderWithCheckBox {
            TextView title;

        }

        /**
         * Cached title and image views for icon rows.
         */
        private class ViewHolderIcon extends HolderWithCheckBox {
            TextView  title;
            ImageView image;

        }

        /**
         * Cached title view for beacon rows.
         */
        private class ViewHolderBeacon extends HolderWithCheckBox {
            TextView title;

        }

        /**
         * Cached title view for wireless rows, also used for heatmarker rows.
         */
        private class ViewHolderWireless extends HolderWithCheckBox {
            TextView title;

        }

    }

    public interface OnCheckBoxClickListener {
        /**
         * Gets the new checked state and the item after the adapter has already updated its
         * checked list.
         */
        void onClick(boolean checked, CFloorItemWithRegion selectedItem);
    }


    @Override
    protected String getScreenName() {
        return "Bind Floor Items with Region Screen";
    }

}
