/*
 * Issues a Nikon camera-mode change with operation code 37058 and a single zero parameter, linked
 * to the parent action given at construction.
 */
package com.ixvebex.android.godson.core.ptp.commands.nikon;

import com.ixvebex.android.godson.core.cameras.NikonCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class NikonChangeCameraModeCommand extends PtpCommand {
    public NikonChangeCameraModeCommand(NikonCamera camera, PtpAction parentAction) {
        // parentAction goes only to the PtpCommand constructor; this class keeps no state of its
        // own.
        super(camera, parentAction);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void exec(PtpIO io) {
        io.handleCommand(this);
        getResponseCode();
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, Integer.valueOf(37058), 0);
    }

    @Override // com.ixvebex.android.godson.core.ptp.commands.PtpCommand
    public String getDisplayName() {
        return "NikonChangeCameraModeCommand";
    }
}
