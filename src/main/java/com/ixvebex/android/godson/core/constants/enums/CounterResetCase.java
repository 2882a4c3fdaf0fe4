package com.ixvebex.android.godson.core.constants.enums;

/**
 * Cases in which a counter is or is not reset.
 */
public enum CounterResetCase {
    /**
     * empty card
     */
    COUNTER_RESET_EMPTY_CARD,
    /**
     * min handle smaller
     */
    COUNTER_RESET_MIN_HANDLE_SMALLER,
    /**
     * less photos
     */
    COUNTER_RESET_LESS_PHOTOS,
    /**
     * not reset
     */
    COUNTER_NOT_RESET,
}
