/*
 * Requests a byte range of one object with GetPartialObject and keeps the data phase as a raw
 * array for callers such as GetObjectOrientationCommand, which reads it through getBuffer.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

/**
 * GetPartialObject: up to length bytes of the object from offset. The camera may send fewer.
 */
public class GetPartialObjectCommand extends PtpCommand {
    private final long objectRef;
    private final long offset;
    private final long length;
    private byte[] buffer = new byte[0];

    public GetPartialObjectCommand(PtpCamera camera, long objectRef, long offset, long length, PtpAction parentAction) {
        super(camera, parentAction);
        this.objectRef = objectRef;
        this.offset = offset;
        this.length = length;
        // Makes the worker read the data phase that carries the bytes.
        expectDataToReceive = true;
    }

    /**
     * The bytes received; empty, never null, when nothing was.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void reset() {
        super.reset();
        // Drops bytes from an earlier send, so a resent command never exposes stale data.
        buffer = new byte[0];
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4123 = GetPartialObject
        encodeCommand(b, 4123, ByteUtil.longToUint32(objectRef), ByteUtil.longToUint32(offset), ByteUtil.longToUint32(length));
    }

    @Override
    protected void decodeData(ByteBuffer b, int totalLength) {
        // The payload is the container length minus its 12-byte header; a 1012-byte container
        // yields 1000 bytes.
        buffer = new byte[totalLength - 12];
        b.get(buffer);
    }

    @Override
    public String getDisplayName() {
        return GetPartialObjectCommand.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        // Example: handle 5 from offset 0 for 65536 bytes reads 【5, 0+65536】.
        return "【" + objectRef + ", " + offset + "+" + length + "】";
    }
}
