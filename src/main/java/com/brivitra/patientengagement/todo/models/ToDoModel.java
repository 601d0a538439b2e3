package com.brivitra.patientengagement.todo.models;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.tasks.TaskCountItem;
import com.brivitra.patientengagement.todo.tasks.TaskLinkItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

/**
 * The to-do list of today, built from the patient's items: a summary of today's tasks (how many
 * are done), the task occurrences due today, then the appointments, advisories and orders. Tasks
 * not done from before today are overdue; those after today are future.
 */
public class ToDoModel {

    public static final String COUNT_TODAY = "today";
    public static final String COUNT_OVERDUE = "overdue";
    public static final String COUNT_FUTURE = "future";

    /**
     * A link row of the today list.
     */
    public static class LinkItem extends TaskLinkItem {
        public LinkItem(LinkType linkType) {
            super(linkType);
        }
    }

    /**
     * An occurrence of a task, checked off when done.
     */
    public static class TaskItem implements ToDoListItem {
        private final Task task;
        private final TaskInstance instance;

        TaskItem(Task task, TaskInstance instance) {
            this.task = task;
            this.instance = instance;
        }

        public Task getTask() {
            return task;
        }

        public TaskInstance getInstance() {
            return instance;
        }

        @Override
        public boolean isSameItem(ToDoListItem other) {
            return other instanceof TaskItem && ((TaskItem) other).instance.equals(instance);
        }
    }

    /**
     * An appointment, health advisory or upcoming order.
     */
    public static class OtherItem implements ToDoListItem {
        private final Task item;
        private final ToDoItemType type;

        OtherItem(Task item, ToDoItemType type) {
            this.item = item;
            this.type = type;
        }

        public Task getItem() {
            return item;
        }

        public ToDoItemType getType() {
            return type;
        }

        @Override
        public boolean isSameItem(ToDoListItem other) {
            return other instanceof OtherItem && Objects.equals(((OtherItem) other).item.getId(), item.getId());
        }
    }

    private final List<ToDoListItem> items = new ArrayList<>();
    private final List<ToDoListItem> overdueItems = new ArrayList<>();
    private final List<ToDoListItem> futureItems = new ArrayList<>();
    private int todayTotal;
    private int todayDone;

    /**
     * Builds the lists. The patient's own tasks and the changes are not part of this model.
     */
    public void build(PatientContext patientContext, List<Task> tasks, List<Task> appointments, List<Task> healthAdvisories,
                      List<Task> upcomingOrders, @Nullable List<Task> patientCreatedTasks, @Nullable List<ToDoChange> changes,
                      TimeZoneSetting timeZoneSetting) {
        items.clear();
        overdueItems.clear();
        futureItems.clear();
        todayTotal = 0;
        todayDone = 0;

        Calendar calendar = Calendar.getInstance(timeZoneSetting.getTimeZone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfToday = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date startOfTomorrow = calendar.getTime();

        List<ToDoListItem> today = new ArrayList<>();
        for (Task task : tasks) {
            for (TaskInstance instance : task.getInstances()) {
                TaskItem item = new TaskItem(task, instance);
                if (instance.getInstant() == null || instance.getInstant().before(startOfToday)) {
                    if (!instance.isDone()) {
                        overdueItems.add(item);
                    }
                } else if (!instance.getInstant().before(startOfTomorrow)) {
                    futureItems.add(item);
                } else {
                    today.add(item);
                    todayTotal++;
                    if (instance.isDone()) {
                        todayDone++;
                    }
                }
            }
        }
        items.add(new TaskCountItem(todayTotal, todayDone, todayTotal - todayDone));
        items.addAll(today);
        addOthers(appointments, ToDoItemType.APPOINTMENT);
        addOthers(healthAdvisories, ToDoItemType.HEALTHADVISORY);
        addOthers(upcomingOrders, ToDoItemType.UPCOMINGORDERS);
    }

    private void addOthers(List<Task> others, ToDoItemType type) {
        for (Task other : others) {
            items.add(new OtherItem(other, type));
        }
    }

    /**
     * Adds a row at the end of the today list.
     */
    public void addItem(Date date, ToDoListItem item) {
        items.add(item);
    }

    public List<ToDoListItem> getItems() {
        return items;
    }

    public List<ToDoListItem> getOverdueItems() {
        return overdueItems;
    }

    public List<ToDoListItem> getFutureItems() {
        return futureItems;
    }

    public int getOverdueCount() {
        return overdueItems.size();
    }

    public int getFutureCount() {
        return futureItems.size();
    }

    /**
     * This model is always the list of today (with links to the other days).
     */
    public boolean isTodayView() {
        return true;
    }

    /**
     * The share of today's tasks done, 0 to 100 (100 with none).
     */
    public float getPercentComplete() {
        return todayTotal == 0 ? 100f : todayDone * 100f / todayTotal;
    }

    /**
     * The number of tasks of today, overdue and in the future.
     */
    public Hashtable<String, Integer> getTaskCounts() {
        Hashtable<String, Integer> counts = new Hashtable<>();
        counts.put(COUNT_TODAY, todayTotal);
        counts.put(COUNT_OVERDUE, overdueItems.size());
        counts.put(COUNT_FUTURE, futureItems.size());
        return counts;
    }
}
