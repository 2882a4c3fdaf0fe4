/*
 * Carries the FlashCoreError behind an MTP_FAILED event, ranked IMPORTANT.
 */
package com.ixvebex.android.godson.core.event;

import com.ixvebex.android.godson.core.constants.FlashCoreError;

public class MtpFailedEvent implements ICoreEvent {
    private final FlashCoreError error;

    public MtpFailedEvent(FlashCoreError error) {
        this.error = error;
    }

    public FlashCoreError getError() {
        return error;
    }

    @Override
    public EventName getName() {
        return EventName.MTP_FAILED;
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public String toString() {
        // Uses a field-style format, MtpFailedEvent{error=...}, instead of the "event:" prefix
        // most events here use, so a log search on that prefix misses it.
        return "MtpFailedEvent{" +
                "error=" + error +
                '}';
    }
}
