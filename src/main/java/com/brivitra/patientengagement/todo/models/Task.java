/*
 * Models a to-do item, either parsed by Gson from the server's fields or built by TaskRepository
 * from instances that share a task id. getInstances creates the list on first use, because it is
 * null after the no-argument constructor when no Instances were parsed.
 */
package com.brivitra.patientengagement.todo.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do item: a task the care team assigned (with its occurrences), or an appointment, health
 * advisory or upcoming order to act on.
 */
public class Task {

    @SerializedName("Id")
    private String _id;

    @SerializedName("Title")
    private String _title;

    @SerializedName("ItemType")
    private int _itemType;

    @SerializedName("QuestionnaireType")
    private QuestionnaireSeries.QuestionnaireType _questionnaireType;

    @SerializedName("Instances")
    private List<TaskInstance> _instances;

    public Task() {
    }

    /**
     * This constructor is package-private, so only model code such as TaskRepository builds tasks
     * this way, and the item type stays 0.
     */
    Task(String id, String title, @Nullable QuestionnaireSeries.QuestionnaireType questionnaireType) {
        _id = id;
        _title = title;
        _questionnaireType = questionnaireType;
        _instances = new ArrayList<>();
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    @Nullable
    public QuestionnaireSeries.QuestionnaireType getQuestionnaireType() {
        return _questionnaireType;
    }

    public List<TaskInstance> getInstances() {
        if (_instances == null) {
            _instances = new ArrayList<>();
        }
        return _instances;
    }
}
