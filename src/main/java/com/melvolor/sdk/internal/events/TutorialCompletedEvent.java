/*
 * Reports that the tutorial is complete, with one after-tutorial flag set at construction.
 */
package com.melvolor.sdk.internal.events;

public class TutorialCompletedEvent {

    private boolean afterTutorial;

    public TutorialCompletedEvent(boolean after) {
        this.afterTutorial = after;
    }

    public boolean isAfterTutorial() {
        return afterTutorial;
    }

}
