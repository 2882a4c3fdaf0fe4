/*
 * Asks the camera to reset itself, then reports the outcome back to the camera object. An OK
 * response triggers onDeviceReset. Any other response code is turned into text, put into an error
 * message and passed to onPtpError with the reset error type.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;

import java.nio.ByteBuffer;

public class PtpResetDeviceCommand extends PtpCommand {
    public PtpResetDeviceCommand(PtpCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
        // Read right after handleCommand returns, so it reflects whatever response that call left
        // in the field.
        if(responseCode == PtpConstants.Response.OK){
            camera.onDeviceReset();
        }
        else {
            camera.onPtpError(String.format("Couldn't reset device , error code \"%s\"",
                    PtpConstants.responseToString(responseCode)), UsbPtpError.RESET_CAMERA_ERROR);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        camera.resetTransactionId();
        // 4112 = ResetDevice
        encodeCommand(b, 4112);
    }

    @Override
    public String getDisplayName() {
        return PtpResetDeviceCommand.class.getSimpleName();
    }
}
