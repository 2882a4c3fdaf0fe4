/*
 * Fetches the object info for one object handle and keeps the result for getObjectInfo. The handle
 * is held as a long and narrowed to an unsigned 32-bit parameter when encoded. The received data
 * and its length become the objectInfo. After the exchange, a busy response makes exec pass this
 * command to the camera's busy callback.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

public class RetrieveObjectLevel1Command extends PtpCommand {
    private final String TAG = RetrieveObjectLevel1Command.class.getSimpleName();

    private final long objectRef;

    /**
     * Null until data is decoded. reset sets it back to null, so a reused command does not return
     * the info from an earlier run.
     */
    private PtpObjectInfoDTO objectInfo;

    public PtpObjectInfoDTO getObjectInfo() {
        return objectInfo;
    }

    public RetrieveObjectLevel1Command(PtpCamera camera, long objectRef, PtpAction parentAction) {
        super(camera, parentAction);
        this.objectRef = objectRef;
        expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
        // 8217 = device busy
        if (getResponseCode() == 8217) {
            // The true flag and the command itself go to the camera, which decides what to do
            // about the busy device.
            camera.busyCallback(this, true);
        }
    }

    @Override
    public void reset() {
        // The inherited state is cleared first, then objectInfo is dropped, so a rerun starts
        // empty.
        super.reset();
        objectInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4104 = GetObjectInfo
        encodeCommand(b, 4104, ByteUtil.longToUint32(objectRef));
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        objectInfo = new PtpObjectInfoDTO(objectRef, b, length);
    }

    @Override
    public String getDisplayName() {
        return RetrieveObjectLevel1Command.class.getSimpleName();
    }
}
