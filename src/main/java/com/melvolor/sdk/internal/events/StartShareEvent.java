/*
 * Signals that sharing starts or is cancelled, with flags for a Facebook or contact source and an
 * optional user. Each constructor sets a different subset of the flags. The rest stay false until
 * the chaining setters change them.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class StartShareEvent {

    private boolean cancelled;
    private boolean start;
    private boolean isFacebook;
    private CUser user;
    private boolean contact;
    private boolean isContact;

    public StartShareEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * This is the only way to set isFacebook, because it has no setter.
     */
    public StartShareEvent(boolean start, boolean isFacebook) {
        this.start = start;
        this.isFacebook = isFacebook;
    }

    /**
     * Arguments come in the order start, isContact, cancelled. The one-argument form takes only
     * cancelled.
     */
    public StartShareEvent(boolean start, boolean isContact, boolean cancelled) {
        this.start = start;
        this.isContact = isContact;
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Returns the flag set by the three-argument constructor or by setContact.
     */
    public boolean isContact() {
        return isContact;
    }

    public StartShareEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public StartShareEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public CUser getUser() {
        return user;
    }

    /**
     * Returns this, so a user can be attached in the same expression, for example new
     * StartShareEvent(true, false).setUser(user).
     */
    public StartShareEvent setUser(CUser user) {
        this.user = user;
        return this;
    }

    public StartShareEvent setContact(boolean contact) {
        this.isContact = contact;
        return this;
    }
}
