package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskRepository;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoModel;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireListFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The to-do screen: today's tasks with their progress, or the overdue, future, progress or
 * changes view. The data comes from a headless {@link TasksFragment}; checking a task off saves
 * it through the to-do component, and the list reloads once the server has it.
 */
public class ToDoHostFragment extends Fragment implements TasksFragment.TasksHost, TasksFragment.ModelListener,
        TasksFragment.ChangesListener, QuestionnaireListFragment.QuestionnaireHost, ToDoListAdapter.OnItemClickListener,
        ToDoListAdapter.OnTaskDoneListener {

    /**
     * Chooses which rows showRows shows: today's list, the overdue or future occurrences, only the
     * progress summary, or the to-do changes.
     */
    public enum Mode {
        TODAY,
        OVERDUE,
        FUTURE,
        PROGRESS,
        CHANGES
    }

    /**
     * Tag under which Container adds this fragment.
     */
    static final String TAG = "ToDo.tasks.ToDoHostFragment";
    private static final String TASKS_TAG = "ToDo.tasks.TasksFragment";
    private static final String KEY_MODE = "ToDoHostFragment.KEY_MODE";
    private static final String KEY_TASK_ID = "ToDoHostFragment.KEY_TASK_ID";
    private static final String KEY_TASK_INSTANT = "ToDoHostFragment.KEY_TASK_INSTANT";
    /**
     * The local broadcast action that changedReceiver listens for.
     */
    private static final String ACTION_TODO_CHANGED = "com.brivitra.patientengagement.todo.broadcast.IToDoComponentAPI#ACTION_TODO_CHANGED";

    /**
     * The screen's fragment: it holds the to-do (tagged, so the questionnaire list can find it)
     * and the screens the to-do opens on top of it.
     */
    public static class Container extends Fragment {
        /**
         * Adds the host only on first creation, since after a restore the fragment manager brings
         * it back itself. It gets the same arguments, so it reads the mode, task and patient from
         * them.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                ToDoHostFragment host = new ToDoHostFragment();
                host.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().add(R.id.wp_todo_container, host, TAG).commit();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Gives the container the id the host is added to in onCreate.
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(R.id.wp_todo_container);
            return layout;
        }
    }

    private ToDoListAdapter adapter;
    private TextView messageView;
    private View loadingView;
    @Nullable
    private ToDoModel model;
    /**
     * Set from the arguments in onCreate, then changed by link rows and by onTaskSelected.
     */
    private Mode mode = Mode.TODAY;
    private RecyclerView list;

    /**
     * Drops the tasks fragment's model and reloads the changes; does nothing while the tasks
     * fragment is absent.
     */
    private final BroadcastReceiver changedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TasksFragment tasks = getTasksFragment();
            if (tasks != null) {
                tasks.clearModel();
                tasks.refreshChanges();
            }
        }
    };

    /**
     * The to-do screen for the patient in the given view, opened at the given task occurrence.
     */
    public static Fragment newInstance(PatientContext patientContext, Mode mode, @Nullable String taskId, @Nullable String taskInstant) {
        // Gives a Container, not this class; the container creates the host with these same
        // arguments.
        Fragment fragment = new Container();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putSerializable(KEY_MODE, mode);
        args.putString(KEY_TASK_ID, taskId);
        args.putString(KEY_TASK_INSTANT, taskInstant);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private PatientContext getPatientContext() {
        return getArguments() != null ? getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode keeps its TODAY default when the arguments hold none.
        if (getArguments() != null && getArguments().getSerializable(KEY_MODE) != null) {
            mode = (Mode) getArguments().getSerializable(KEY_MODE);
        }
        // commitNow rather than commit, so getTasksFragment finds it straight away, as
        // onCreateView needs.
        if (getChildFragmentManager().findFragmentByTag(TASKS_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(TasksFragment.newInstance(getPatientContext()), TASKS_TAG)
                    .commitNow();
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        BroadcastManager.registerLocalReceiver(requireContext(), changedReceiver, ACTION_TODO_CHANGED);
    }

    @Override
    public void onDestroy() {
        BroadcastManager.unregisterReceiver(requireContext(), changedReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_host_fragment, container, false);
        list = view.findViewById(R.id.wp_todo_list);
        messageView = view.findViewById(R.id.wp_todo_message);
        loadingView = view.findViewById(R.id.wp_todo_loading);
        // This fragment is both the click listener and the task-done listener of the adapter.
        adapter = new ToDoListAdapter(this, this);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        View questionnaires = view.findViewById(R.id.wp_todo_questionnaires);
        questionnaires.setOnClickListener(button -> openQuestionnaires());
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).setComponentTitle(ToDoUtilities.getToDoTitle(requireContext()));
        }
        // When the tasks fragment already holds a model, such as when only the view is recreated,
        // the rows are shown at once instead of waiting for a callback.
        TasksFragment tasks = getTasksFragment();
        if (tasks != null && tasks.getCurrentModel() != null) {
            onModelLoaded(tasks.getCurrentModel(), tasks.getTimeZoneSetting());
        }
        return view;
    }

    @Nullable
    private TasksFragment getTasksFragment() {
        return (TasksFragment) getChildFragmentManager().findFragmentByTag(TASKS_TAG);
    }

    /**
     * Does nothing until both the view and a model exist; the callbacks call it again later.
     */
    private void showRows() {
        if (adapter == null || model == null) {
            return;
        }
        List<Object> rows = new ArrayList<>();
        switch (mode) {
            case OVERDUE:
                rows.addAll(model.getOverdueItems());
                break;
            case FUTURE:
                rows.addAll(model.getFutureItems());
                break;
            case PROGRESS:
                rows.add(model.getItems().get(0));
                break;
            case CHANGES:
                // The changes come from the tasks fragment; when none are loaded yet the list is
                // empty and the empty message shows.
                TasksFragment tasks = getTasksFragment();
                GetToDoChangesServiceResponse changes = tasks != null ? tasks.getChangesResponse() : null;
                if (changes != null) {
                    rows.addAll(changes.getChanges());
                }
                break;
            default:
                rows.addAll(model.getItems());
        }
        TasksFragment tasks = getTasksFragment();
        // Actions are allowed when there is no tasks fragment, otherwise as the tasks fragment
        // reports.
        adapter.setRows(model, rows, tasks == null || tasks.getAllowActions());
        loadingView.setVisibility(View.GONE);
        // The message shows only for an empty list, and its text is reset each time, replacing a
        // load error text.
        messageView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        messageView.setText(R.string.wp_todo_empty);
        // Every redraw scrolls again to the task named in the arguments.
        String taskId = getArguments() != null ? getArguments().getString(KEY_TASK_ID) : null;
        if (taskId != null) {
            scrollToTask(taskId);
        }
    }

    /**
     * Scrolls to the first row of the task.
     */
    private void scrollToTask(String taskId) {
        // Scrolls to the first TaskItem row whose task id equals taskId, and leaves the list where
        // it is when there is none.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            Object row = adapter.getRow(position);
            if (row instanceof ToDoModel.TaskItem && taskId.equals(((ToDoModel.TaskItem) row).getTask().getId())) {
                list.scrollToPosition(position);
                return;
            }
        }
    }

    @Override
    public void onModelLoaded(ToDoModel model, TimeZoneSetting timeZoneSetting) {
        this.model = model;
        showRows();
    }

    @Override
    public void onLoadFailed() {
        // messageView and loadingView are set together in onCreateView, so a null messageView
        // means the view does not exist yet.
        if (messageView != null) {
            loadingView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.wp_todo_load_error);
        }
    }

    @Override
    public void onDataChanged() {
        showRows();
    }

    @Override
    public void onTodoModelReady(TaskRepository repository) {
        View view = getView();
        if (view != null) {
            boolean any = false;
            // Checks every questionnaire type, and the button shows when any of them has tasks.
            for (QuestionnaireSeries.QuestionnaireType type : QuestionnaireSeries.QuestionnaireType.values()) {
                any |= !repository.getQuestionnaireTasks(type).isEmpty();
            }
            view.findViewById(R.id.wp_todo_questionnaires).setVisibility(any ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse response) {
        showRows();
    }

    @Override
    public void onChangesFailed(WebServiceFailedException error) {
        showRows();
    }

    @Override
    public void onItemClick(int position) {
        // Only link rows react: TODAY_TO_OVERDUE opens the overdue view and any other link type
        // opens the future view.
        Object row = adapter.getRow(position);
        if (row instanceof TaskLinkItem) {
            mode = ((TaskLinkItem) row).getLinkType() == TaskLinkItem.LinkType.TODAY_TO_OVERDUE ? Mode.OVERDUE : Mode.FUTURE;
            showRows();
        }
    }

    /**
     * Saves the occurrence as done through the to-do component; the list reloads when it is saved.
     */
    @Override
    public void onTaskDone(ToDoModel.TaskItem item) {
        // Returns without saving when the to-do component or the patient context is missing.
        IToDoComponentAPI toDo = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        PatientContext patientContext = getPatientContext();
        if (toDo == null || patientContext == null) {
            return;
        }
        TaskInstance instance = item.getInstance();
        // Nothing in the list changes here; it is redrawn when the callbacks or the broadcast
        // bring new data.
        toDo.updateTaskStatus(patientContext, requireContext(), item.getTask().getId(), formatInstant(instance),
                TaskInstance.STATUS_DONE, 0);
    }

    /**
     * Formats the occurrence time in UTC with a numeric offset, so 14:05:09 UTC gives a time part
     * of T14:05:09+0000; an occurrence without a time gives an empty string.
     */
    private static String formatInstant(TaskInstance instance) {
        if (instance.getInstant() == null) {
            return "";
        }
        // Locale.US keeps the digits and format the same whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(instance.getInstant());
    }

    private void openQuestionnaires() {
        // Puts the health check questionnaire list in this fragment's place in the parent's
        // container; the back stack entry lets Back return to the to-do.
        getParentFragmentManager().beginTransaction()
                .replace(getId(), QuestionnaireListFragment.newInstance(getPatientContext(), QuestionnaireSeries.QuestionnaireType.HEALTH_CHECK))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onTaskSelected(Task task) {
        // Switches to today's list first, so the task's rows are there to scroll to.
        mode = Mode.TODAY;
        showRows();
        scrollToTask(task.getId());
    }

    @Override
    public TaskRepository getTaskRepository() {
        TasksFragment tasks = getTasksFragment();
        // An empty repository stands in when the tasks fragment is absent.
        return tasks != null ? tasks.getTodoModel() : new TaskRepository();
    }
}
