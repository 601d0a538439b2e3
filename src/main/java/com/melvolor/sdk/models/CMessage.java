/*
 * Holds the fields of one chat message as a plain mutable object. Each setter stores its argument
 * as given, with no checks, so the string fields may be null. Nothing in this class ties meMessage
 * to userId or fills in the user's name or image.
 */
package com.melvolor.sdk.models;

/**
 * One chat message with another user, stored in chat_history.
 */
public class CMessage {

    private long id;
    private String message;
    private long userId;
    /**
     * Kept as a string exactly as it was set; nothing here parses it or checks its format.
     */
    private String timeStamp;
    private boolean meMessage;
    private String userName;
    private String userImageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isMeMessage() {
        return meMessage;
    }

    public void setMeMessage(boolean meMessage) {
        this.meMessage = meMessage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
