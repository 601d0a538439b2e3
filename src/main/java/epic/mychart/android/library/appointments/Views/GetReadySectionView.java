/*
 * Builds the "get ready" section of an appointment detail screen: a header plus a vertical list of
 * item rows that follow a GetReadyViewModel through the binding framework. setViewModel binds the
 * header and the item list, and the list listener keeps detailViewContainer's children in step
 * with the list entries. It does this with a full rebuild on change and index-based edits on
 * insert, delete and replace. Each row is an item view created by reflection from its
 * GetReadyItemType, wrapped with a thin separator below it. initViews must run before any binding,
 * because the listeners write to the header and container fields it fills.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemType;
import epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.List;

public class GetReadySectionView extends LinearLayout implements AppointmentDetailView {

    public GetReadySectionView(Context context) {
        super(context);
        initViews();
    }

    public GetReadySectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GetReadySectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    /**
     * Inflates the section layout into this view and caches the header and the container that
     * holds the rows; every constructor calls it, so both fields are set before setViewModel can
     * be called.
     */
    private void initViews() {
        View rootView = inflate(getContext(), R.layout.wp_get_ready_section_view, this);
        sectionHeaderView = (SectionHeaderView) rootView.findViewById(R.id.wp_section_header_view);
        detailViewContainer = (LinearLayout) rootView.findViewById(R.id.wp_detail_view_container);
    }

    private SectionHeaderView sectionHeaderView;

    private LinearLayout detailViewContainer;

    @Override
    public void setViewModel(AppointmentSectionViewModel viewModel) {
        // Any other section view model is ignored, and the bindings already on this view stay in
        // place.
        if (!(viewModel instanceof GetReadyViewModel)) {
            return;
        }
        final GetReadyViewModel getReadyViewModel = (GetReadyViewModel) viewModel;
        // Drops every binding this view holds as an observer before binding again, so the
        // listeners of an earlier view model stop changing this view's header and rows.
        PEBindingManager.removeBindingsFromObserver(this);

        // Header setup
        getReadyViewModel.sectionHeader.bindAndFire(this, new IPEChangeEventListener<GetReadySectionView, SectionHeaderViewModel>() {
            @Override
            public void onChange(GetReadySectionView bindingObject, SectionHeaderViewModel oldValue,
                          SectionHeaderViewModel model) {
                if (model == null) {
                    sectionHeaderView.setVisibility(View.GONE);
                } else {
                    sectionHeaderView.setVisibility(View.VISIBLE);
                    sectionHeaderView.setViewModel(model);
                }
            }
        });

        // Item collection setup
        getReadyViewModel.itemList.items.bindAndFire(this, new IPEListEventListener<GetReadySectionView, GetReadyViewModel.ItemList.Entry>() {
            @Override
            public void onChange(GetReadySectionView bindingObject, List<GetReadyViewModel.ItemList.Entry> oldItems, List<GetReadyViewModel.ItemList.Entry> newItems) {
                // A full change clears the container and adds one row per entry in list order, so
                // child index i matches list index i; onInsert, onDelete and onReplace all rely on
                // that match.
                bindingObject.detailViewContainer.removeAllViews();

                for (GetReadyViewModel.ItemList.Entry viewModelPair : newItems) {
                    GetReadyItemView view = bindingObject.createItemView(viewModelPair.itemType);
                    ItemWithSeparatorView containerView = new ItemWithSeparatorView(bindingObject.getContext(), view);

                    final AppointmentItemViewModel viewModel = viewModelPair.viewModel;
                    // An entry without a view model still gets a row, hidden as GONE, so the child
                    // indices keep matching the list indices.
                    if (viewModel == null) {
                        containerView.setVisibility(View.GONE);
                    } else {
                        view.setViewModel(viewModel);
                    }

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bindingObject.detailViewContainer.addView(containerView, layoutParams);
                }
            }

            @Override
            public void onInsert(GetReadySectionView bindingObject, List<GetReadyViewModel.ItemList.Entry> oldItems, List<GetReadyViewModel.ItemList.Entry> newItems, PEIndexRange indexRange) {
                // Rows go in at their list index in ascending order, so each insert lands after
                // the one before it; for a range of [2, 4), entry 2 goes in at child 2 and entry 3
                // at child 3.
                for (int i = indexRange.getLowerBound(); i < indexRange.getUpperBoundExclusive(); i++) {
                    GetReadyViewModel.ItemList.Entry viewModelPair = newItems.get(i);
                    GetReadyItemView view = bindingObject.createItemView(viewModelPair.itemType);
                    ItemWithSeparatorView containerView = new ItemWithSeparatorView(bindingObject.getContext(), view);

                    final AppointmentItemViewModel viewModel = viewModelPair.viewModel;
                    if (viewModel == null) {
                        containerView.setVisibility(View.GONE);
                    } else {
                        view.setViewModel(viewModel);
                    }

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bindingObject.detailViewContainer.addView(containerView, i, layoutParams);
                }
            }

            @Override
            public void onDelete(GetReadySectionView bindingObject, List<GetReadyViewModel.ItemList.Entry> oldItems, List<GetReadyViewModel.ItemList.Entry> newItems, PEIndexRange indexRange) {
                // Removes from the highest index down, so each removal leaves the lower indices in
                // place; for a range of [1, 3), child 2 is removed and then child 1.
                for (int i = indexRange.getUpperBoundExclusive() - 1; i >= indexRange.getLowerBound(); i--) {
                    bindingObject.detailViewContainer.removeViewAt(i);
                }
            }

            @Override
            public void onReplace(GetReadySectionView bindingObject, List<GetReadyViewModel.ItemList.Entry> oldItems,
                                     List<GetReadyViewModel.ItemList.Entry> newItems, PEIndexRange oldRange, PEIndexRange newRange) {
                // Old rows go out first by their old indices, and then the new rows go in by their
                // new indices in newRange.
                for (int i = oldRange.getUpperBoundExclusive() - 1; i >= oldRange.getLowerBound(); i--) {
                    bindingObject.detailViewContainer.removeViewAt(i);
                }

                // The new rows are built the same way as in onInsert: same item type lookup, same
                // GONE row when the view model is null, and added at their index in newItems.
                for (int i = newRange.getLowerBound(); i < newRange.getUpperBoundExclusive(); i++) {
                    GetReadyViewModel.ItemList.Entry viewModelPair = newItems.get(i);
                    GetReadyItemView view = bindingObject.createItemView(viewModelPair.itemType);
                    ItemWithSeparatorView containerView = new ItemWithSeparatorView(bindingObject.getContext(), view);

                    final AppointmentItemViewModel viewModel = viewModelPair.viewModel;
                    if (viewModel == null) {
                        containerView.setVisibility(View.GONE);
                    } else {
                        view.setViewModel(viewModel);
                    }

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bindingObject.detailViewContainer.addView(containerView, i, layoutParams);
                }
            }
        });
    }

    /**
     * Looks up the view class for the item type and calls its constructor that takes one Context;
     * any failure, such as a missing constructor or an exception inside it, becomes an Error
     * rather than a checked exception.
     */
    private GetReadyItemView createItemView(GetReadyItemType itemType) {
        Class<? extends GetReadyItemView> viewClass = itemType.getItemViewClass();
        try {
            Constructor<? extends GetReadyItemView> constructor = viewClass.getDeclaredConstructor(Context.class);
            return constructor.newInstance(getContext());
        } catch (Exception e) {
            throw new Error("GetReadySectionView - classes that implement " +
                    "IGetReadyItemView must extend from View and they must include the " +
                    "constructor that accepts a single Context parameter. This is needed " +
                    "for abstract instantiation via reflection.");
        }
    }

    /**
     * Stacks an item view and a thin separator vertically, so each row in the section carries its
     * own divider below it.
     */
    private static class ItemWithSeparatorView extends LinearLayout {
        private View separatorView;

        public ItemWithSeparatorView(Context context, GetReadyItemView itemView) {
            super(context);

            setOrientation(VERTICAL);

            // If the item view isn't an Android View, an empty View takes its place, so the row
            // still holds two children.
            View itemViewTmp = new View(context);
            if (itemView instanceof View) {
                itemViewTmp = (View) itemView;
            }

            separatorView = inflate(context, R.layout.wp_thin_separator, null);

            addView(itemViewTmp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // getDimension returns pixels as a float, and the separator height is rounded to the
            // nearest whole pixel; 1.5 becomes 2, for example.
            float height = getResources().getDimension(R.dimen.wp_separator_height);
            addView(separatorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(height)));
        }
    }
}
