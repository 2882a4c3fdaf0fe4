/*
 * Requests the list of storage IDs and decodes the UINT32 array from the data phase into
 * storageIds, which the caller reads after the command has run.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

/**
 * GetStorageIDs; the ids come as a UINT32 array.
 */
public class PtpGetStorageIdsCommand extends PtpCommand {
    /**
     * Starts as an empty array and is only replaced by readU32Array's result, so getStorageIds
     * never returns null.
     */
    private int[] storageIds = new int[0];

    public PtpGetStorageIdsCommand(PtpCamera camera, PtpAction parentAction) {
        super(camera, parentAction);
        expectDataToReceive = true;
    }

    public int[] getStorageIds() {
        return storageIds;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4100 = GetStorageIDs
        encodeCommand(b, 4100);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        storageIds = ByteUtil.readU32Array(b);
    }

    @Override
    public String getDisplayName() {
        return PtpGetStorageIdsCommand.class.getSimpleName();
    }
}
