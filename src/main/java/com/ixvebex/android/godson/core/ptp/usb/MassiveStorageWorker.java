/*
 * Worker that takes commands through the CameraCommandWorker interface but acts on none of them.
 * handleCommand and receivingResponse have empty bodies, and sendCommand always returns
 * SENT_SUCCESS without touching the device.
 */
package com.ixvebex.android.godson.core.ptp.usb;

import com.ixvebex.android.godson.core.ptp.CameraCommandWorker;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener;
import com.ixvebex.android.godson.core.ptp.CommandWorkerError;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;

public class MassiveStorageWorker extends CameraCommandWorker {

    private static final String TAG = MassiveStorageWorker.class.getSimpleName();

    public MassiveStorageWorker(PtpDevice device, CameraCommandWorkerListener listener) {
        super(device, listener);
    }



    /**
     * Returns at once, so no bytes reach the device and the listener is never called.
     */
    @Override
    public void handleCommand(PtpCommand command) {

    }

    private CommandWorkerError sendCommand(PtpCommand command) {
        return CommandWorkerError.SENT_SUCCESS;
    }

    protected void receivingResponse(PtpCommand command) {

    }
}
