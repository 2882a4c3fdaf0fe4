/*
 * Writes one device property on the camera. The property code travels as the only parameter of
 * operation 37136, and the value bytes go out in the data phase built by encodeData. exec only
 * logs whether the response was OK, and the code stays available through getResponseCode.
 */
package com.ixvebex.android.godson.core.ptp.commands.eos;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class EosSetDevicePropValueCommand extends PtpCommand {

    private final int property;
    private final byte[] data;

    public EosSetDevicePropValueCommand(PtpCamera camera, int property, byte[] data) {
        super(camera);
        this.property = property;
        // Tells the I/O layer that a data phase follows, written by encodeData.
        this.hasDataToSend = true;
        this.data = data;
    }

    private static final String TAG = "EosSetDevicePropValueCommand";

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
        int code = getResponseCode();
        if (code == PtpConstants.Response.OK) {
            CoreLog.i(TAG, "yes");
        } else {
            CoreLog.i(TAG, "no");
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 37136,
                this.property);
    }

    // 属性值
    @Override
    public void encodeData(ByteBuffer b) {
        // A 12-byte header goes before the value: total length (value + 12), a 16-bit type 2, the
        // 16-bit code 0x9110 (equal to the 37136 sent in encodeCommand) and the current
        // transaction id. A 4-byte value gives a length of 16.
        b.putInt(data.length + 12);
        b.putShort((short) 0x2);
        b.putShort((short) 0x9110);
        b.putInt(camera.currentTransactionId());

        // Value bytes are written as given, so their layout must already match what the camera
        // expects for this property.
        b.put(data);
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }
}
