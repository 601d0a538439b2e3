package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.ToDoListItem;

/**
 * A row of today's list that leads to the overdue or the future tasks.
 */
public class TaskLinkItem implements ToDoListItem {

    public enum LinkType {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }

    private final LinkType linkType;

    public TaskLinkItem(LinkType linkType) {
        this.linkType = linkType;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    @Override
    public boolean isSameItem(ToDoListItem other) {
        return other instanceof TaskLinkItem && ((TaskLinkItem) other).linkType == linkType;
    }
}
