/*
 * Brings an EOS body online over PTP: the device info reaches the camera before any session
 * exists, and onSessionOpened marks that all four steps passed. OpenSession may answer OK or
 * SessionAlreadyOpen, while the two EOS steps accept only OK. Each step has its own UsbPtpError,
 * so the reported error names the step that stopped.
 */
package com.ixvebex.android.godson.core.ptp.actions.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.PtpOpenSessionCommand;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosSetExtendedEventInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.eos.EosSetPcModeCommand;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * Reads the device info, opens the session, then puts the body in PC mode and asks for extended
 * event info, in that order. The first step that fails stops the rest with its own error. A
 * transport failure has already been reported by the worker when a command comes back without a
 * response.
 */
public class EosOpenSessionAction extends PtpAction {
    private static final String TAG = "EosOpenSessionAction";
    private final EosCamera camera;

    public EosOpenSessionAction(EosCamera camera) {
        this.camera = camera;
    }

    /**
     * Sends the command through io and returns its response code, which stays 0 when no response
     * arrived.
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
        // Example: an OK answer with no decoded device info still reports
        // EOS_OPEN_SESSION_GET_INFO_ERROR, keeping null out of retrieveDeviceInfoCallback.
        if (code != PtpConstants.Response.OK || getDeviceInfoCommand.getDeviceInfo() == null) {
            camera.onPtpError("Get EOS device info failed :" + code, UsbPtpError.EOS_OPEN_SESSION_GET_INFO_ERROR);
            return;
        }
        camera.retrieveDeviceInfoCallback(getDeviceInfoCommand.getDeviceInfo());

        code = handleCommand(io, new PtpOpenSessionCommand(camera, this));
        if (code == 0) return;
        // 8222 = PTP response SessionAlreadyOpen
        if (code != PtpConstants.Response.OK && code != 8222) {
            camera.onPtpError("Open EOS session failed :" + code, UsbPtpError.EOS_OPENING_SESSION_ERROR);
            return;
        }

        // PC mode is only asked for once a session exists, whether it was just opened or already
        // open.
        code = handleCommand(io, new EosSetPcModeCommand(camera, this));
        if (code == 0) return;
        if (code != PtpConstants.Response.OK) {
            camera.onPtpError("Set EOS PC mode failed :" + code, UsbPtpError.EOS_OPEN_SESSION_SET_PC_MODE_ERROR);
            return;
        }

        // Unlike OpenSession, this step and PC mode accept only OK; any other nonzero code,
        // SessionAlreadyOpen included, is an error.
        code = handleCommand(io, new EosSetExtendedEventInfoCommand(camera, this));
        if (code == 0) return;
        if (code != PtpConstants.Response.OK) {
            camera.onPtpError("Set EOS extended event info failed :" + code, UsbPtpError.EOS_OPEN_SESSION_SET_EXTENDED_EVENT_INFO_ERROR);
            return;
        }
        // Only reached when every one of the four steps answered with an accepted code.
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
