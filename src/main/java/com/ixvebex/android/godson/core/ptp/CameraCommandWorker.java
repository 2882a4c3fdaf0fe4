/*
 * Runs a single worker thread that drains five priority queues of PTP executables and runs each
 * one with the worker itself as the PtpIO, while subclasses supply handleCommand. Other threads
 * call enqueueAction to add work, pause or resume the worker, discard pending retrieve actions, or
 * stop it, which also cancels everything still queued. run checks the device once and then loops.
 * Each pass checks the stop flag, takes at most one executable from the highest non-empty queue,
 * executes it and reports it to the listener, then sleeps for the configured command interval.
 */
package com.ixvebex.android.godson.core.ptp;

import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel1Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveLevel2Action;
import com.ixvebex.android.godson.core.ptp.actions.RetrieveObjectInfoAction;
import com.ixvebex.android.godson.core.ptp.actions.sony.SonyCheckEventAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosCheckEventCommand;
import com.ixvebex.android.godson.core.ptp.commands.nikon.NikonEventCheckCommand;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Executables call back into handleCommand during exec(this), so subclasses do the actual USB
 * transfer on this worker thread.
 */
public abstract class CameraCommandWorker extends Thread implements PtpIO {
    private static final String TAG = "CameraCommandWorker";
    /**
     * Milliseconds slept by getNextPtpExecutable when paused or when every queue is empty, so the
     * loop does not spin.
     */
    protected static final int IDLE_WAIT = 10;
    protected static final int MAX_DATA_UNIT_TRANSFER_REQUEST_RETRIED_TIMES = 3;
    protected static final boolean logVerbose = false;

    protected CameraCommandWorkerListener listener;
    /**
     * Written by stopWorker from another thread and read at the start of each loop pass, so an
     * executable already running finishes before the worker ends.
     */
    private volatile boolean stop;
    protected final PtpDevice ptpDevice;

    /**
     * Unbounded FIFO queues served in strict order from system-top down to low; a lower queue is
     * polled only when all higher ones are empty at that moment.
     */
    private final LinkedBlockingQueue<PtpExecutable> systemTopPriorityQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PtpExecutable> topPriorityQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PtpExecutable> highPriorityQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PtpExecutable> normalPriorityQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PtpExecutable> lowPriorityQueue = new LinkedBlockingQueue<>();

    /**
     * Matched by exact getClass(), so a subclass of one of these actions is not treated as a
     * retrieve command when discarding.
     */
    private Set<Class> retrieveCommandsSet = null;

    /**
     * While true, no executable is dequeued, so queued work stays in place and onWorkerIdle is not
     * fired.
     */
    private boolean pause = false;

    public CameraCommandWorker(PtpDevice ptpDevice, CameraCommandWorkerListener listener) {
        this.ptpDevice = ptpDevice;
        this.listener = listener;
        stop = false;
        retrieveCommandsSet = new HashSet<>();
        retrieveCommandsSet.add(RetrieveLevel1Action.class);
        retrieveCommandsSet.add(RetrieveLevel2Action.class);
        retrieveCommandsSet.add(RetrieveObjectInfoAction.class);
    }

    @Override
    public void run() {
        // A failed check reports an error with a null command and ends the thread without calling
        // onWorkerStarted or onWorkerEnded.
        if (!ptpDevice.isReady()) {
            String error = "Usb initialization error: null connection";
            listener.onWorkerError(null, error, UsbPtpError.PTP_DEVICE_NOT_READY);
            return;
        }

        // Packet sizes must lie in 1..65535; for example, 512 passes, while 0 or 65536 aborts
        // startup with PTP_PACKET_SIZE_ERROR.
        if (isSizeInvalid(ptpDevice.getMaxPacketOutSize()) || isSizeInvalid(ptpDevice.getMaxPacketInSize())) {
            String error = String.format(Locale.CHINA, "Usb initialization error: out(%d)/in(%d) size invalid ", ptpDevice.getMaxPacketOutSize(), ptpDevice.getMaxPacketInSize());
            listener.onWorkerError(null, error, UsbPtpError.PTP_PACKET_SIZE_ERROR);
            return;
        }

        listener.onWorkerStarted();
        while (true) {
            synchronized (this) {
                if (stop) {
                    listener.onWorkerEnded();
                    return;
                }
            }
            // working catches its own exceptions, so one failing executable does not end the
            // thread.
            working();

            // The interval is in milliseconds; a value of zero or below means passes run back to
            // back apart from the idle waits.
            if (CorePreferences.commandInterval > 0) {
                try {
                    Thread.sleep(CorePreferences.commandInterval);
                } catch (InterruptedException e) {
                    CoreLog.e(TAG, "Command interval sleep interrupted.");
                }
            }
        }
    }

    /**
     * Stop the Worker
     */
    public void stopWorker() {
        // The flag is set before clearing, so the loop exits at its next check, and pending
        // executables are cancelled instead of run.
        stop = true;
        clearAllQueue();
    }

    /**
     * Suspend the working thread. It won't end the thread, and all thread resources still hold.
     */
    public void pauseWorker() {
        pause = true;
    }

    /**
     * Resume working thread. If the thread is not already paused, it do nothing.
     */
    public void resumeWorker() {
        pause = false;
    }

    /**
     * Enqueue the executable to the queue with certain priority.
     *
     * @param executable The command/behaviour to send
     * @param priority   The priority
     */
    public void enqueueAction(PtpExecutable executable, ActionPriority priority) {
        // Any priority that matches none of these branches, including LOW and null, goes to the
        // low queue.
        if (priority == ActionPriority.SYSTEM_TOP) {
            systemTopPriorityQueue.add(executable);
        } else if (priority == ActionPriority.TOP_PRIORITY) {
            topPriorityQueue.add(executable);
        } else if (priority == ActionPriority.NORMAL) {
            normalPriorityQueue.add(executable);
        } else if (priority == ActionPriority.HIGH_PRIORITY) {
            highPriorityQueue.add(executable);
        } else {
            lowPriorityQueue.add(executable);
        }
    }

    /**
     * Discards all retrieve commands waiting in the task queues, matched by their class.
     * 清除所有队列中尚未执行的检索命令。
     */
    public void discardAllRetrieveCommands() {
        try {
            // Each queue is filtered on its own, and the per-queue counts are logged together.
            int cancelledRetrieveCommandsInLowPriorityQueue = discardAllRetrieveCommandsInQueue(lowPriorityQueue);
            int cancelledRetrieveCommandsInNormalPriorityQueue = discardAllRetrieveCommandsInQueue(normalPriorityQueue);
            int cancelledRetrieveCommandsInHighPriorityQueue = discardAllRetrieveCommandsInQueue(highPriorityQueue);
            int cancelledRetrieveCommandsInTopPriorityQueue = discardAllRetrieveCommandsInQueue(topPriorityQueue);
            int cancelledRetrieveCommandsInSystemTopPriorityQueue = discardAllRetrieveCommandsInQueue(systemTopPriorityQueue);
            CoreLog.i(TAG, "Discard all. cancelled: [S：" + cancelledRetrieveCommandsInSystemTopPriorityQueue + ", T:" + cancelledRetrieveCommandsInTopPriorityQueue +
                    ", H:" + cancelledRetrieveCommandsInHighPriorityQueue + ", N:" + cancelledRetrieveCommandsInNormalPriorityQueue + ", L:" + cancelledRetrieveCommandsInLowPriorityQueue + "]");
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed to discard all retrieve commands", e);
        }
    }


    /**
     * Discard all retrieve files commands in queue, cancelled by calling cancelled on that Executable.
     * 清除队列里面的所有的检索文件的命令，通过调用执行对象[PtpExecutable]的#cancel()清除。
     *
     * @param queue The queue to clear
     * @return Number of commands cancelled.
     */
    private int discardAllRetrieveCommandsInQueue(LinkedBlockingQueue<PtpExecutable> queue) {
        // Non-retrieve executables are parked here and re-offered afterwards, so their order
        // relative to each other is kept.
        LinkedBlockingQueue<PtpExecutable> tempQueue = new LinkedBlockingQueue<>();
        int cancelledCommandsAmount = 0;
        while (queue.size() > 0) {
            PtpExecutable command = queue.poll();
            // poll can return null if another thread empties the queue between the size check and
            // the poll.
            if (command != null) {
                if (retrieveCommandsSet.contains(command.getClass())) {
                    // A cancelled command is not put back, so the worker never executes it.
                    command.cancel();
                    cancelledCommandsAmount++;
                } else {
                    tempQueue.add(command);
                }
            }
        }

        while (tempQueue.size() > 0) {
            queue.offer(tempQueue.poll());
        }

        return cancelledCommandsAmount;
    }

    /**
     * Little-endian order matches the PTP wire format; a plain ByteBuffer would default to
     * big-endian.
     */
    protected ByteBuffer allocateBuffer(int capacity) {
        ByteBuffer temp = ByteBuffer.allocate(capacity);
        temp.order(ByteOrder.LITTLE_ENDIAN);
        return temp;
    }

    /**
     * Poll next Executable from queue and execute it.
     */
    private void working() {
        try {
            PtpExecutable nextExecutable = getNextPtpExecutable();
            if (nextExecutable != null) {
                // The three event-check types, compared by exact class, are not logged, so
                // repeated polling does not flood the verbose log.
                if (nextExecutable.getClass() != SonyCheckEventAction.class
                        && nextExecutable.getClass() != EosCheckEventCommand.class
                        && nextExecutable.getClass() != NikonEventCheckCommand.class) {
                    CoreLog.v(TAG, "executing " + nextExecutable.getDisplayName() + "..." + nextExecutable.getDescription());
                }
                nextExecutable.exec(this);
                // Reached only when exec returns normally; if it throws, the exception is logged
                // below and the listener is not told.
                listener.onOneExecutableExecuted(nextExecutable);
            }
        } catch (InterruptedException ie) {
            CoreLog.d(TAG, "Interrupted while polling executable from queue.");
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed executing command.", e);
        }
    }

    /**
     * Reads and drops stale bytes, first from the bulk-in endpoint and then from the interrupt
     * endpoint, until a read returns zero or a negative value.
     */
    protected void clearSessionChannel() {
        ByteBuffer temp = ByteBuffer.allocate(ptpDevice.getMaxPacketInSize());
        temp.order(ByteOrder.LITTLE_ENDIAN);

        // Both lengths start at 1 so that each loop reads at least once; each read waits up to 50
        // ms and uses a buffer of max-in-packet size.
        int bulkLength = 1;
        int interruptLength = 1;
        while (bulkLength > 0) {
            temp.rewind();
            bulkLength = ptpDevice.bulkInput(temp.array(), ptpDevice.getMaxPacketInSize(), 50, null);
            CoreLog.w(TAG, "Clearing Session channel read and drop " + bulkLength + " byte(s)");
        }
        while (interruptLength > 0) {
            temp.rewind();
            interruptLength = ptpDevice.interruptInput(temp.array(), ptpDevice.getMaxPacketInSize(), 50);
            CoreLog.w(TAG, "Clearing Session channel read(interrupt) and drop " + interruptLength + " byte(s)");
        }
    }

    private void clearAllQueue() {
        cancelActionsInQueue(systemTopPriorityQueue, "systemTopPriorityActionQueue");
        cancelActionsInQueue(topPriorityQueue, "topPriorityActionQueue");
        cancelActionsInQueue(highPriorityQueue, "highPriorityActionQueue");
        cancelActionsInQueue(normalPriorityQueue, "normalPriorityActionQueue");
        cancelActionsInQueue(lowPriorityQueue, "lowPriorityActionQueue");
    }

    private void cancelActionsInQueue(LinkedBlockingQueue<PtpExecutable> queue, String queueName) {
        while (true) {
            // Drains until poll returns null; every item taken is cancelled, not executed.
            PtpExecutable executable = queue.poll();

            if (executable == null)
                break;

            executable.cancel();
        }

        CoreLog.i(TAG, "All Executables in queue:" + queueName + " has been cancelled");
    }

    private PtpExecutable getNextPtpExecutable() throws InterruptedException {
        if (pause) {
            CoreLog.d(TAG, "Command worker is paused");
            Thread.sleep(IDLE_WAIT);
            return null;
        }

        // Gets the next executable that has the highest priority.
        // 按优先级轮询出最高优先级的队列
        PtpExecutable nextExecutable = pollExecutableFromPriorityQueues();

        if (nextExecutable != null) {
            return nextExecutable;
        }

        // Fires once per empty pass, so roughly every IDLE_WAIT ms plus the command interval while
        // there is no work.
        listener.onWorkerIdle();
        Thread.sleep(IDLE_WAIT);
        return null;
    }

    /**
     * Polling next executable from priority queues by orders.
     *
     * @return Next executable from priority queues
     */
    private PtpExecutable pollExecutableFromPriorityQueues() {
        PtpExecutable nextExecutable = systemTopPriorityQueue.poll();
        if (nextExecutable != null) {
            return nextExecutable;
        }
        nextExecutable = topPriorityQueue.poll();
        if (nextExecutable != null) {
            return nextExecutable;
        }
        nextExecutable = highPriorityQueue.poll();
        if (nextExecutable != null) {
            return nextExecutable;
        }
        nextExecutable = normalPriorityQueue.poll();
        if (nextExecutable != null) {
            return nextExecutable;
        }
        nextExecutable = lowPriorityQueue.poll();
        if (nextExecutable != null) {
            return nextExecutable;
        }
        return null;
    }

    /**
     * Rejects zero, negatives and anything above 65535, the largest value an unsigned 16-bit field
     * holds.
     */
    private boolean isSizeInvalid(int v) {
        return v <= 0 || v > 65535;
    }

    /**
     * Implemented by subclasses to perform the transfer for one command on the worker thread.
     */
    @Override
    public abstract void handleCommand(PtpCommand command);
}
