package com.melvolor.sdk.internal.models;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;

/**
 * One search query a user submitted, stored in search_history with how often and when it was
 * last used.
 */
public class CSearchHistory {

    private long id;
    private long userId;
    private String query;
    private int count;
    private long lastUsed;

    public CSearchHistory() {
    }

    public CSearchHistory(long userId, String query) {
        this.userId = userId;
        this.query = query;
        markUsed();
    }

    /**
     * Counts one more use, now.
     */
    public void markUsed() {
        count++;
        lastUsed = System.currentTimeMillis();
    }

    /**
     * The user's stored entry for this query, or null.
     */
    public static CSearchHistory load(CUser user, String query) {
        return MelvolorDatabase.getDatabase(CApplication.instance()).searchHistoryDao().get(query, user.getServerId());
    }

    /**
     * Any user's stored entry for this query, or null.
     */
    public static CSearchHistory load(String query) {
        return MelvolorDatabase.getDatabase(CApplication.instance()).searchHistoryDao().get(query);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
