package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskRepository;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoItemType;
import com.brivitra.patientengagement.todo.models.ToDoModel;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/**
 * A headless fragment to manage tasks state
 * This fragment manages data loading and state.
 */
public class TasksFragment extends Fragment {
    private TasksHost hostListener;
    private ModelListener modelListener;
    private ChangesListener changesListener;
    /**
     * Null until a build task delivers a model, and set back to null by clearModel.
     * getCurrentModel and getTaskCounts both cope with that null.
     */
    private ToDoModel currentModel = null;
    /**
     * Only the latest build task is kept. clearModel and onDestroy cancel it, and isLoading reads
     * its status.
     */
    private AsyncTask loadTask;
    /**
     * The last to-do items response. reloadTasks rebuilds from it, and getTimeZoneSetting reads
     * from it.
     */
    private GetToDoServiceResponse todoResponse;
    /**
     * Null before the first changes reply and again after refreshChanges clears it.
     */
    private GetToDoChangesServiceResponse changesResponse;
    /**
     * Starts as true until a to-do response has been loaded.
     */
    private boolean allowActions = true;
    /**
     * Written only through setRefreshing and read only through isRefreshing. The fragment's own
     * loads leave it untouched.
     */
    private boolean refreshing; //UI pending state
    /**
     * This field is final, so the same repository instance is handed to ModelListener each time
     * task instances arrive.
     */
    private final TaskRepository todoModel = new TaskRepository();
    /**
     * A raw set of the task instances already logged as viewed by this fragment instance.
     * Membership depends on TaskInstance equality.
     */
    private HashSet viewedInstances = new HashSet();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clearModel drops the model and refetches the to-do items before refreshChanges
            // refetches the changes.
            clearModel();
            refreshChanges();
        }
    };

    /**
     * The parent fragment implements these callbacks. onAttach rejects any parent that does not
     * implement this interface and the two listener interfaces.
     */
    interface TasksHost {
        void onModelLoaded(ToDoModel model, TimeZoneSetting tzs);

        void onLoadFailed();

        void onDataChanged();
    }
    public interface ModelListener{
        void onTodoModelReady(TaskRepository repository);
    }
    public interface ChangesListener{
        void onChangesLoaded(GetToDoChangesServiceResponse response);
        void onChangesFailed(WebServiceFailedException error);
    }

    /**
     * Returns true if actionable tasks are allowed for the current patient
     *
     * @return true if todoResponse says true
     */
    public boolean getAllowActions() {
        return allowActions;
    }

    /**
     * Gets the current computed model, can return null if data has not loaded yet
     *
     * @return Current model
     */
    public ToDoModel getCurrentModel() {
        return currentModel;
    }

    /**
     * Get time zone settings from get todo http response
     *
     * @return TimeZoneSetting object
     */
    public TimeZoneSetting getTimeZoneSetting() {
        // Before the first to-do response arrives, this returns a fresh default setting instead of
        // null.
        if (todoResponse != null) {
            return this.todoResponse.getTimeZoneSetting();
        } else {
            return new TimeZoneSetting();
        }
    }

    protected PatientContext getPatientContext() {
        // Returns null unless the fragment was created through newInstance. In that case every
        // fetch method below returns without sending a request.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    public TaskRepository getTodoModel() {
        return todoModel;
    }

    /**
     * Returns true if the fragment is performing a refresh.
     *
     * @return Is refresh pending?
     */
    public boolean isRefreshing() {
        return refreshing;
    }
    /**
     * Returns the response for the current changes request
     */
    public GetToDoChangesServiceResponse getChangesResponse(){
        return changesResponse;
    }
    /**
     * Returns true if tasks are currently being loaded.
     *
     * @return Is a load pending?
     */
    public boolean isLoading() {
        // A task that was never started counts as not loading. Otherwise any status other than
        // FINISHED counts as loading.
        if (loadTask == null) {
            return false;
        }
        if (loadTask != null) {
            return loadTask.getStatus() != AsyncTask.Status.FINISHED;
        } else {
            return true;
        }
    }

    /**
     * Pushes a data changed event to the host.
     */
    public void notifyHost() {
        // Skipped after detach, because hostListener is nulled then.
        if (hostListener != null) {
            hostListener.onDataChanged();
        }
    }

    public void refreshChanges() {
        // Does nothing without a patient context or with tasks disabled. Otherwise the old
        // response is cleared first, so getChangesResponse returns null until the new reply or the
        // failure arrives.
        if(shouldShowTasks()){
            changesResponse = null;
            fetchChanges();
        }
    }

    public void clearModel() {
        currentModel = null;
        if (loadTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so an older build cannot
            // overwrite the cleared model.
            loadTask.cancel(true);
        }
        fetchTodoTypes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // All three interfaces are required of the parent fragment, and any other parent makes
        // attach throw. The fragment must therefore be added as a child fragment.
        if (parentFragment instanceof TasksHost) {
            this.hostListener = (TasksHost) parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment
                    .toString() + " must implement " + TasksHost.class.getName());
        }
        if (parentFragment instanceof ChangesListener) {
            this.changesListener = (ChangesListener) parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment
                    .toString() + " must implement " + ChangesListener.class.getName());
        }
        if (parentFragment instanceof ModelListener) {
            this.modelListener = (ModelListener) parentFragment;
        } else {
            throw new IllegalArgumentException(parentFragment
                    .toString() + " must implement " + ModelListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance does not run onCreate again when the activity is recreated. The
        // fetches below therefore happen once per fragment instance, while onAttach reconnects the
        // listeners to the new parent.
        setRetainInstance(true);
        // The to-do items are requested whenever a patient is present. The changes are requested
        // only when tasks are enabled, and the persistent task instances only when that feature is
        // enabled. The three replies arrive in no fixed order.
        fetchTodoTypes();
        if (shouldShowTasks()) {
            fetchChanges();
        }
        if(isTodoEnabled()) {
            fetchTaskInstances();
        }
        // Registration is skipped if no context is available. The receiver listens for a single
        // local broadcast action and triggers the reload.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.registerLocalReceiver(context, receiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION");
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancelling the build keeps its callback from reaching this fragment after
            // destruction.
            loadTask.cancel(true);
        }
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.unregisterReceiver(context, receiver));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detach skip the parent because of the null checks on
        // hostListener, changesListener and modelListener.
        hostListener = null;
        changesListener = null;
        modelListener = null;
    }

    public void reloadTasks() {
        // Rebuilds the model from the stored response without a network call. loadModel reads
        // allowActions from that response, so a to-do response must have arrived first.
        loadModel(todoResponse);
    }

    protected boolean shouldShowTasks() {
        // Requires both a patient context and the tasks feature enabled for it.
        return getPatientContext() != null && ToDoUtilities.isTasksEnabled(getPatientContext());
    }

    private boolean isTodoEnabled() {
        return ToDoUtilities.isPersistentTasksEnabled(getPatientContext());
    }

    /**
     * Fetches the to-do items of the types that can be displayed for the current patient
     */
    private void fetchTodoTypes() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        final List<String> typesToFetch = new ArrayList<>();
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // Appointment and health-advisory types are added only when the home page component does
        // not allow access for this patient. Each type is also gated by its own feature check.
        if (homePageComponentAPI.hasAccessForHomePage(getPatientContext()) != ComponentAccessResult.ACCESS_ALLOWED) {
            if (ToDoUtilities.isAppointmentsEnabled(getPatientContext())) {
                // Each type is sent as the decimal string of its enum integer value.
                typesToFetch.add(Integer.toString(ToDoItemType.APPOINTMENT.getIntegerValue()));
            }
            if (ToDoUtilities.isHealthAdvisoriesEnabled(getPatientContext())) {
                typesToFetch.add(Integer.toString(ToDoItemType.HEALTHADVISORY.getIntegerValue()));
            }
        }

        if (ToDoUtilities.isUpcomingOrdersEnabled(getPatientContext())) {
            typesToFetch.add(Integer.toString(ToDoItemType.UPCOMINGORDERS.getIntegerValue()));
        }

        // The tasks type is requested if either the tasks feature is on or the patient has task
        // access.
        if (ToDoUtilities.isTasksEnabled(getPatientContext()) || ToDoUtilities.hasTaskAccess(getPatientContext())) {
            typesToFetch.add(Integer.toString(ToDoItemType.TASKS.getIntegerValue()));
        }

        // The request is sent even when typesToFetch ends up empty.
        ToDoWebServiceFactory.getInstance()
                .getToDoItems(getPatientContext(), typesToFetch)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetToDoServiceResponse webResponse) {
                        handleTodoResponse(webResponse);
                    }

                    public void handleTodoResponse(GetToDoServiceResponse webResponse) {
                        // The response is stored before the build starts, so getTimeZoneSetting
                        // already uses it while the model is still building.
                        todoResponse = webResponse;
                        loadModel(webResponse);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException webException) {
                        // The hosting activity gets the first chance to handle the failure. The
                        // generic load error is shown only when the activity does not implement
                        // IComponentHost or declines to handle it, and the parent is told in
                        // either case while attached.
                        if (getContext() instanceof IComponentHost) {
                            if (!((IComponentHost) getContext()).handleWebServiceTaskFailed(webException)) {
                                ToDoUtilities.showLoadError(getActivity());
                            }
                        } else {
                            ToDoUtilities.showLoadError(getActivity());
                        }
                        if (hostListener != null) {
                            hostListener.onLoadFailed();
                        }
                    }
                })
                .run();
    }

    public Hashtable getTaskCounts() {
        if (currentModel != null) {
            return currentModel.getTaskCounts();
        } else {
            // Returns an empty table, not null, while no model exists.
            return new Hashtable();
        }
    }

    /**
     * Load the model in the background loadModel is called when a get todo api call is made
     */
    private void loadModel(GetToDoServiceResponse response) {
        // Without a patient context no build starts, and allowActions keeps its old value.
        if (getPatientContext() == null) return;
        loadTask = new ToDoBuildTask(getPatientContext(), new ToDoBuildTask.BuildCallback() {

            /**
             * Push new model to the host, this can cause UI update
             */
            private void applyModel(final ToDoModel model) {
                // A null model is ignored, so the previous currentModel stays in place.
                if (model != null) {
                    currentModel = model;
                    if (hostListener != null) {
                        hostListener.onModelLoaded(model, getTimeZoneSetting());
                    }
                }
            }

            @Override
            public void onBuildFailed() {
                if (hostListener != null) {
                    // Both calls reach the host only while attached, and notifyHost checks
                    // hostListener again itself.
                    hostListener.onLoadFailed();
                    notifyHost();
                }
            }

            @Override
            public void onBuildComplete(ToDoModel model) {
                applyModel(model);
                notifyHost();
            }
        });
        // allowActions is updated before execution, so it changes even if this build is later
        // cancelled or fails.
        allowActions = response.getAllowActions();
        // THREAD_POOL_EXECUTOR lets this build run alongside other AsyncTasks instead of queueing
        // on the default serial executor. The response travels as the single varargs element,
        // which doInBackground reads as params[0].
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetToDoServiceResponse[]{response});
    }

    /**
     * Mutator to update UI loading variable
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public TasksFragment() {
    }

    public static TasksFragment newInstance(PatientContext patientContext) {
        TasksFragment fragment = new TasksFragment();
        Bundle args = new Bundle();
        // The patient context is stored in the arguments bundle, which outlives the fragment
        // instance. getPatientContext reads it back under the same key.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks a change as read in the in-memory changes response without calling the server
     */
    public void markChangeRead(String groupId, String changeId) {
        if (changesResponse != null) {
            // Blank ids skip the scan. Otherwise every change matching both ids is marked read, so
            // duplicates are all marked. The host is notified even when nothing matched or no
            // response is loaded.
            if (!StringUtils.isNullOrWhiteSpace(groupId) && !StringUtils.isNullOrWhiteSpace(changeId)) {
                for (int i = 0; i < changesResponse.getChanges().size(); i++) {
                    if (changesResponse.getChanges().get(i).getGroupId().equals(groupId)
                            && changesResponse.getChanges().get(i).getChangeId().equals(changeId)) {
                        changesResponse.getChanges().get(i).setRead(true);
                    }
                }
            }
        }
        notifyHost();
    }

    /**
     * The parameter shadows the field, hence this.viewedInstances below. For example, passing A
     * and B, then B and C, logs A and B, then only C.
     */
    public void logViewedInstances(List<TaskInstance> viewedInstances) {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        List<TaskInstanceLogInfo> newViewedInstances = new ArrayList<>();
        for (TaskInstance instance : viewedInstances) {
            if (!this.viewedInstances.contains(instance)) {
                // An instance is recorded before the request is sent, and both reply handlers are
                // empty. A log request that fails is therefore not resent for those instances.
                this.viewedInstances.add(instance);
                newViewedInstances.add(new TaskInstanceLogInfo(instance, TaskInstanceLogInfo.LogAction.TASK_INSTANCE_VIEWED));
            }
        }
        // When every instance was already seen, no request is made at all.
        if (newViewedInstances.size() >= 1) {
            ToDoWebServiceFactory.getInstance()
                    .logTaskInstances(getPatientContext(), newViewedInstances)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse webResponse) {
                            handleLogResponse(webResponse);
                        }

                        public void handleLogResponse(SingleWebServiceResponse webResponse) {

                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException webException) {

                        }
                    })
                    .run();
        }

    }

    /**
     * Fetches the task instances for the current patient
     */
    private void fetchTaskInstances() {
        PatientContext patientContext = getPatientContext();

        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }

        ToDoWebServiceFactory.getInstance()
                .getPersistentTasks(patientContext)
                .setCompleteListener(response -> {
                            List<TaskInstance> taskInstances;
                            // A null instance list is treated as empty, so the repository is still
                            // updated and ModelListener still notified.
                            if (response.getTaskInstances() != null) {
                                taskInstances = response.getTaskInstances();
                            } else {
                                taskInstances = new ArrayList<>();
                            }
                            todoModel.updateTaskInstances(taskInstances);
                            if (modelListener != null) {
                                modelListener.onTodoModelReady(todoModel);
                            }
                        }
                ).run();
    }
    /**
     * Hit the changes api for the current patient
     */
    private void fetchChanges() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        ToDoWebServiceFactory.getInstance()
                .getToDoChanges(getPatientContext(), 5, 6)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoChangesServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetToDoChangesServiceResponse webResponse) {
                        handleChangesResponse(webResponse);
                    }

                    public void handleChangesResponse(GetToDoChangesServiceResponse webResponse) {
                        for (ToDoChange change : webResponse.getChanges()) {
                            change.isTaskChange();
                        }
                        // The stored response is replaced before the listeners are notified, so
                        // anyone reading getChangesResponse sees the new data.
                        changesResponse = webResponse;
                        if (changesListener != null) {
                            changesListener.onChangesLoaded(changesResponse);
                        }
                        notifyHost();
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException webException) {
                        // On failure an empty response replaces null, so getChangesResponse is
                        // non-null once the request has finished, whether it succeeded or failed.
                        changesResponse = new GetToDoChangesServiceResponse();
                        if (changesListener != null) {
                            changesListener.onChangesFailed(webException);
                        }
                        notifyHost();
                    }
                })
                .run();
    }

    /**
     * Updates the time zone of the current to-do response
     */
    public void updateTimeZone(TimeZoneInfo timeZoneInfo) {
        // Requires a to-do response to have been loaded. It edits the stored response in place,
        // and reloadTasks rebuilds from that same response.
        this.todoResponse.setTimeZone(timeZoneInfo);
    }

    /**
     * A task that builds the to-do model asynchronously.
     */
    private static class ToDoBuildTask extends AsyncTask<GetToDoServiceResponse, Void, ToDoModel> {
        interface BuildCallback {
            void onBuildFailed();

            void onBuildComplete(ToDoModel model);
        }

        private PatientContext patientContext;
        private BuildCallback callback;

        public ToDoBuildTask(PatientContext patient, BuildCallback callback) {
            this.patientContext = patient;
            this.callback = callback;
        }

        @Override
        protected ToDoModel doInBackground(GetToDoServiceResponse... params) {
            GetToDoServiceResponse response = params[0];
            ToDoModel model = new ToDoModel();
            // The two null arguments fill parameters that this build does not supply.
            model.build(patientContext, response.getTasks(), response.getAppointments(), response.getHealthAdvisories(), response.getUpcomingOrders(),null,null, response.getTimeZoneSetting());
            // Link rows are added only in the today view, each dated now, one for each non-empty
            // overdue or future bucket. For example, 2 overdue and 0 future tasks add only the
            // overdue link.
            if (model.getOverdueCount() > 0 && model.isTodayView()) {
                model.addItem(new Date(), new ToDoModel.LinkItem(TaskLinkItem.LinkType.TODAY_TO_OVERDUE));
            }
            if (model.getFutureCount() > 0 && model.isTodayView()) {
                model.addItem(new Date(), new ToDoModel.LinkItem(TaskLinkItem.LinkType.TODAY_TO_FUTURE));
            }
            return model;
        }

        @Override
        protected void onPostExecute(ToDoModel result) {
            // A null result goes to onBuildFailed and any other result to onBuildComplete.
            if (result == null) {
                callback.onBuildFailed();
            } else {
                callback.onBuildComplete(result);
            }
        }
    }
}
