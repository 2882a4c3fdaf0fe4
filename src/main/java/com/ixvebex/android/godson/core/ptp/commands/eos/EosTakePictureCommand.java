/*
 * Triggers a capture with operation 37135 and no parameters. It extends PtpCommand rather than
 * EosCommand, so it needs only a PtpCamera and no parent action.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class EosTakePictureCommand extends PtpCommand {

	public EosTakePictureCommand(PtpCamera camera) {
		super(camera);
	}

	@Override
	public void exec(PtpIO io) {
		io.handleCommand(this);

		// Response code 8217 is passed to busyCallback with true, whereas both event check
		// commands pass false.
		if (responseCode == 8217) {
			camera.busyCallback(this, true);
		}
	}

	@Override
	public void encodeCommand(ByteBuffer b) {
		encodeCommand(b, 37135);
	}

    @Override
    public String getDisplayName() {
        return "EosTakePictureCommand";
    }
}
