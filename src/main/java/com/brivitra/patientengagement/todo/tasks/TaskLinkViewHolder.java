/*
 * Binds a link row in the to-do list that leads from the today view to the overdue or the future
 * tasks. The constructor wires the row's click to the adapter listener and keeps the overdueHidden
 * and futureHidden counts. bindLink hides the row when the count for its link type is zero.
 * Otherwise it picks the text and icon by link type and tints both with the theme's primary color.
 * A click reports only the adapter position, so the listener must map that position back to its
 * item.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoModel;
import com.brivitra.patientengagement.todo.utilities.ThemeColorUtil;

public class TaskLinkViewHolder extends ToDoItemViewHolder implements View.OnClickListener {
    private ToDoListAdapter.OnItemClickListener clickListener;
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    private int overdueHidden;
    private int futureHidden;

    TaskLinkViewHolder(View rootView, ToDoListAdapter.OnItemClickListener clickListener, int overdueHidden, int futureHidden) {
        super(rootView);
        this.clickListener = clickListener;
        this.futureHidden = futureHidden;
        this.overdueHidden = overdueHidden;
        this.rootView = rootView;
        rootView.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.linkTitle);
        iconView = rootView.findViewById(R.id.linkImage);
    }

    public void onClick(View v) {
        // During removal or rebinding the position is NO_POSITION. Such a click is dropped rather
        // than passed to the listener with an invalid index.
        int position = getAdapterPosition();
        if(position == RecyclerView.NO_POSITION) return;
        clickListener.onItemClick(position);
    }

    public void bindLink(TaskLinkItem link, ToDoModel model) {
        // && binds tighter than ||, so the row is hidden in two cases: a future link with
        // futureHidden 0, or an overdue link with overdueHidden 0. For example, an overdue link
        // with overdueHidden 3 is shown.
        if(link.getLinkType() == TaskLinkItem.LinkType.TODAY_TO_FUTURE && futureHidden == 0 || link.getLinkType() == TaskLinkItem.LinkType.TODAY_TO_OVERDUE && overdueHidden == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            String linkText = "";
            Drawable linkIcon = null;
            switch(link.getLinkType()) {
                case TODAY_TO_FUTURE:
                    linkText = itemView.getContext().getString(R.string.wp_todo_future_task_list_link);
                    linkIcon = itemView.getContext().getDrawable(R.drawable.future_task_icon);
                    break;
                case TODAY_TO_OVERDUE:
                    if (overdueHidden == 0) {
                        linkText = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link).toUpperCase(LocaleUtil.getFormatterLocale());
                    } else {
                        // The hidden count is formatted into the string as text, and the whole
                        // label is then upper-cased with the formatter locale. For example,
                        // overdueHidden 3 puts "3" into the label.
                        linkText = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, Integer.toString(overdueHidden)).toUpperCase(LocaleUtil.getFormatterLocale());
                    }
                    linkIcon = itemView.getContext().getDrawable(R.drawable.overdue_task_icon);
                    break;
            }
            titleView.setText(linkText);
            titleView.setTextColor(ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                    ThemeColorUtil.getThemeColorType()));
            // linkIcon stays null when the switch matches neither case. The icon view is then set
            // to GONE, so a recycled row does not keep an older image.
            if(linkIcon != null){
                iconView.setVisibility(View.VISIBLE);
                UiUtil.colorifyDrawable(linkIcon,ThemeColorUtil.getPrimaryColor(itemView.getContext(),
                        ThemeColorUtil.getThemeColorType()));
                iconView.setImageDrawable(linkIcon);
            }else{
                iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(Object data, ToDoModel model) {
        // A ClassCastException is thrown if any item other than a TaskLinkItem is bound to this
        // holder.
        bindLink((TaskLinkItem) data, model);
    }
}
