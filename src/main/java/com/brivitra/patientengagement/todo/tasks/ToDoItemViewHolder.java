package com.brivitra.patientengagement.todo.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.ToDoModel;

/**
 * A row of the to-do list, bound to its item.
 */
public abstract class ToDoItemViewHolder extends RecyclerView.ViewHolder {

    public ToDoItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object data, ToDoModel model);
}
