package io.elteren.shutapp.data.database;

/**
 * Posted when the user starts a group session, before the server has answered.
 */
public class CreatedEvent {

    private boolean eventCreated;

    public CreatedEvent(boolean eventCreated) {
        this.eventCreated = eventCreated;
    }

    public boolean isEventCreated() {
        return eventCreated;
    }
}
