package io.elteren.shutapp.data;

/**
 * Posted when the user exits the app; destroy is true when the app is going away.
 */
public class ExitAppEvent {

    private boolean destroy;

    public ExitAppEvent(boolean destroy) {
        this.destroy = destroy;
    }

    public boolean isDestroy() {
        return destroy;
    }
}
