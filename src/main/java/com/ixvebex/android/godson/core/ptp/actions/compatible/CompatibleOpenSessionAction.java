/*
 * Opens a PTP session without vendor steps: GetDeviceInfo goes first and its result goes to the
 * camera, then OpenSession, and onSessionOpened is called only when both get through. Each failure
 * is reported once through onPtpError with its own error and ends exec.
 */
package com.ixvebex.android.godson.core.ptp.actions.compatible;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.PtpOpenSessionCommand;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * Reads the device info, then opens the session. A camera that says the session is already open
 * counts as opened. A transport failure has already been reported by the worker when a command
 * comes back without a response.
 */
public class CompatibleOpenSessionAction extends PtpAction {
    private static final String TAG = "CompatibleOpenSessionAction";
    private final PtpCamera camera;

    public CompatibleOpenSessionAction(PtpCamera camera) {
        this.camera = camera;
    }

    /**
     * Hands the command to io and returns the response code it holds afterwards; a PtpCommand
     * keeps 0 there until a response arrives.
     */
    private int handleCommand(PtpIO io, PtpCommand command) {
        io.handleCommand(command);
        return command.getResponseCode();
    }

    @Override
    public void exec(PtpIO io) {
        PtpGetDeviceInfoCommand getDeviceInfoCommand = new PtpGetDeviceInfoCommand(camera, this);
        int code = handleCommand(io, getDeviceInfoCommand);
        if (code == 0) return;
        // An OK response without decoded device info is treated as a failure too, so the callback
        // below never gets null.
        if (code != PtpConstants.Response.OK || getDeviceInfoCommand.getDeviceInfo() == null) {
            camera.onPtpError("Get device info failed :" + code, UsbPtpError.COMPATIBLE_OPEN_SESSION_GET_INFO_ERROR);
            return;
        }
        camera.retrieveDeviceInfoCallback(getDeviceInfoCommand.getDeviceInfo());

        // A fresh command is built for each step, so its response code starts at 0 rather than
        // carrying the previous step's code.
        code = handleCommand(io, new PtpOpenSessionCommand(camera, this));
        if (code == 0) return;
        // 8222 = PTP response SessionAlreadyOpen
        if (code != PtpConstants.Response.OK && code != 8222) {
            camera.onPtpError("Open session failed :" + code, UsbPtpError.COMPATIBLE_OPENING_SESSION_ERROR);
            return;
        }
        // Reached on OK and also on SessionAlreadyOpen, so asking an already open session to open
        // still completes.
        camera.onSessionOpened();
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }
}
