/*
 * Holds the three counts shown on the tasks summary card. The constructor sets them and the
 * getters read them back. The summary view holder reads them to choose which card state to show.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.ToDoListItem;

/**
 * Adapter item for the "Tasks Complete" card
 */
public class TaskCountItem implements ToDoListItem {
    private int totalCount;
    private int completedCount;
    private int remainingCount;

    /**
     * This package-private constructor leaves all three counts at zero. With a total of zero, the
     * summary card shows its no-tasks message.
     */
    TaskCountItem() {
    }

    /**
     * All summary items are treated as the same item
     */
    @Override
    public boolean isSameItem(ToDoListItem other) {
        return other instanceof TaskCountItem;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public TaskCountItem(int totalCount, int completedCount, int remainingCount) {
        this.totalCount = totalCount;
        this.completedCount = completedCount;
        this.remainingCount = remainingCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }
}
