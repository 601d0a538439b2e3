/*
 * Turns a mixed list of row objects into to-do list rows. setRows swaps in the model, the rows and
 * whether actions are allowed, then redraws everything. getItemViewType picks a view type from
 * each row's class, onCreateViewHolder inflates the matching holder, and onBindViewHolder hands
 * the row and the current model to that holder's bind. Taps on text rows report their adapter
 * position to the click listener, and ticking a task's checkbox reports that task to the done
 * listener.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoListItem;
import com.brivitra.patientengagement.todo.models.ToDoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a to-do list: the progress summary, the task occurrences (checked off when done),
 * the other items, the links to the overdue and future tasks, and the changes.
 */
public class ToDoListAdapter extends RecyclerView.Adapter<ToDoItemViewHolder> {

    /**
     * Told which row (by position) was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Told that a task occurrence was checked off.
     */
    public interface OnTaskDoneListener {
        void onTaskDone(ToDoModel.TaskItem item);
    }

    /**
     * View type codes returned by getItemViewType; TYPE_CHANGE and TYPE_OTHER have no case of
     * their own in onCreateViewHolder, so both get the text-row holder.
     */
    private static final int TYPE_SUMMARY = 0;
    private static final int TYPE_LINK = 1;
    private static final int TYPE_TASK = 2;
    private static final int TYPE_OTHER = 3;
    private static final int TYPE_CHANGE = 4;

    private final OnItemClickListener clickListener;
    private final OnTaskDoneListener doneListener;
    /**
     * The adapter's own list: setRows copies the caller's elements in, so later changes to the
     * caller's list don't show until setRows is called again.
     */
    private final List<Object> rows = new ArrayList<>();
    private ToDoModel model;
    /**
     * Whether task checkboxes may be ticked; when false, every unfinished task's box is disabled
     * at bind time.
     */
    private boolean allowActions;

    public ToDoListAdapter(OnItemClickListener clickListener, OnTaskDoneListener doneListener) {
        this.clickListener = clickListener;
        this.doneListener = doneListener;
    }

    /**
     * Replaces everything at once; notifyDataSetChanged rebinds every visible row, so each one
     * picks up the new model and allowActions.
     */
    public void setRows(ToDoModel model, List<?> rows, boolean allowActions) {
        this.model = model;
        this.allowActions = allowActions;
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * Lets a click listener map the position it was given back to the row object; a position
     * outside the list throws.
     */
    public Object getRow(int position) {
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the instanceof checks decides the type, and any row not matched by them
        // becomes TYPE_OTHER.
        Object row = rows.get(position);
        if (row instanceof TaskCountItem) {
            return TYPE_SUMMARY;
        } else if (row instanceof TaskLinkItem) {
            return TYPE_LINK;
        } else if (row instanceof ToDoModel.TaskItem) {
            return TYPE_TASK;
        } else if (row instanceof ToDoChange) {
            return TYPE_CHANGE;
        }
        return TYPE_OTHER;
    }

    @NonNull
    @Override
    public ToDoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SUMMARY:
                return new TasksSummaryViewHolder(inflater.inflate(R.layout.wp_todo_tasks_summary, parent, false));
            case TYPE_LINK:
                // The overdue and future counts are read from the model when the holder is
                // created, and are 0 when no model has been set yet.
                return new TaskLinkViewHolder(inflater.inflate(R.layout.wp_todo_task_link, parent, false), clickListener,
                        model != null ? model.getOverdueCount() : 0, model != null ? model.getFutureCount() : 0);
            case TYPE_TASK:
                return new TaskViewHolder(inflater.inflate(R.layout.wp_todo_task_row, parent, false));
            default:
                return new TextRowViewHolder(inflater.inflate(R.layout.wp_todo_item_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ToDoItemViewHolder holder, int position) {
        holder.bind(rows.get(position), model);
    }

    /**
     * A task occurrence: its title and time, and a box that checks it off.
     */
    private class TaskViewHolder extends ToDoItemViewHolder {
        private final TextView title;
        private final TextView time;
        private final CheckBox done;

        TaskViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.wp_todo_task_title);
            time = itemView.findViewById(R.id.wp_todo_task_time);
            done = itemView.findViewById(R.id.wp_todo_task_done);
        }

        @Override
        public void bind(Object data, ToDoModel model) {
            ToDoModel.TaskItem item = (ToDoModel.TaskItem) data;
            title.setText(item.getTask().getTitle());
            time.setText(item.getInstance().getInstant() != null
                    ? DateFormat.getTimeFormat(itemView.getContext()).format(item.getInstance().getInstant()) : "");
            // The old listener is removed before setChecked, so restoring a recycled row's state
            // doesn't fire the previous item's done callback.
            done.setOnCheckedChangeListener(null);
            done.setChecked(item.getInstance().isDone());
            // A done occurrence stays checked and disabled, so it can't be unticked from the list.
            done.setEnabled(allowActions && !item.getInstance().isDone());
            done.setOnCheckedChangeListener((button, checked) -> {
                // Only a tick is reported; the box is disabled at once, so a second tap can't
                // report the same occurrence again.
                if (checked) {
                    button.setEnabled(false);
                    doneListener.onTaskDone(item);
                }
            });
        }
    }

    /**
     * An appointment, advisory or order, or a change, as text.
     */
    private class TextRowViewHolder extends ToDoItemViewHolder {
        private final TextView title;

        TextRowViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.wp_todo_item_title);
            itemView.setOnClickListener(view -> {
                // The position is read when the tap happens, since it can change after binding;
                // NO_POSITION means the row is leaving the list, and the tap is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(position);
                }
            });
        }

        @Override
        public void bind(Object data, ToDoModel model) {
            if (data instanceof ToDoModel.OtherItem) {
                title.setText(((ToDoModel.OtherItem) data).getItem().getTitle());
            } else if (data instanceof ToDoChange) {
                ToDoChange change = (ToDoChange) data;
                title.setText(change.getDescription());
                // Unread changes show in bold and read ones in normal weight; the typeface is set
                // on every bind of a change because the view may be recycled.
                title.setTypeface(null, change.isRead() ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
            } else if (data instanceof ToDoListItem) {
                title.setText("");
            }
        }
    }
}
