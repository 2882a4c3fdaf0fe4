/*
 * Ends the PTP session with CloseSession: no parameters and no data either way, since neither data
 * flag is set.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;

import java.nio.ByteBuffer;

public class PtpCloseSessionCommand extends PtpCommand {
    /**
     * No parent action is passed.
     */
    public PtpCloseSessionCommand(PtpCamera camera) {
        super(camera);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4099 = CloseSession
        encodeCommand(b, 4099);
    }

    @Override
    public String getDisplayName() {
        return PtpCloseSessionCommand.class.getSimpleName();
    }
}
