package com.ixvebex.android.godson.core.ptp;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

/**
 * The worker thread calls exec with itself as the PtpIO. Items still queued at stop, or matched
 * when retrieve commands are discarded, get cancel() and are never executed.
 */
public interface PtpExecutable {
    /**
     * Executes this job.
     *
     * @param ptpIO IO implemented by caller
     */
    void exec(PtpIO ptpIO);

    /**
     * User readable description of this PtpExecutable
     *
     * @return Description of this PtpExecutable
     */
    String getDescription();

    /**
     * Get the name of this PtpExecutable
     *
     * @return The name of this PtpExecutable
     */
    String getDisplayName();

    /**
     * Cancels this job.
     */
    void cancel();

    /**
     * Execute failed Error code
     *
     * @param error Error code corresponding to
     */
    void executedFailedWithUnderlyingError(UsbPtpError error);

    /**
     * Reset to the beginning of the process
     */
    void reset();
}
