package com.welvelix.common.ui;

/**
 * Outcome a progress dialog shows in its result view. value is what the dialog saves in its state.
 */
public enum ResultStatus {
    SUCCESS(0), FAILED(1), WARNING(2);

    public final int value;

    ResultStatus(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives SUCCESS.
     */
    public static ResultStatus fromValue(int value) {
        for (ResultStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return SUCCESS;
    }
}
