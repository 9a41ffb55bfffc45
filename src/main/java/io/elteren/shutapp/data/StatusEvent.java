package io.elteren.shutapp.data;

import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.User;

/**
 * A member's UserStatus value in a group session, with the session it came in.
 */
public class StatusEvent {

    private User user;
    private int status;
    private ShutApp shutApp;

    public StatusEvent(User user, int status, ShutApp shutApp) {
        this.user = user;
        this.status = status;
        this.shutApp = shutApp;
    }

    public User getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public ShutApp getShutApp() {
        return shutApp;
    }
}
