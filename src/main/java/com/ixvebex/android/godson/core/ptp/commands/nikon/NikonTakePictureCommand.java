/*
 * Starts a capture on the given storage by sending operation 4110 with the storage ID and a zero
 * parameter, and hands a busy response back to the camera.
 */
package com.ixvebex.android.godson.core.ptp.commands.nikon;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class NikonTakePictureCommand extends PtpCommand {
    private final int storageId;

    public NikonTakePictureCommand(PtpCamera camera, int storageId) {
        super(camera);
        this.storageId = storageId;
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void exec(PtpIO io) {
        io.handleCommand(this);
        // Only response 8217 produces a callback here; success and all other codes return without
        // one.
        if (responseCode == 8217) {
            this.camera.busyCallback(this, true);
        }
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, Integer.valueOf(4110), Integer.valueOf(this.storageId), 0);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDisplayName() {
        return "NikonTakePictureCommand";
    }
}
