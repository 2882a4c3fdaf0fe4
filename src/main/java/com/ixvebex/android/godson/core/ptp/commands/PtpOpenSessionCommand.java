/*
 * Opens a PTP session by encoding OpenSession with session id 1, resetting the camera's
 * transaction numbering first.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;

import java.nio.ByteBuffer;

public class PtpOpenSessionCommand extends PtpCommand {
    public PtpOpenSessionCommand(PtpCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // The reset sits inside encoding, so it runs every time this command is encoded, before
        // the operation is written.
        camera.resetTransactionId();
        // 4098 = OpenSession
        encodeCommand(b, 4098, 0x00000001);
    }

    @Override
    public String getDisplayName() {
        return PtpOpenSessionCommand.class.getSimpleName();
    }
}
