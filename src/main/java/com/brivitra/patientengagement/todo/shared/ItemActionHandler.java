package com.brivitra.patientengagement.todo.shared;

/**
 * Performs an action on a to-do row and tells the row how it went.
 */
public final class ItemActionHandler {

    private ItemActionHandler() {
    }

    /**
     * Told when the row's action ended.
     */
    public interface Completion {
        void onComplete(boolean success);
    }
}
