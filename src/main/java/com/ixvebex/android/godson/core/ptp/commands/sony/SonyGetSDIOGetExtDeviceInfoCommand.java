/*
 * Sends vendor operation 0x9202 with the single parameter 200 and hands it straight to PtpIO. It
 * doesn't override decodeData, doesn't set expectDataToReceive and doesn't check the response
 * code, so anything the camera returns is left to the base class.
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class SonyGetSDIOGetExtDeviceInfoCommand extends PtpCommand {
    public SonyGetSDIOGetExtDeviceInfoCommand(SonyCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9202, 200);
    }

    @Override
    public String getDisplayName(){
        return "SonyGetSDIOGetExtDeviceInfoCommand";
    }
}
