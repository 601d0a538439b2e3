/*
 * Shows holder objects in a RecyclerView, where each holder builds its own row view, so the
 * adapter does no binding itself. setItems replaces the holders and raises a running offset. A
 * row's view type is the offset plus its position, and onCreateViewHolder subtracts the offset to
 * find the holder that builds the view. Section holders fill a vertical layout with one view per
 * appointment row, header holders inflate a title, and the footer holder is a blank view whose
 * height can change after it is shown.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentHeaderItem;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItem;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.GenericMessageViewModel;
import epic.mychart.android.library.appointments.ViewModels.LoadMoreViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentViewModel;
import epic.mychart.android.library.appointments.Views.AppointmentItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.GenericMessageItemView;
import epic.mychart.android.library.appointments.Views.LoadMoreItemView;
import epic.mychart.android.library.appointments.Views.LoadingItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;

/**
 * The rows of the appointment list: a title, a part of the list (its appointment rows follow the
 * part as it loads), and the footer that keeps the last row clear of the schedule button.
 */
class AppointmentListAdapter extends RecyclerView.Adapter<AppointmentListAdapter.RowHolder> {
    private final Context context;
    private final List<AppointmentItemHolder> items = new ArrayList<>();
    /**
     * The sum of the sizes of all earlier item lists. It only grows, so view types from an earlier
     * list are never used again for a later one.
     */
    private int viewTypeOffset;

    AppointmentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The offset rises by the old size before the list is cleared. After a first list of 3 items
     * (types 0 to 2), a new list of 4 items gets types 3 to 6, so RecyclerView cannot reuse a view
     * built by an old holder. Every element must be an AppointmentItemHolder, or the cast throws
     * ClassCastException.
     */
    void setItems(List items) {
        viewTypeOffset += this.items.size();
        this.items.clear();
        for (Object item : items) {
            this.items.add((AppointmentItemHolder) item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With one type per position, onCreateViewHolder runs for each position that has no view
        // yet, so every row view comes from its own holder.
        return viewTypeOffset + position;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = items.get(viewType - viewTypeOffset).createView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    /**
     * Left empty because each view is filled when its holder creates it, and for sections the rows
     * binding keeps it current.
     */
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    /**
     * A part of the list: its rows, one view each, redrawn when the part's rows change.
     */
    static class AppointmentItemHolder {
        AppointmentListItem item;

        void setItem(AppointmentListItem item) {
            this.item = item;
        }

        View createView(Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The callback clears the layout and builds a view for every row in the new list,
            // ignoring oldRows, so any change to the rows redraws the whole section.
            item.rows.bindAndFire(layout, (view, oldRows, rows) -> {
                view.removeAllViews();
                for (AppointmentViewModel row : rows) {
                    View rowView = rowView(context, row);
                    ((AppointmentItemView) rowView).setViewModel(row);
                    view.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            });
            return layout;
        }

        private static View rowView(Context context, AppointmentViewModel row) {
            if (row instanceof FutureAppointmentViewModel) {
                return new FutureAppointmentItemView(context);
            }
            if (row instanceof PastAppointmentViewModel) {
                return new PastAppointmentItemView(context);
            }
            if (row instanceof LoadMoreViewModel) {
                return new LoadMoreItemView(context);
            }
            if (row instanceof GenericMessageViewModel) {
                return new GenericMessageItemView(context);
            }
            return new LoadingItemView(context);
        }
    }

    /**
     * The title over a part of the list.
     */
    static class AppointmentHeaderHolder extends AppointmentItemHolder {
        @Override
        View createView(Context context) {
            // The holder's item must be an AppointmentHeaderItem, because its title is read
            // through a cast.
            View view = View.inflate(context, R.layout.wp_apt_list_header, null);
            ((TextView) view.findViewById(R.id.wp_apt_list_header_title)).setText(((AppointmentHeaderItem) item).title);
            return view;
        }
    }

    /**
     * Empty space under the last row, as tall as the schedule button that floats over the list.
     */
    static class AppointmentFooterHolder extends AppointmentItemHolder {
        private int height;
        private View view;

        AppointmentFooterHolder(int height) {
            this.height = height;
        }

        /**
         * Before createView has run, or while the view has no layout params, only the stored
         * height changes. The view picks up that height when its params are set.
         */
        void setHeight(int height) {
            this.height = height;
            if (view != null && view.getLayoutParams() != null && view.getLayoutParams().height != height) {
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        }

        @Override
        View createView(Context context) {
            // Overriding setLayoutParams puts the stored height on whatever params are given. The
            // wrap-content params from onCreateViewHolder therefore become a fixed height, for
            // example 168 pixels if setHeight(168) ran first.
            view = new View(context) {
                @Override
                public void setLayoutParams(ViewGroup.LayoutParams params) {
                    params.height = height;
                    super.setLayoutParams(params);
                }
            };
            return view;
        }
    }
}
