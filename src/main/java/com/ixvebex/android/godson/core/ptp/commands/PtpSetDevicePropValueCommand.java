/*
 * Writes one device property value. The request carries the property code, and the data phase
 * carries the value cut to the width its datatype code calls for. After the exchange, exec reports
 * an OK response to the camera and logs a warning with the property and response names otherwise.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SetDevicePropValue: the value goes in the data phase, sized by its PTP datatype code (1/2: 8-bit,
 * 3/4: 16-bit, 5/6: 32-bit).
 */
public class PtpSetDevicePropValueCommand extends PtpCommand {
    private final int property;
    private final int value;
    private final int datatype;

    public PtpSetDevicePropValueCommand(PtpCamera camera, int property, int value, int datatype, PtpAction parentAction) {
        super(camera, parentAction);
        this.property = property;
        this.value = value;
        this.datatype = datatype;
        hasDataToSend = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
        if (responseCode == PtpConstants.Response.OK) {
            camera.setDevicePropertyValueCallback(property, value, 0);
        } else {
            CoreLog.w(TAG, "Failed to set " + PtpConstants.propertyToString(property) + " to " + value
                    + ": " + PtpConstants.responseToString(responseCode));
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4118 = SetDevicePropValue
        encodeCommand(b, 4118, property);
    }

    @Override
    public void encodeData(ByteBuffer b) {
        // Datatype 1 or 2 gives 1 byte, 3 or 4 gives 2, and anything above 4 gives 4. Codes at or
        // below 0 also fall into the 1-byte case.
        int size = datatype <= 2 ? 1 : datatype <= 4 ? 2 : 4;
        // The int is laid out little-endian, so copying the first size bytes keeps the low-order
        // part. For value 0x1234 and datatype 4 the bytes sent are 34 12.
        ByteBuffer payload = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
        byte[] bytes = new byte[size];
        System.arraycopy(payload.array(), 0, bytes, 0, size);
        encodeData(b, bytes);
    }

    @Override
    public String getDisplayName() {
        return PtpSetDevicePropValueCommand.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return PtpConstants.propertyToString(property) + " = " + value;
    }
}
