/*
 * Condition type 13 that groups other conditions under one AND or OR, so conditions can nest. The
 * data's own isConditionsMet returns false; a group is evaluated with areConditionsMet, which asks
 * a ConditionChecker about each child in turn. toString renders the group as bracketed text, and
 * the mutators edit the list held inside the data.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CAndOrCondition extends CNotificationCondition<CAndOrCondition.AndOrData, List<CNotificationCondition>> {

    static class AndOrData extends CConditionData<List<CNotificationCondition>> {

        @Expose
        @SerializedName("is_or")
        private boolean isOr;

        @Expose
        @SerializedName("conditions")
        private List<CNotificationCondition> conditions;

        /**
         * Copies the varargs into a new ArrayList, so later add and remove calls never touch the
         * caller's array.
         */
        public AndOrData(boolean isOr, CNotificationCondition... values) {
            this.isOr = isOr;
            conditions = new ArrayList<>();
            Collections.addAll(conditions, values);
        }

        public List<CNotificationCondition> getConditions() {
            return conditions;
        }

        public boolean isOr() {
            return isOr;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("AndOrData [")
                    .append(isOr)
                    .append(", ")
                    .append(conditions == null ? "null" : conditions.size())
                    .append("]");

            return builder.toString();
        }

        @Override
        public boolean isConditionsMet(List<CNotificationCondition> data) {
            // Always false; a group's result comes only from areConditionsMet.
            return false;
        }
    }

    public CAndOrCondition(AndOrData data) {
        super(13, data);
    }

    @Override
    public String toString() {
        // Joins the children with " AND " or " OR ", leaving the separator off after the last one.
        // Two children A and B under AND give "[A AND B]", and an empty list gives "[]".
        StringBuilder builder = new StringBuilder("[");
        AndOrData data = getData();

        int index = 0;
        for (CNotificationCondition condition : data.getConditions()) {
            builder.append(condition.toString());
            if (index != data.getConditions().size() - 1) {
                builder.append(data.isOr() ? " OR " : " AND ");
            }
            index++;
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * Evaluates the children in order through checker. It stops at the first child that decides
     * the result: true under OR, false under AND. A null or empty list gives false.
     */
    public boolean areConditionsMet(CNotificationConditionFactory.ConditionChecker checker) {
        if (getData().getConditions() == null || getData().getConditions().isEmpty()) {
            return false;
        }

        // The first child is checked apart from the rest, so a one-child group returns that
        // child's result directly.
        boolean value = checker.conditionMet(getData().getConditions().get(0));
        if (getData().isOr() && value) {
            return true;
        }

        if (!getData().isOr() && !value) {
            return false;
        }

        int size = getData().getConditions().size();
        // Past the early exits, value is false under OR and true under AND. For AND over [true,
        // false, true], the loop returns false at index 1 and never checks the third child.
        for (int i = 1; i < size; i++) {
            if (getData().isOr()) {
                value |= checker.conditionMet(getData().getConditions().get(i));

                if (value) {
                    return true;
                }
            } else {
                value &= checker.conditionMet(getData().getConditions().get(i));

                if (!value) {
                    return false;
                }
            }
        }

        // Reached only when no child decided early: false under OR, true under AND.
        return value;
    }

    public void setIsOr(boolean isOr) {
        getData().isOr = isOr;
    }

    public void addCondition(CNotificationCondition n) {
        // Writes to the data's own list; a list that is null, for example after reading data
        // without "conditions", throws here.
        getData().conditions.add(n);
    }

    public void removeCondition(CNotificationCondition n) {
        // Removes the first child that equals n.
        getData().conditions.remove(n);
    }

    public boolean isOr() {
        return getData().isOr();
    }

    public List<CNotificationCondition> getConditions() {
        // Returns a copy, so edits to it do not change the group; use addCondition or
        // removeCondition instead.
        return new ArrayList<>(getData().conditions);
    }

    public boolean contains(CNotificationCondition condition) {
        return getData().conditions.contains(condition);
    }
}
