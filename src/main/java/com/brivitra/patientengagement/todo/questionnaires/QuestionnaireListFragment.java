/*
 * Lists the questionnaire tasks of one type and hands the tapped task to a host fragment. onAttach
 * finds the host by tag in the same fragment manager. onCreate reads the arguments, loads tasks
 * from the host's repository and builds a title list in the same order, so a row position indexes
 * both lists. onCreateView shows the list, an empty message when there are no tasks, and the
 * organization's theme colors. A tap notifies the host and pops the back stack, closing the list.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskRepository;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireListFragment extends Fragment implements QuestionnaireAdapter.OnItemClickListener {

    /**
     * Supplies the task repository and receives the chosen task.
     */
    public interface QuestionnaireHost {
        void onTaskSelected(Task task);

        TaskRepository getTaskRepository();
    }

    private PatientContext patientContext;
    private QuestionnaireHost host;
    private QuestionnaireSeries.QuestionnaireType questionnaireType;
    /**
     * Raw list of Task. Adapter rows follow its order.
     */
    private List tasks;
    private QuestionnaireAdapter adapter;

    /**
     * The keys are read back in onCreate.
     */
    public static QuestionnaireListFragment newInstance(PatientContext patientContext, QuestionnaireSeries.QuestionnaireType questionnaireType) {
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_PATIENT_CONTEXT", patientContext);
        bundle.putSerializable("ARG_PERSISTENT_QUESTIONNAIRE_TYPE", questionnaireType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        Context context = getContext();
        if (activity != null && context != null) {
            // The activity title is set only while an activity and context are available.
            activity.setTitle(context.getString(R.string.wp_todo_questionnaires_list_activity_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentManager fragmentManagerParent = getFragmentManager();
        if (fragmentManagerParent != null) {
            // A missing fragment also fails the instanceof test and throws. If there is no
            // fragment manager, host stays null.
            Fragment fragment = fragmentManagerParent.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (!(fragment instanceof QuestionnaireHost)) {
                throw new IllegalArgumentException(ToDoHostFragment.class.getName() + " must implement " + QuestionnaireHost.class.getName());
            }
            host = (QuestionnaireHost) fragment;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable("ARG_PATIENT_CONTEXT");
            questionnaireType = (QuestionnaireSeries.QuestionnaireType) getArguments().getSerializable("ARG_PERSISTENT_QUESTIONNAIRE_TYPE");
        }
        // Relies on onAttach having set host before onCreate runs.
        TaskRepository taskRepository = host.getTaskRepository();
        tasks = taskRepository.getQuestionnaireTasks(questionnaireType);
        List titleList = new ArrayList();

        // Titles are appended in task order, so row i shows tasks.get(i).
        for (Task t : ((List<Task>)tasks)){
            titleList.add(t.getTitle());
        }
        adapter = new QuestionnaireAdapter(titleList, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.wp_todo_questionnaires_list_fragment, container, false);
        Context context = getContext();
        RecyclerView recyclerView = mainView.findViewById(R.id.wp_todo_questionnaires_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        if (context != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        TextView emptyText = mainView.findViewById(R.id.wp_todo_questionnaires_list_empty_text);
        // The empty message is shown only when there are no tasks. Otherwise the layout's own
        // visibility stays.
        if(tasks.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }
        // Theme colors are applied only when the patient context has an organization.
        if (patientContext.getOrganization() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            mainView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        return mainView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(int position) {
        // The row position indexes tasks directly because the titles mirror its order.
        Task task = (Task)tasks.get(position);
        host.onTaskSelected(task);
        FragmentManager fragmentManagerParent = getFragmentManager();
        if (fragmentManagerParent != null) {
            // Popping the back stack closes this list after the host has the task.
            fragmentManagerParent.popBackStack();
        }
    }
}
