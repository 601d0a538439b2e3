package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The patient's persistent tasks (the questionnaire series), built from their instances.
 */
public class TaskRepository {

    private final Map<String, Task> tasks = new LinkedHashMap<>();

    /**
     * Replaces the tasks with those of the given instances, grouped by task.
     */
    public synchronized void updateTaskInstances(List<TaskInstance> instances) {
        tasks.clear();
        for (TaskInstance instance : instances) {
            Task task = tasks.get(instance.getTaskId());
            if (task == null) {
                task = new Task(instance.getTaskId(), instance.getTitle(), instance.getQuestionnaireType());
                tasks.put(instance.getTaskId(), task);
            }
            task.getInstances().add(instance);
        }
    }

    /**
     * The tasks whose questionnaires are of the given kind.
     */
    public synchronized List<Task> getQuestionnaireTasks(QuestionnaireSeries.QuestionnaireType type) {
        List<Task> result = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.getQuestionnaireType() == type) {
                result.add(task);
            }
        }
        return result;
    }
}
