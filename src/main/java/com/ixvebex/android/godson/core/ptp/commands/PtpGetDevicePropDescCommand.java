/*
 * Fetches the description of one device property and hands it to the camera through
 * retrieveDevicePropDescCallback. The property code is fixed at construction and sent as the only
 * request parameter. reset clears the stored description so a reused command cannot report a stale
 * one.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.dtos.PtpDevicePropDescDTO;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

/**
 * GetDevicePropDesc for one property; an answered description goes to the camera.
 */
public class PtpGetDevicePropDescCommand extends PtpCommand {
    private final int property;
    private PtpDevicePropDescDTO propDesc;

    public PtpGetDevicePropDescCommand(PtpCamera camera, int property) {
        super(camera);
        this.property = property;
        expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
        // The callback fires only when both checks hold. An OK response that brought no decoded
        // dataset is skipped, and so is any response other than OK.
        if (responseCode == PtpConstants.Response.OK && propDesc != null) {
            camera.retrieveDevicePropDescCallback(property, propDesc);
        }
    }

    @Override
    public void reset() {
        super.reset();
        propDesc = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4116 = GetDevicePropDesc
        encodeCommand(b, 4116, property);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        propDesc = new PtpDevicePropDescDTO(b, length);
    }

    @Override
    public String getDisplayName() {
        return PtpGetDevicePropDescCommand.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return "property:" + property;
    }
}
