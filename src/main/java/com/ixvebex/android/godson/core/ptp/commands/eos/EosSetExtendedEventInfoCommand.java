/*
 * Sends operation 37141 with the single parameter 1, with no data phase in either direction. exec
 * just runs the exchange through PtpIO and leaves the response code on the command for the caller.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

/**
 *补充EventInfo
 */
public class EosSetExtendedEventInfoCommand extends EosCommand {

	public EosSetExtendedEventInfoCommand(EosCamera camera, PtpAction parentAction) {
		super(camera, parentAction);
	}

	@Override
	public void exec(PtpIO io) {
		io.handleCommand(this);
	}

	@Override
	public void encodeCommand(ByteBuffer b) {
		encodeCommand(b, 37141, 1);
	}

	@Override
	public String getDisplayName() {
		return "EosSetExtendedEventInfoCommand";
	}
}
