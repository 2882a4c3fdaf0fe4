package com.ixvebex.android.godson.core.infrastructure;

/**
 * A periodic check that a core runs through scheduleChecker.
 */
public interface CoreScheduledChecker {
    /**
     * Should return promptly; a slow check delays every later check.
     */
    void check();
}
