/*
 * Wraps a single ShutApp in an event object, reachable through the public field or its getter and
 * setter.
 */
package io.elteren.shutapp.data;

import io.elteren.shutapp.data.service.ShutApp;

public class FinishedEvent {

    public ShutApp shutApp;

    public FinishedEvent(ShutApp shutApp) {
        this.shutApp = shutApp;
    }

    public ShutApp getShutApp() {
        return shutApp;
    }

    public void setShutApp(ShutApp shutApp) {
        this.shutApp = shutApp;
    }
}
