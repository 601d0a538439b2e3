/*
 * Declares two Retrofit POST calls for chat and their Gson bodies. send delivers a message from
 * one user id to another and returns a timestamp. broadcast sends one message to a list of
 * recipient ids and returns only the common CResponse.
 */
package com.melvolor.sdk.internal.api.modules;

import com.melvolor.sdk.api.CResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IChatModule {

    @POST("chat/send")
    Call<SendMessageResponse> send(@Body SendMessageData data);


    /**
     * Unlike send, the reply carries no time field.
     */
    @POST("chat/broadcast")
    Call<CResponse> broadcast(@Body SendBroadcastMessageData data);


    public class SendMessageData {
        @Expose
        @SerializedName("from_user_id")
        private long from_user_id;

        @Expose
        @SerializedName("to_user_id")
        private long to_user_id;

        @Expose
        @SerializedName("message")
        private String message;

        public SendMessageData(long from_user_id, long to_user_id, String message) {
            this.from_user_id = from_user_id;
            this.to_user_id = to_user_id;
            this.message = message;
        }

    }

    /**
     * The recipient list is held by reference, so changes made to it before the call is executed
     * appear in the JSON array.
     */
    public class SendBroadcastMessageData {
        @Expose
        @SerializedName("from_user_id")
        private long fromUserId;

        @Expose
        @SerializedName("to_user_ids")
        private List<Long> toUsers;

        @Expose
        @SerializedName("message")
        private String message;

        public SendBroadcastMessageData(long fromUserId, List<Long> toUsers, String message) {
            this.fromUserId = fromUserId;
            this.toUsers = toUsers;
            this.message = message;
        }
    }


    /**
     * time is 0 when the reply omits it; its unit is whatever the server sends.
     */
    public class SendMessageResponse extends CResponse {
        @Expose
        @SerializedName(value = "time")
        private long time;

        public long getTime() {
            return time;
        }

    }
}
