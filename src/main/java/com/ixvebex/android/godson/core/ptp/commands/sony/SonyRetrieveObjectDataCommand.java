/*
 * Fetches one object's full data from the camera, writes it to a cache file and builds a DTO
 * holding the file path and a CRC-64 of its bytes. PtpIO runs the exchange and calls decodeData
 * with the received buffer, and the caller then checks getError and getDataDTO. error and dataDTO
 * are the shared result state. reset restores both, so a reused command doesn't report the outcome
 * of an earlier run.
 */
package com.ixvebex.android.godson.core.ptp.commands.sony;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.utils.CRCCodeUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SonyRetrieveObjectDataCommand extends PtpCommand {

    private final static String TAG = "SonyRetrieveObjectDataCommand";

    public String key;
    public long objectRef;

    public FlashCoreError error = FlashCoreError.SUCCESS;
    public PtpObjectDataDTO dataDTO = null;

    private String extension;
    private static final String DEFAULT_EXTENSION = "jpg";

    // construction
    public SonyRetrieveObjectDataCommand(PtpCamera camera, String key, long objectRef, String ext, PtpAction parentAction) {
        super(camera, parentAction);
        this.key = key;
        this.objectRef = objectRef;
        this.extension = ext;
        this.expectDataToReceive = true;
        // Caps the data phase at 500 * 1024 * 1024 = 524,288,000 bytes.
        this.maxDataLength = 500 * 1024 * 1024;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        ptpIO.handleCommand(this);
        // device busy
        if (responseCode == 0x2019) {
            // A busy reply is reported with true as the second argument.
            this.camera.busyCallback(this, true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.dataDTO = null;
        this.error = FlashCoreError.SUCCESS;
    }

    @Override
    public void encodeCommand(ByteBuffer buf) {
        // Always requests the fixed handle 0xFFFFC001. objectRef is not sent and only ends up in
        // the DTO.
        encodeCommand(buf, 0x1009, 0xFFFFC001);
    }

    @Override
    protected void decodeData(ByteBuffer buffer, int length){
        if(extension == null){
            // The default is stored back into the field, so later decodes by this instance also
            // use jpg.
            extension = DEFAULT_EXTENSION;
        }

        // The path depends on key, extension and the camera's cache tag, so two commands with the
        // same three values write the same file.
        File file = new File(FilePathUtil.getPathForOriginalCache(key, extension, camera.getCacheTag()));

        // write stream to file, skipping the 12-byte header
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
            bufferedOutputStream.write(buffer.array(), 12, length-12);
            bufferedOutputStream.flush();
        } catch (IOException e) {
            CoreLog.e(TAG, "IOException", e);

            dataDTO = null;
            error = FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_DATA_COMMAND_IO_ERROR;
        }

        // error starts as SUCCESS, and within this method only the catch above changes it. A
        // failed write therefore skips the hash, the cache record and the DTO.
        if (error == FlashCoreError.SUCCESS) {
            // The payload is copied into its own array for crc64. For length 5,000,012, the file,
            // the copy, the hash and the cache record all cover 5,000,000 bytes.
            byte[] photoBytesExcludeHead = new byte[length-12];
            System.arraycopy(buffer.array(), 12, photoBytesExcludeHead, 0, length-12);

            long crcHash = CRCCodeUtil.crc64(photoBytesExcludeHead);
            ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, length-12);
            dataDTO = new PtpObjectDataDTO(
                    this.key,
                    this.objectRef,
                    file.getAbsolutePath(),
                    crcHash,
                    camera.getSerialNumber(),
                    null
            );
        }
    }

    public FlashCoreError getError() {
        return error;
    }

    public PtpObjectDataDTO getDataDTO() {
        return dataDTO;
    }

    @Override
    public String getDisplayName(){
        return TAG;
    }

}
