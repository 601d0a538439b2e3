package com.brivitra.patientengagement.todo.models;

/**
 * The kinds of to-do items the server lists, by the number it knows them by.
 */
public enum ToDoItemType {
    TASKS(1),
    APPOINTMENT(2),
    HEALTHADVISORY(3),
    UPCOMINGORDERS(4);

    private final int value;

    ToDoItemType(int value) {
        this.value = value;
    }

    public int getIntegerValue() {
        return value;
    }
}
