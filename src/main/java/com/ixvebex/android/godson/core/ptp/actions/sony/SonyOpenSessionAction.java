/*
 * Opens a PTP session with a Sony camera and puts it into PC mode through a fixed chain of six
 * commands. Each command goes through handleCommand, which waits briefly, sends the command, and
 * maps a bad response to one of two private exceptions. Finishing the chain, or hitting an
 * already-open response at any step, ends in onSessionOpened. Any other non-OK response skips the
 * rest of the chain and reports a PTP error that carries the code.
 */
package com.ixvebex.android.godson.core.ptp.actions.sony;

import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.PtpOpenSessionCommand;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonyGetSDIOGetExtDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonySetExtendedEventInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonySetPcModeStep1Command;
import com.ixvebex.android.godson.core.ptp.commands.sony.SonySetPcModeStep2Command;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class SonyOpenSessionAction extends PtpAction {
    private static final String TAG = "SonyOpenSessionAction";
    /**
     * Package-private and set once in the constructor; it receives the final callback.
     */
    final SonyCamera camera;

    public SonyOpenSessionAction(SonyCamera camera) {
        this.camera = camera;
    }

    private void handleCommand(PtpIO ptpIO, PtpCommand command) {
        // A 100 ms pause runs before every command, so the full chain of six waits at least 600
        // ms.
        long timeout = 100;

        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // An interrupted sleep is only logged; the command is still sent and the interrupt
            // flag is not restored.
            CoreLog.v(TAG, "Sleep interrupted.");
        }

        ptpIO.handleCommand(command);
        int responseCode = command.getResponseCode();
        // 8222 = PTP response SessionAlreadyOpen
        if (responseCode == 8222) {
            throw new SonySessionAlreadyOpenedException();
        }
        // This check must come after the already-open test, or that case would be reported as a
        // failure.
        if (responseCode != PtpConstants.Response.OK) {
            throw new SonyOpenSessionFailedException(responseCode);
        }
    }

    @Override
    public void exec(PtpIO ptpIo) {
        try {
            // The commands run in this order, and an exception at any step skips every step after
            // it.
            PtpOpenSessionCommand openSessionCommand = new PtpOpenSessionCommand(this.camera, this);
            handleCommand(ptpIo, openSessionCommand);
            handleCommand(ptpIo, new SonySetPcModeStep1Command(this.camera, this));
            handleCommand(ptpIo, new SonySetExtendedEventInfoCommand(this.camera, this)); // set ExtendedEventInfo
            handleCommand(ptpIo, new SonyGetSDIOGetExtDeviceInfoCommand(this.camera, this));
            handleCommand(ptpIo, new SonySetPcModeStep2Command(this.camera, this));
            // Extended device info is requested a second time, this time after PC mode step 2.
            handleCommand(ptpIo, new SonyGetSDIOGetExtDeviceInfoCommand(this.camera, this));
            this.camera.onSessionOpened();
        } catch (SonySessionAlreadyOpenedException e2) {
            // An already-open response from any step in the chain, not only the open command,
            // counts as success.
            this.camera.onSessionOpened();
        } catch (SonyOpenSessionFailedException e3) {
            this.camera.onPtpError("Open Sony Session Failed :" + e3.returnCode, UsbPtpError.SONY_OPENNING_SESSION_ERROR);
        }
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return "SonyOpenSessionAction";
    }

    @Override
    public void reset() {
    }

    /**
     * Carries the non-OK code into the error message passed to onPtpError.
     */
    private static class SonyOpenSessionFailedException extends RuntimeException {
        public int returnCode;

        public SonyOpenSessionFailedException(int returnCode) {
            this.returnCode = returnCode;
        }
    }

    /**
     * Has no fields; its type alone marks the already-open case.
     */
    private static class SonySessionAlreadyOpenedException extends RuntimeException {
        private SonySessionAlreadyOpenedException() {
        }
    }
}
