/*
 * Holds core events in three unbounded queues, one per level. publishEvent puts each event into
 * the queue for its level. pollNextEvent drains the important queue first, then the normal queue,
 * and only then the information queue. The first two are polled without waiting. Only the
 * information queue is waited on, up to the timeout. clearAll drops everything pending.
 */
package com.ixvebex.android.godson.core.infrastructure;

import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CoreEventQueue {
    private static final String TAG = CoreEventQueue.class.getSimpleName();
    // Queue with different level of core event.
    private final LinkedBlockingQueue<ICoreEvent> queueInformation = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<ICoreEvent> queueNormal = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<ICoreEvent> queueImportant = new LinkedBlockingQueue<>();

    /**
     * Used by the no-argument poll. When all three queues are empty, that poll returns null after
     * about 10 ms.
     */
    private static final int DEFAULT_TIMEOUT_MILLISECONDS = 10;

    public CoreEventQueue() {
    }

    public ICoreEvent pollNextEvent() {
        return pollNextEvent(DEFAULT_TIMEOUT_MILLISECONDS);
    }
    /**
     * Polls the next event in such order:
     * 1. Important Queue
     * 2. Normal Queue
     * 3. Information Queue, waiting up to the given timeout
     *
     * @return next core event in such order or null
     */
    public ICoreEvent pollNextEvent(int millisecond) {
        try {
            ICoreEvent event = queueImportant.poll();
            if (event != null) {
                return event;
            }
            event = queueNormal.poll();
            if (event != null) {
                return event;
            }
            // The wait happens only here. An important or normal event published during the wait
            // is not returned by this call; the next poll picks it up first.
            return queueInformation.poll(millisecond, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            CoreLog.i(TAG, "CameraEventQueue.pollNextEvent() with timeout is interrupted!");
            return null;
        }
    }

    /**
     * The queues are unbounded, so put does not block in practice. A null event throws
     * NullPointerException at getLevel.
     */
    public void publishEvent(ICoreEvent event) {
        try {
            switch (event.getLevel()) {
                case NORMAL:
                    queueNormal.put(event);
                    break;
                case IMPORTANT:
                    queueImportant.put(event);
                    break;
                // INFORMATION and every level other than NORMAL and IMPORTANT go to the
                // lowest-priority queue.
                default:
                    queueInformation.put(event);
            }
        } catch (InterruptedException exception) {
            CoreLog.e(TAG, "Publishing Event by CameraService is interrupted because of the current situation of queue!", exception);
        }
    }

    public void clearAll() {
        queueInformation.clear();
        queueImportant.clear();
        queueNormal.clear();
    }
}
