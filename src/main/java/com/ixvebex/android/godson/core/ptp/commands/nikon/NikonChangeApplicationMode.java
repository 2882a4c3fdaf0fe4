/*
 * Sends one Nikon application-mode switch and reports its progress through the camera's
 * device-property callback. exec signals value 1 before the transfer and 2 after it, then sends 0
 * or raises a busy callback depending on the response code. The boolean from the constructor
 * travels as the single 1/0 command parameter.
 */
package com.ixvebex.android.godson.core.ptp.commands.nikon;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class NikonChangeApplicationMode extends PtpCommand {
    private static final String TAG = "NikonChangeApplicationMode";
    private int switchOn;

    public NikonChangeApplicationMode(PtpCamera camera, boolean switchOn) {
        super(camera);
        // Stored as an int so it can be boxed straight into the command parameters: true becomes 1
        // and false becomes 0.
        this.switchOn = switchOn ? 1 : 0;
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void exec(PtpIO io) {
        this.camera.setDevicePropertyValueCallback(1, 1, 1);
        io.handleCommand(this);
        CoreLog.d(TAG, "respo: " + responseCode);
        this.camera.setDevicePropertyValueCallback(1, 1, 2);
        // Only 8217 raises the busy callback. OK and 8207 reset the callback value to 0, and any
        // other code leaves 2 as the last value sent.
        if (responseCode == 8217) {
            this.camera.busyCallback(this, true);
        } else if (responseCode == PtpConstants.Response.OK) {
            this.camera.setDevicePropertyValueCallback(1, 1, 0);
        } else if (responseCode == 8207) {
            this.camera.setDevicePropertyValueCallback(1, 1, 0);
        }
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, Integer.valueOf(37941), Integer.valueOf(this.switchOn));
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDisplayName() {
        return TAG;
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDescription() {
        return " switchOn : " + this.switchOn;
    }
}
