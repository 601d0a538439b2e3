/*
 * Sends chat messages through the chat service interface, either to one recipient or broadcast to
 * a list of recipient ids. Each action has a private helper that packs the arguments into a
 * request object, a blocking variant that runs execute() and discards the response, and an
 * asynchronous variant that relays onResponse as success and onFailure as failure.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleChat;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IChatModule;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Simple chat module
 */

public class ChatModuleV1 extends AbstractModule<IChatModule> implements ModuleChat {

    /**
     * Hands the chat service to AbstractModule; the helpers call it through this.module.
     */
    public ChatModuleV1(IChatModule module) {
        super(module);
    }

    /**
     * <p>Synchronously send message</p>
     *
     * @param message - message
     * @param userId - sender id
     * @param recipientId - recipient id
     */
    @Override
    public void send(String message, long userId, long recipientId) {
        try {
            // Blocks until the reply arrives and ignores it, so an HTTP error looks the same as a
            // delivered message; only a transport IOException is printed.
            generateSendMessageCall(message, userId, recipientId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously send message</p>
     *
     * @param message - message
     * @param userId - sender id
     * @param recipientId - recipient id
     * @param callback - callback
     */
    @Override
    public void send(String message, long userId, long recipientId, final Callback<Void> callback) {
        generateSendMessageCall(message, userId, recipientId).enqueue(new retrofit2.Callback<IChatModule.SendMessageResponse>() {
            @Override
            public void onResponse(Call<IChatModule.SendMessageResponse> call, Response<IChatModule.SendMessageResponse> response) {
                // The SendMessageResponse body is not read, so success(null) is reported for any
                // HTTP status.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<IChatModule.SendMessageResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<IChatModule.SendMessageResponse> generateSendMessageCall(String message, long userId, long recipientId) {
        // The constructor takes the sender id, then the recipient id, then the message, which is
        // not the order of this method's parameters.
        IChatModule.SendMessageData sendMessageData = new IChatModule.SendMessageData(userId, recipientId, message);
        return this.module.send(sendMessageData);
    }

    /**
     * <p>Synchronously broadcast message</p>
     *
     * @param message - message
     * @param userId - sender id
     * @param recipientIds - recipient ids
     */
    @Override
    public void broadcast(String message, long userId, List<Long> recipientIds) {
        try {
            // Like send, this ignores the response status and only prints an IOException.
            generateSendBroadcastMessageCall(message, userId, recipientIds).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Asynchronously broadcast message</p>
     *
     * @param message - message
     * @param userId - sender id
     * @param recipientIds - recipient ids
     * @param callback - callback
     */
    @Override
    public void broadcast(String message, long userId, List<Long> recipientIds, final Callback<Void> callback) {
        generateSendBroadcastMessageCall(message, userId, recipientIds).enqueue(new retrofit2.Callback<CResponse>() {
            @Override
            public void onResponse(Call<CResponse> call, Response<CResponse> response) {
                // Success is reported whenever the server answers, whatever the status code.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<CResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CResponse> generateSendBroadcastMessageCall(String message, long userId, List<Long> recipientIds) {
        // The recipient id list goes into the request as given, together with the sender id and
        // text.
        IChatModule.SendBroadcastMessageData sendMessageData = new IChatModule.SendBroadcastMessageData(userId, recipientIds, message);
        return this.module.broadcast(sendMessageData);
    }
}
