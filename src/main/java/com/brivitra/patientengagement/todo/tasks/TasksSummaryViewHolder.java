package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoModel;
import com.brivitra.patientengagement.todo.utilities.ThemeColorUtil;

/**
 * Viewholder pattern for the summary card bindings
 */
public class TasksSummaryViewHolder extends ToDoItemViewHolder {
    private LinearLayout progressContainer;
    private ArcProgress progressArc;
    private TextView headerText;
    private TextView detailsText;
    private TextView noTasksText;
    private ImageView thumbsUp;
    private LinearLayout thumbContainer;

    public TasksSummaryViewHolder(View rootView) {
        super(rootView);
        thumbContainer = rootView.findViewById(R.id.thumbContainer);
        headerText = rootView.findViewById(R.id.wp_header_text);
        detailsText = rootView.findViewById(R.id.wp_details_text);
        noTasksText = rootView.findViewById(R.id.wp_no_tasks_text);
        thumbsUp = rootView.findViewById(R.id.wp_thumbs_up);
        progressContainer = rootView.findViewById(R.id.progressContainer);
        // progressTitle is tinted here but not kept as a field, because bindSummary never touches
        // it.
        TextView progressTitle = rootView.findViewById(R.id.progressTitle);
        progressTitle.setTextColor(ThemeColorUtil.getPrimaryColor(rootView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        progressArc = rootView.findViewById(R.id.progressArc);
        progressArc.setTextColor(ThemeColorUtil.getPrimaryColor(rootView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        progressArc.setFinishedStrokeColor(ThemeColorUtil.getPrimaryColor(rootView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        progressArc.setUnfinishedStrokeColor(ThemeColorUtil.getSecondaryColor(rootView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        // The arc's label text is set once here and is not changed by any bind.
        progressArc.setBottomText(rootView.getContext().getString(R.string.wp_todo_complete));
    }

    public void bindSummary(TaskCountItem summary, ToDoModel model) {
        int totalTasks = summary.getTotalCount();
        int tasksDone = summary.getCompletedCount();
        int tasksRemaining = summary.getRemainingCount();
        if (totalTasks > 0) { //Tasks today?
            noTasksText.setVisibility(View.GONE);
            // Done equal to total selects the thank-you card. For example, 4 of 4 done shows it,
            // while 3 of 4 falls through to the arc.
            if (tasksDone == totalTasks) { //Show thank you card?
                progressContainer.setVisibility(View.GONE);
                thumbContainer.setVisibility(View.VISIBLE);
                thumbsUp.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                detailsText.setVisibility(View.VISIBLE);
                // Within the completed state, the remaining count picks the wording. Zero
                // remaining gives the nice-work message, and any other value gives the
                // no-more-tasks message.
                if (tasksRemaining == 0) {
                    headerText.setText(R.string.wp_todo_nice_work);
                    detailsText.setText(R.string.wp_todo_tasks_completed);
                } else {
                    headerText.setText(R.string.wp_todo_thanks);
                    detailsText.setText(R.string.wp_todo_no_more_tasks);
                }
            } else { //Not all tasks complete, show the progress arc
                progressContainer.setVisibility(View.VISIBLE);
                // The model's percentage is rounded to a whole number before being stored as a
                // float, so 66.7 becomes 67.0. The arc and the accessibility text below then show
                // the same value.
                float progress = (float) Math.round(model.getPercentComplete());
                progressArc.setProgress(progress);
                thumbContainer.setVisibility(View.GONE);
                // The accessibility text formats the same rounded value as an int, so 67.0 is
                // spoken as "67".
                String contentDescription = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf((int) progress));
                progressArc.setContentDescription(contentDescription);
            }
        } else { //No tasks today
            // The no-tasks state hides both the arc and the thumbs-up containers and shows only
            // the message.
            progressContainer.setVisibility(View.GONE);
            thumbContainer.setVisibility(View.GONE);
            noTasksText.setVisibility(View.VISIBLE);
            noTasksText.setText(R.string.wp_todo_no_tasks_today);
        }
        // Colors are reapplied on every bind, whatever the state, using the current theme color
        // type.
        headerText.setTextColor(ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        detailsText.setTextColor(ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        noTasksText.setTextColor(ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                ThemeColorUtil.getThemeColorType()));
        // The thumbs-up drawable is tinted in every state, including when its container is hidden.
        UiUtil.colorifyDrawable(thumbsUp.getDrawable(), ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                ThemeColorUtil.getThemeColorType()));
    }

    @Override
    public void bind(Object data, ToDoModel model) {
        // A ClassCastException is thrown if any item other than a TaskCountItem is bound to this
        // holder.
        bindSummary((TaskCountItem) data, model);
    }
}
