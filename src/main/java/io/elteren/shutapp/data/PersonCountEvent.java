package io.elteren.shutapp.data;

import io.elteren.shutapp.data.service.User;

import java.util.ArrayList;

/**
 * The picker list after a user was added (true) or removed (false), or after a search.
 */
public class PersonCountEvent {

    private boolean added;
    private ArrayList<User> users;

    public PersonCountEvent(boolean added, ArrayList<User> users) {
        this.added = added;
        this.users = users;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
