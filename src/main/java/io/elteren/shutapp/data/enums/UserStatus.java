package io.elteren.shutapp.data.enums;

/**
 * A member's status in a session, as the API sends it.
 */
public enum UserStatus {
    INVITED(0), ACCEPTED(1), DECLINED(2), STARTED(3), FAILED(4), SUCCESS(5);

    private final int value;

    UserStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
