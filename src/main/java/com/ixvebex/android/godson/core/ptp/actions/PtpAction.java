/*
 * Base class for PTP actions. It supplies default cancel, reset and underlying-error handlers that
 * only write a debug line with the subclass's display name. Each subclass provides exec,
 * getDescription and getDisplayName.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.PtpExecutable;
import com.ixvebex.android.godson.core.utils.CoreLog;

public abstract class PtpAction implements PtpExecutable {

    private static final String TAG = PtpAction.class.getSimpleName();

    public PtpAction() {

    }

    @Override
    public void cancel() {
        CoreLog.d(TAG, "Action cancelled. " + this.getDisplayName());
    }

    @Override
    public void reset() {
        CoreLog.d(TAG, "Action reset. " + this.getDisplayName());
    }

    @Override
    public void executedFailedWithUnderlyingError(UsbPtpError error) {
        CoreLog.d(TAG, "Action failed because of underlying error. " + this.getDisplayName());

    }
}
