/*
 * Callbacks the worker makes on its own thread: start, end, setup errors with a null command, each
 * executed item, and each idle pass.
 */
package com.ixvebex.android.godson.core.ptp;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;

public interface CameraCommandWorkerListener {
    void onWorkerStarted();

    void onWorkerEnded();

    void onWorkerError(PtpCommand command, String error, UsbPtpError type);

    void onOneExecutableExecuted(PtpExecutable executable);

    void onWorkerIdle();
}
