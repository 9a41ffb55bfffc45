package io.elteren.shutapp.data;

import io.elteren.shutapp.data.service.User;

import java.util.List;

/**
 * The user is invited to a group session: its length in seconds, its members and its id.
 */
public class InviteEvent {

    private int duration;
    private List<User> users;
    private String shutappId;

    public InviteEvent(int duration, List<User> users, String shutappId) {
        this.duration = duration;
        this.users = users;
        this.shutappId = shutappId;
    }

    public int getDuration() {
        return duration;
    }

    public List<User> getUsers() {
        return users;
    }

    public String getShutappId() {
        return shutappId;
    }
}
