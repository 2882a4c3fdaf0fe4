/*
 * Asks the camera for its DeviceInfo dataset and keeps the result for the caller to read after the
 * command has run. The constructor marks the command as expecting a data phase, the request
 * carries no parameters, and decodeData turns the received buffer into the DTO.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.dtos.PtpDeviceInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;

import java.nio.ByteBuffer;

/**
 * GetDeviceInfo; the DeviceInfo dataset is decoded into getDeviceInfo.
 */
public class PtpGetDeviceInfoCommand extends PtpCommand {
    private PtpDeviceInfoDTO deviceInfo;

    public PtpGetDeviceInfoCommand(PtpCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
        expectDataToReceive = true;
    }

    /**
     * Null until the dataset has been decoded.
     */
    public PtpDeviceInfoDTO getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4097 = GetDeviceInfo
        encodeCommand(b, 4097);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // Each decode replaces any earlier result. The length argument is not passed on, so the
        // DTO reads from the buffer's current position.
        deviceInfo = new PtpDeviceInfoDTO(b);
    }

    @Override
    public String getDisplayName() {
        return PtpGetDeviceInfoCommand.class.getSimpleName();
    }
}
