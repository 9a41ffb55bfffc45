/*
 * Carries a single boolean, readable and writable through its getter and setter or directly from
 * within the package.
 */
package io.elteren.shutapp.data;

public class ShowUserStatusesEvent {

    boolean showUserStatus;

    public ShowUserStatusesEvent(boolean showUserStatus) {
        this.showUserStatus = showUserStatus;
    }

    public boolean isShowUserStatus() {
        return showUserStatus;
    }

    public void setShowUserStatus(boolean showUserStatus) {
        this.showUserStatus = showUserStatus;
    }
}
