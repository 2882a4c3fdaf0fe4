/*
 * Base for EOS commands that need the EosCamera type. The field hides the camera field of
 * PtpCommand, so subclasses can call EOS-only callbacks on the same object.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.EosCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;

public abstract class EosCommand extends PtpCommand {

	protected EosCamera camera;

	public EosCommand(EosCamera camera, PtpAction parentAction) {
		super(camera, parentAction);
		this.camera = camera;
	}

}
