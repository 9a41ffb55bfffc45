/*
 * Carries two lists of user statuses, those that succeeded and those that failed, in one event
 * object. The fields are public and also reachable through getters and setters, and the
 * constructor keeps the list references it is given.
 */
package io.elteren.shutapp.data;

import java.util.ArrayList;

public class FinishShutAppEvent {

    public ArrayList<UserAndStatus> successUsers;
    public ArrayList<UserAndStatus> failUsers;

    public FinishShutAppEvent(ArrayList<UserAndStatus> successUsers, ArrayList<UserAndStatus> failUsers) {
        this.successUsers = successUsers;
        this.failUsers = failUsers;
    }

    public ArrayList<UserAndStatus> getSuccessUsers() {
        return successUsers;
    }

    public void setSuccessUsers(ArrayList<UserAndStatus> successUsers) {
        this.successUsers = successUsers;
    }

    public ArrayList<UserAndStatus> getFailUsers() {
        return failUsers;
    }

    public void setFailUsers(ArrayList<UserAndStatus> failUsers) {
        this.failUsers = failUsers;
    }
}
