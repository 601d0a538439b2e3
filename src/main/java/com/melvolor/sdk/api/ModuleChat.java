package com.melvolor.sdk.api;

import java.util.List;

/**
 * Provides access to functionality relating to chat
 */
public interface ModuleChat {

    /**
     * Broadcast a message to a list of user ID's
     *
     * @param message       message to send
     * @param sender        user ID of the sender
     * @param recipients    list of user ID's to send message to
     */
    void broadcast(final String message, final long sender, final List<Long> recipients);

    /**
     * Asynchronously broadcast a message to a list of user ID's
     *
     * @param message               message to send
     * @param sender                user ID of the sender
     * @param recipients            list of user ID's to send message to
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void broadcast(final String message, final long sender, final List<Long> recipients, final Callback<Void> completionCallback);

    /**
     * Send a message to a user.
     *
     * @param message   message to send
     * @param sender    user ID of the sender
     * @param recipient user ID to send message to
     */
    void send(final String message, final long sender, final long recipient);

    /**
     * Asynchronously send a message to a user.
     *
     * @param message               message to send
     * @param sender                user ID of the sender
     * @param recipient             user ID to send message to
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void send(final String message, final long sender, final long recipient, final Callback<Void> completionCallback);
}
