package io.elteren.shutapp.data.enums;

/**
 * A session's status, as the API sends it: waiting for its members, running, over.
 */
public enum Status {
    STARTING(1), ACTIVE(2), FINISHED(3);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
