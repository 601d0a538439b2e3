package com.brivitra.patientengagement.todo.models;

/**
 * A row of the to-do list.
 */
public interface ToDoListItem {
    /**
     * Whether the other row stands for the same thing (its content may differ).
     */
    boolean isSameItem(ToDoListItem other);
}
