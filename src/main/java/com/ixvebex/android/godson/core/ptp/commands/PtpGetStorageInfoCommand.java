/*
 * Requests the description of one storage from the camera and builds a storage-info object from
 * the returned data phase. The constructor marks that a data phase is expected. exec hands the
 * command to the PtpIO, and the received data is decoded into the object that getStorageInfo
 * returns.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.dtos.PtpStorageInfoDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;

import java.nio.ByteBuffer;

public class PtpGetStorageInfoCommand extends PtpCommand {
    /**
     * Null until decodeData runs.
     */
    private PtpStorageInfoDTO storageInfo;

    public PtpStorageInfoDTO getStorageInfo() {
        return storageInfo;
    }

    private final int storageId, index;

    public PtpGetStorageInfoCommand(PtpCamera camera, int storageId, int index, PtpAction parentAction) {
        super(camera, parentAction);
        this.storageId = storageId;
        this.index = index;
        this.expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4101 = GetStorageInfo
        super.encodeCommand(b, 4101, storageId);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // The name is a fixed label followed by index, so index 2 gives the label plus "2".
        // storageId is passed through unchanged.
        storageInfo = new PtpStorageInfoDTO(storageId, "存储卡" + String.valueOf(index), b);
    }

    @Override
    public String getDisplayName() {
        return PtpGetStorageInfoCommand.class.getSimpleName();
    }
}
