/*
 * Binds a list of title strings to rows, one per item, and passes row taps on as positions to the
 * listener given at construction.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

public class QuestionnaireAdapter extends RecyclerView.Adapter<QuestionnaireViewHolder> {

    private QuestionnaireAdapter.OnItemClickListener listener;
    /**
     * Raw list. onBindViewHolder casts each element to String, so it must hold only strings.
     */
    private List items;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public QuestionnaireAdapter(List items, QuestionnaireAdapter.OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(QuestionnaireViewHolder holder, int position) {
        holder.setTitle((String) items.get(position));
    }

    @Override
    public QuestionnaireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = null;

        rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_todo_questionnaires_list_link_item, parent, false);

        // Every holder shares the same listener. The positions it reports index into items.
        return new QuestionnaireViewHolder(rowView, this.listener);
    }
}
