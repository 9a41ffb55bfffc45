package io.elteren.shutapp.data.enums;

/**
 * The result that a local session reports to the API.
 */
public enum LocalShutAppStatus {
    FAIL(0), SUCCESS(1);

    private final int value;

    LocalShutAppStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
