package io.elteren.shutapp.data.service;

import java.util.Map;

/**
 * A session, local or group: its members and each one's UserStatus value, its Status value, its
 * length in seconds, its creator, its age in seconds and the history of what happened in it.
 */
public class Shutapps {

    private String _id;
    public User[] users;
    public Map<String, Integer> userStatuses;
    private int status;
    private int duration;
    private float createdSecondsAgo;
    private User creator;
    private History[] history;

    public String get_id() {
        return _id;
    }

    public User[] getUsers() {
        return users;
    }

    public Map<String, Integer> getUserStatuses() {
        return userStatuses;
    }

    public int getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public float getCreatedSecondsAgo() {
        return createdSecondsAgo;
    }

    public User getCreator() {
        return creator;
    }

    public History[] getHistory() {
        return history;
    }

    /**
     * One event of a session; itemType says what happened, userId to whom.
     */
    public static class History {
        private int itemType;
        private String userId;

        public int getItemType() {
            return itemType;
        }

        public String getUserId() {
            return userId;
        }
    }
}
