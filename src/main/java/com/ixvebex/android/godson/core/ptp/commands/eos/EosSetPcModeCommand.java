/*
 * Sends operation 37140 with the single parameter 1 and no data in either direction. exec only
 * runs the exchange, so any check of the response code falls to whoever runs the command.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;

import java.nio.ByteBuffer;

public class EosSetPcModeCommand extends EosCommand {

	public EosSetPcModeCommand(EosCamera camera, PtpAction parentAction) {
		super(camera, parentAction);
	}

	@Override
	public void exec(PtpIO io) {
		io.handleCommand(this);
	}

	@Override
	public void encodeCommand(ByteBuffer b) {
		encodeCommand(b, 37140, 1);
	}

	@Override
	public String getDisplayName() {
		return "EosSetPcModeCommand";
	}
}
