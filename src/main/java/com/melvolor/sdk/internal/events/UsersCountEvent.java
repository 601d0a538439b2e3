/*
 * Carries one int user count, fixed at construction.
 */
package com.melvolor.sdk.internal.events;

public class UsersCountEvent {

    private int count;

    public UsersCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
