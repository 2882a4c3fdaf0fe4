/*
 * Sends vendor operation 0x9201 with first parameter 0x0001 and two zero parameters, without
 * setting expectDataToReceive or checking the response code. Only the first parameter sets it
 * apart from the step 2 command (0x0003) and the extended-event command (0x0002).
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class SonySetPcModeStep1Command extends PtpCommand {
    public SonySetPcModeStep1Command(SonyCamera camera, PtpAction parentAction){
        super(camera, parentAction);
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9201, 0x0001, 0x00, 0x00);
    }

    @Override
    public String getDisplayName(){
        return "SonySetPcModeStep1Command";
    }
}
