package io.elteren.shutapp.data.service;

import java.util.ArrayList;

/**
 * Answer of /users/list: the people the user shared a session with, the Facebook friends, and the
 * others that match the search text.
 */
public class Users {
    public ArrayList<User> recent = new ArrayList<>();
    public ArrayList<User> facebookFriends = new ArrayList<>();
    public ArrayList<User> search = new ArrayList<>();
}
