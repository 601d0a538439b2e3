/*
 * Shows the tours of the building loaded from the id in the arguments as a checkable list, and
 * reports the checked tours when Done is tapped. The host is found in onAttach: the parent
 * fragment if there is one, otherwise the attaching context. initView loads the building, creates
 * the empty selection list and binds the adapter. Row clicks add tours to or remove them from that
 * list. The Done item hands the list to the host and closes the dialog.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CTour;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of {@link CTour}s which could be deleted.
 * Launching activity or parent fragment should implement {@link DeleteTourDialogFragmentListener} in order to
 * receive callback with to-be-deleted elements.
 */
public class DeleteTourDialogFragment extends BaseDialogFragment {

    /**
     * Argument key holding the id that getInstance receives and initView passes to CBuilding.load.
     */
    private static final String KEY_IMAGE_ID = "floor_id";

    /**
     * Set in onAttach before any view exists, so the Done handler can call it without a null
     * check.
     */
    private DeleteTourDialogFragmentListener listener;
    private Toolbar toolbar;
    /**
     * Tours whose checkbox is ticked; filled and emptied only by row clicks, and read by the
     * adapter to restore check state when rows are rebound.
     */
    private List<CTour> deleteCTourList;

    /**
     * Stores the id in the arguments Bundle rather than a field so it is still there when the
     * framework recreates the fragment.
     */
    public static DeleteTourDialogFragment getInstance(long imageId) {
        DeleteTourDialogFragment dialogFragment = new DeleteTourDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_IMAGE_ID, imageId);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the dialog is shown from a child fragment manager, the parent fragment must be the
        // listener and the context is not checked; otherwise the context must be.
        final Fragment parentFragment = getParentFragment();

        if (parentFragment == null && !(context instanceof DeleteTourDialogFragmentListener)
            || parentFragment != null && !(parentFragment instanceof DeleteTourDialogFragmentListener)) {
            // Fails on attach rather than later on Done, so a host that forgets the interface is
            // caught as soon as the dialog is shown.
            throw new ClassCastException("Activity or parent fragment must implement " + DeleteTourDialogFragmentListener.class.getSimpleName()
                + " interface");
        }

        if (parentFragment != null) {
            listener = (DeleteTourDialogFragmentListener) parentFragment;
        } else {
            listener = (DeleteTourDialogFragmentListener) context;
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_delete_tour;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setTitle(R.string.caption_delete_tour);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Listening for done event
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the Done item sends the callback; any other menu item is still reported as
                // handled but does nothing.
                if (item.getItemId() == R.id.action_done) {
                    // Callback to the listener
                    listener.deleteTour(deleteCTourList);
                    dismiss();
                }
                return true;
            }
        });

        final ListView lvElementsList = (ListView) dialog.findViewById(R.id.lvElementsList);
        final Bundle arguments = getArguments();
        // Falls back to 0 when there are no arguments or the key is missing, and that id is then
        // given to CBuilding.load like any other.
        final long imageId = arguments != null ? arguments.getLong(KEY_IMAGE_ID, 0) : 0;
        final CBuilding building = CBuilding.load(imageId);

        // With no building there is nothing to list, so the dialog closes at once and the adapter
        // is never set.
        if (building == null) {
            dismiss();
            return;
        }
        List<CTour> cToursList = building.getTours();
        // The tour count is only the starting capacity; the list starts empty, so nothing is
        // checked when the dialog opens.
        deleteCTourList = new ArrayList<>(cToursList.size());
        lvElementsList.setAdapter(new CTourArrayMelvolorAdapter(getActivity(), cToursList));
    }

    @Override
    protected String getScreenName() {
        return "Delete Tour Screen";
    }

    /**
     * Custom adapter class for the ListView.
     */
    private class CTourArrayMelvolorAdapter extends BaseMelvolorAdapter<CTour> {

        CTourArrayMelvolorAdapter(final Context context, final List<CTour> objects) {
            super(context, objects);
        }

        /**
         * Uses the view-holder pattern: a new row is inflated only when there is no recycled view,
         * and a recycled row gets its child views back from its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder viewHolder;

            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_tours_list, parent, false);
                viewHolder = new Holder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                viewHolder.mcbCheckBox = (CheckBox) convertView.findViewById(R.id.mcbCheckBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }

            // Setting view fields
            final CTour cTour = getItem(position);

            if (cTour != null) {
                viewHolder.tvName.setText(cTour.getName());
                viewHolder.tvCategoryName.setText(cTour.getCategory());
                viewHolder.tvDescription.setText(cTour.getDescription());
                // Recycled rows keep the old checkbox state, so it is recomputed from the
                // selection list on each bind; contains relies on CTour.equals.
                viewHolder.mcbCheckBox.setChecked(deleteCTourList.contains(cTour));
                // A fresh listener is set on every bind so that it captures this position's tour
                // and not the tour the recycled row last showed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox is flipped first, and its new state decides the action, so
                        // list membership and the shown tick stay in step; a tour is added only
                        // when unticked before, so it never goes in twice.
                        viewHolder.mcbCheckBox.setChecked(!viewHolder.mcbCheckBox.isChecked());
                        if (viewHolder.mcbCheckBox.isChecked()) {
                            deleteCTourList.add(cTour);
                        } else {
                            deleteCTourList.remove(cTour);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * View holder implementation.
         */
        private class Holder {
            TextView tvName;
            TextView tvCategoryName;
            TextView tvDescription;
            CheckBox mcbCheckBox;
        }
    }

    /**
     * Activities or parent fragments which launch this dialog fragment should implement this interface in order to
     * receive callback events with a list of elements selected for deletion.
     */
    public interface DeleteTourDialogFragmentListener {
        void deleteTour(List<CTour> deleteCTourList);
    }
}
