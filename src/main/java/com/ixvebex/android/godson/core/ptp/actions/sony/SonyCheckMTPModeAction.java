/*
 * Works out how a Sony camera is connected by requesting its device info and reading the vendor
 * extension description. An exact match with the Sony PTP extension string means PTP over USB, and
 * the device info is also handed to the camera. Any other description means MTP. A non-OK response
 * means ERROR. Every outcome is reported through onCheckMTPModeSuccess, and the mode argument
 * carries the result.
 */
package com.ixvebex.android.godson.core.ptp.actions.sony;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.cameras.SonyCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class SonyCheckMTPModeAction extends PtpAction {
    private static final String TAG = "SonyCheckMTPModeAction";
    private final SonyCamera camera;

    /**
     * Static flag shared by all instances and reached only through the two accessors below; exec
     * neither reads nor writes it.
     */
    private static boolean isChecking = false;

    public static boolean getIsChecking() {
        return isChecking;
    }
    public static void setIsChecking(boolean isChecking) {
        SonyCheckMTPModeAction.isChecking = isChecking;
    }

    public SonyCheckMTPModeAction(SonyCamera camera) {
        this.camera = camera;
    }

    /**
     * Turns any non-OK response into the private exception, so exec reaches the vendor check only
     * after the command succeeded.
     */
    private void handleCommand(PtpIO ptpIO, PtpCommand command) {
        ptpIO.handleCommand(command);
        int responseCode = command.getResponseCode();
        if (responseCode != PtpConstants.Response.OK) {
            throw new SonyCheckEventFailedException(responseCode);
        }
    }

    @Override
    public void exec(PtpIO ptpIO) {
        try {
            PtpGetDeviceInfoCommand getDeviceInfoCommand = new PtpGetDeviceInfoCommand(this.camera, this);
            handleCommand(ptpIO, getDeviceInfoCommand);
            // Exact, case-sensitive comparison of the whole description string.
            if (getDeviceInfoCommand.getDeviceInfo().getVendorExtensionDesc().equals("Sony PTP Extensions")) {
                this.camera.retrieveDeviceInfoCallback(getDeviceInfoCommand.getDeviceInfo());
                this.camera.onCheckMTPModeSuccess(PtpCamera.ConnectionMode.PTP_USB);
            } else {
                this.camera.onCheckMTPModeSuccess(PtpCamera.ConnectionMode.MTP);
            }
        } catch (SonyCheckEventFailedException e) {
            // Failure is still reported through the success callback, with ERROR as the mode.
            this.camera.onCheckMTPModeSuccess(PtpCamera.ConnectionMode.ERROR);
        }
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return "SonyCheckMTPModeAction";
    }

    @Override
    public void reset() {
    }

    /**
     * Holds the failing response code; exec catches the exception but does not read the code.
     */
    private class SonyCheckEventFailedException extends RuntimeException {
        public int returnCode;

        public SonyCheckEventFailedException(int returnCode) {
            this.returnCode = returnCode;
        }
    }
}
