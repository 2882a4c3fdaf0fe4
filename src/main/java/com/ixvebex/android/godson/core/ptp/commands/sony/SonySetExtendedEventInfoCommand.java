/*
 * Sends vendor operation 0x9201 with parameters 0x0002, 0 and 0, and hands it to PtpIO without
 * reading a response code or decoding data. It shares operation 0x9201 with the two PC-mode step
 * commands, which differ from it only in the first parameter, 1 or 3.
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class SonySetExtendedEventInfoCommand extends PtpCommand {
    public SonySetExtendedEventInfoCommand(SonyCamera camera, PtpAction parentAction){
        super(camera, parentAction);
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        encodeCommand(buf, 0x9201, 0x0002, 0x00, 0x00);
    }

    @Override
    public String getDisplayName(){
        return "SonySetExtendedEventInfoCommand";
    }
}
