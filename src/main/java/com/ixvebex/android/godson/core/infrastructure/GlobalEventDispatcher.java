/*
 * Process-wide static FIFO of core events. Any code can publish. getNext removes the oldest event,
 * or returns null at once when the queue is empty.
 */
package com.ixvebex.android.godson.core.infrastructure;

import com.ixvebex.android.godson.core.event.ICoreEvent;

import java.util.concurrent.LinkedBlockingQueue;

public class GlobalEventDispatcher {

    private static final LinkedBlockingQueue<ICoreEvent> globalCoreEventQueue = new LinkedBlockingQueue<>();

    public static synchronized void publish(ICoreEvent coreEvent) {
        globalCoreEventQueue.add(coreEvent);
    }

    public static synchronized ICoreEvent getNext() {
        // Core's event checker reads from here only after all of its managers had no event.
        return globalCoreEventQueue.poll();
    }
}
