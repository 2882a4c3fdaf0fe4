/*
 * Lists the object handles on one storage through the GetObjectHandles operation, optionally
 * filtered by object format and parent association, and reports them to the camera as simple DTOs.
 * encodeCommand chooses how many parameters to send. decodeData turns the returned 32-bit array
 * into longs, and exec sends the command and builds the DTO list. Success and failure both end in
 * onObjectHandlesOfTypeRetrieved, which receives the cache mode unchanged and the object type
 * derived from the format.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode;
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.PtpUtil;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class GetObjectHandlesCommand extends PtpCommand {
    /**
     * Null means no parent filter; it is sent only when objectFormat is also set.
     */
    private final Integer associationHandle;
    private final ObjectListCacheMode cacheMode;
    /**
     * Stays null until a data phase has been decoded.
     */
    private long[] objectRefs;
    private final Integer objectFormat;
    private final int storageId;

    public long[] getObjectRefs() {
        // Returns an empty array instead of null when nothing was decoded.
        return this.objectRefs == null ? new long[0] : this.objectRefs;
    }

    public GetObjectHandlesCommand(PtpCamera camera, Integer storageId, Integer objectFormat, PtpAction parentAction, ObjectListCacheMode cacheMode) {
        // Delegates with a null association handle, so at most the storage id and format are sent.
        this(camera, storageId, objectFormat, null, parentAction, cacheMode);
    }

    public GetObjectHandlesCommand(PtpCamera camera, Integer storageId, Integer objectFormat, Integer associationHandle, PtpAction parentAction, ObjectListCacheMode cacheMode) {
        super(camera, parentAction);
        // Unboxing here means a null storageId throws a NullPointerException at construction.
        this.storageId = storageId.intValue();
        this.objectFormat = objectFormat;
        this.associationHandle = associationHandle;
        this.cacheMode = cacheMode;
        this.expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
        // The type is computed before the response check so that both branches can report it.
        FlashFileTypeMode type = PtpUtil.getObjectTypeFromObjectFormat(this.objectFormat);
        if (getResponseCode() != PtpConstants.Response.OK) {
            // On failure, an empty array rather than null is passed together with the error code.
            this.camera.onObjectHandlesOfTypeRetrieved(this.storageId, new PtpObjectSimpleDTO[0], type, this.cacheMode, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_HANDLES_COMMAND);
            return;
        }
        // Builds one DTO per handle, each tagged with this storage id and the requested format,
        // which may be null.
        PtpObjectSimpleDTO[] dtoList = new PtpObjectSimpleDTO[this.objectRefs.length];
        for (int i = 0; i < this.objectRefs.length; i++) {
            dtoList[i] = new PtpObjectSimpleDTO(this.storageId, this.objectRefs[i], this.objectFormat);
        }
        this.camera.onObjectHandlesOfTypeRetrieved(this.storageId, dtoList, type, this.cacheMode, FlashCoreError.SUCCESS);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4103 = GetObjectHandles operation
        if (this.objectFormat != null) {
            // Parameters are positional, so an association handle can only be sent third, after a
            // format.
            if (this.associationHandle != null) {
                super.encodeCommand(b, Integer.valueOf(4103), Integer.valueOf(this.storageId), this.objectFormat, this.associationHandle);
            } else {
                super.encodeCommand(b, Integer.valueOf(4103), Integer.valueOf(this.storageId), this.objectFormat);
            }
        } else {
            if (this.associationHandle != null) {
                // The association handle is dropped after the warning, and only the storage id is
                // sent.
                CoreLog.w(TAG, "objectFormat is required when get object handles with associationHandle");
            }
            super.encodeCommand(b, Integer.valueOf(4103), Integer.valueOf(this.storageId));
        }
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        int[] tempObjectHandle = ByteUtil.readU32Array(b);
        this.objectRefs = new long[tempObjectHandle.length];
        for (int i = 0; i < tempObjectHandle.length; i++) {
            // Each handle is widened as unsigned; for example, a raw -2 becomes 4294967294.
            this.objectRefs[i] = ByteUtil.uint32ToLong(tempObjectHandle[i]);
        }
    }

    @Override
    public String getDisplayName() {
        return "GetObjectHandlesCommand";
    }
}
