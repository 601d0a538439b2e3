/*
 * Holds one list row, shows its title, and reports taps on the whole row to the listener as the
 * row's current adapter position.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

public class QuestionnaireViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    public QuestionnaireViewHolder(View itemView, QuestionnaireAdapter.OnItemClickListener listener) {
        super(itemView);
        this.titleText = itemView.findViewById(R.id.wp_todo_questionnaires_list_task_title_text);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION for a row that is removed or waiting for
                // layout, and such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }
}
