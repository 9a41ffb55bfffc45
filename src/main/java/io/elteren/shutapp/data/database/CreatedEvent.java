package io.elteren.shutapp.data.database;

/**
 * Posted when the server has created the group session that the user started.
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
