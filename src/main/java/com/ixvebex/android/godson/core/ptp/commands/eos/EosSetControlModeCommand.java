/*
 * Sends operation 36911 with no parameters and no data to send. decodeData only writes a hex dump
 * of the buffer it is given to the error log, and nothing from the reply is stored.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class EosSetControlModeCommand extends EosCommand {

    private static final String TAG = "EosSetControlModeCommand";

    /**
     * Unlike the event commands, this constructor does not set expectDataToReceive.
     */
    public EosSetControlModeCommand(EosCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 36911);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        CoreLog.e(TAG, "b:" + ByteUtil.hexDumpTheWholeByteBufferToString(b));
    }




    @Override
    public String getDisplayName() {
        return EosSetControlModeCommand.class.getSimpleName();
    }
}
