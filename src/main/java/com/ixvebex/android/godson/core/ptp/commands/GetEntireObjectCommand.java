/*
 * Fetches one whole object with a single GetObject operation and keeps its bytes in memory. The
 * object handle is sent as an unsigned 32-bit parameter. decodeData copies the data payload into a
 * buffer that callers read through getBuffer.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

public class GetEntireObjectCommand extends PtpCommand {
    private static final String TAG = "GetEntireObjectCommand";
    /**
     * Null until decodeData runs, so getBuffer returns null if no data phase was decoded.
     */
    private byte[] buffer;
    private final long objectRef;

    public GetEntireObjectCommand(PtpCamera camera, long objectRef, PtpAction parentAction) {
        super(camera, parentAction);
        this.objectRef = objectRef;
        this.expectDataToReceive = true;
        // 500 * 1024 * 1024 = 524,288,000 bytes.
        this.maxDataLength = 500 * 1024 * 1024;// 500MB
    }


    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4105 = GetObject operation
        encodeCommand(b, Integer.valueOf(4105), Integer.valueOf(ByteUtil.longToUint32(this.objectRef)));
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // skip the 12-byte container header
        int len = length - 12;
        // For example, a length of 1012 gives a 1000-byte array; the bytes are read from the
        // buffer's current position.
        buffer = new byte[len];
        b.get(buffer,0, len);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public String getDisplayName() {
        return TAG;
    }

}
