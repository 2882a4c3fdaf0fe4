/*
 * Opens a session on a Nikon body: device info goes to the camera, OpenSession must answer OK or
 * SessionAlreadyOpen, and the vendor property code list is read only if the camera reports support
 * for that operation. A nested command does the read, and its codes are stored on the camera
 * before onSessionOpened. Bodies that lack the operation skip the read and finish straight away.
 */
package com.ixvebex.android.godson.core.ptp.actions.nikon;

import com.ixvebex.android.godson.core.cameras.NikonCamera;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpGetDeviceInfoCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.PtpOpenSessionCommand;
import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * Reads the device info, opens the session, then, when the body supports it, reads its vendor
 * property codes (GetVendorPropCodes) into the camera. The first step that fails stops the rest
 * with its own error. A transport failure has already been reported by the worker when a command
 * comes back without a response.
 */
public class NikonOpenSessionAction extends PtpAction {
    private static final String TAG = "NikonOpenSessionAction";
    // 0x90CA: Nikon GetVendorPropCodes
    private static final int GET_VENDOR_PROP_CODES = 37066;
    private final NikonCamera camera;

    public NikonOpenSessionAction(NikonCamera camera) {
        this.camera = camera;
    }

    /**
     * Sends the command through io and returns its response code, which stays 0 without a
     * response.
     */
    private int handleCommand(PtpIO io, PtpCommand command) {
        io.handleCommand(command);
        return command.getResponseCode();
    }

    @Override
    public void exec(PtpIO io) {
        PtpGetDeviceInfoCommand getDeviceInfoCommand = new PtpGetDeviceInfoCommand(camera, this);
        int code = handleCommand(io, getDeviceInfoCommand);
        if (code == 0) return;
        // OK without decoded device info also fails, so retrieveDeviceInfoCallback never gets
        // null.
        if (code != PtpConstants.Response.OK || getDeviceInfoCommand.getDeviceInfo() == null) {
            camera.onPtpError("Get Nikon device info failed :" + code, UsbPtpError.NIKON_OPEN_SESSION_GET_INFO_ERROR);
            return;
        }
        camera.retrieveDeviceInfoCallback(getDeviceInfoCommand.getDeviceInfo());

        code = handleCommand(io, new PtpOpenSessionCommand(camera, this));
        if (code == 0) return;
        // 8222 = PTP response SessionAlreadyOpen
        if (code != PtpConstants.Response.OK && code != 8222) {
            camera.onPtpError("Open Nikon session failed :" + code, UsbPtpError.NIKON_OPENING_SESSION_ERROR);
            return;
        }

        // The check runs after retrieveDeviceInfoCallback above; a body without the operation goes
        // straight to onSessionOpened with no vendor codes set.
        if (camera.hasSupportForOperation(GET_VENDOR_PROP_CODES)) {
            GetVendorPropCodesCommand vendorPropCodesCommand = new GetVendorPropCodesCommand(camera, this);
            code = handleCommand(io, vendorPropCodesCommand);
            if (code == 0) return;
            if (code != PtpConstants.Response.OK) {
                camera.onPtpError("Get Nikon vendor property codes failed :" + code, UsbPtpError.NIKON_GET_VENDOR_PROP_CODES_ERROR);
                return;
            }
            // Set before onSessionOpened, so the codes are in place when it runs.
            camera.setVendorPropCodes(vendorPropCodesCommand.propCodes);
        }
        camera.onSessionOpened();
    }

    @Override
    public String getDescription() {
        return "【no description】";
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }

    /**
     * The vendor property codes come as a UINT16 array.
     */
    private static class GetVendorPropCodesCommand extends PtpCommand {
        /**
         * Starts empty, so the field is never null even when no data phase was decoded.
         */
        private int[] propCodes = new int[0];

        GetVendorPropCodesCommand(NikonCamera camera, PtpAction parentAction) {
            super(camera, parentAction);
            // The codes come back in a data phase from the camera, so the worker has to read one.
            expectDataToReceive = true;
        }

        @Override
        public void encodeCommand(ByteBuffer b) {
            // Sent with no parameters, only the operation code.
            encodeCommand(b, GET_VENDOR_PROP_CODES);
        }

        @Override
        protected void decodeData(ByteBuffer b, int length) {
            // Read from just after the 12-byte container header.
            propCodes = ByteUtil.readU16Array(b);
        }

        @Override
        public String getDisplayName() {
            return "NikonGetVendorPropCodesCommand";
        }
    }
}
