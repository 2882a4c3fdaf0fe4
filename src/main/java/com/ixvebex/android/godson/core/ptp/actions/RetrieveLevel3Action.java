/*
 * Downloads one camera object's full-resolution data over PTP into the camera's original-file
 * cache and reports the outcome through the camera's level-3 callback. exec checks the declared
 * size and picks a transfer mode. It then runs either a chunked loop of GetPartialObject commands
 * or a single GetEntireObject command, builds a PtpObjectDataDTO (with a duration string for
 * videos) and records cache usage. Both transfer paths append to the same file and share the crc64
 * field, each resetting it first, so the checksum reflects only the last path run. The JPEG
 * end-marker check only applies when both the global preference and the per-action flag are on.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.commands.GetEntireObjectCommand;
import com.ixvebex.android.godson.core.ptp.commands.GetPartialObjectCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;
import com.ixvebex.android.godson.core.utils.MemoryUtil;
import com.ixvebex.android.godson.core.utils.VideoUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class RetrieveLevel3Action extends PtpAction {

    private final String TAG = "RetrieveLevel3Action";

    /**
     * Used when the caller passes a null extension; the value becomes part of the cache file path.
     */
    private static final String DEFAULT_EXTENSION = "jpg";

    private final PtpCamera camera;
    private final String key;
    private final long objectRef;
    private final long size;
    /**
     * VIDEO forces chunked transfer and triggers metadata extraction after the download.
     */
    private final FlashFileTypeMode fileTypeMode;
    /**
     * Not final because exec replaces a null value with DEFAULT_EXTENSION before building the
     * path.
     */
    private String extension;
    /**
     * Shared by both transfer paths; each resets it, and exec reads it only when
     * CorePreferences.checkCRC64 is on.
     */
    private final CRC64 crc64 = new CRC64();
    private final CameraOperationCallback callback;
    /**
     * Works together with CorePreferences.checkFileIntegrity; if either is off, the FF D9 end test
     * is skipped.
     */
    private final boolean checkIntegrity; //检查下载后大图JPEG结尾完整性,若没有设置就不检查

    public RetrieveLevel3Action(PtpCamera camera, long objectRef, long size, String key, FlashFileTypeMode fileTypeMode, String fileExtension, boolean checkIntegrity, CameraOperationCallback callback) {
        this.camera = camera;
        this.key = key;
        this.objectRef = objectRef;
        this.size = size;
        this.fileTypeMode = fileTypeMode;
        this.extension = fileExtension;
        this.callback = callback;
        this.checkIntegrity = checkIntegrity;
    }

    @Override
    public void exec(PtpIO io) {

        // Proceeds only when ByteUtil.checkUint32Overflow returns true for the declared size; a
        // false result goes straight to the OBJECT_TOO_LARGE report at the bottom.
        if (ByteUtil.checkUint32Overflow(this.size)) {
            if (extension == null) {
                extension = DEFAULT_EXTENSION;
            }

            // The path is built from key, extension and the camera's cache tag, so a retry for the
            // same object lands on the same file.
            File file = new File(FilePathUtil.getPathForOriginalCache(key, extension, camera.getCacheTag()));
            // Both transfer paths write in append mode, so leftover bytes from an earlier run
            // would otherwise stay in front of the new data.
            if (FileUtils.isFileExists(file)) {
                //存在, 重新做下载
                FileUtils.delete(file);
            }

            CoreLog.v(TAG, "start retrieving object data:" +
                    LogDisplayUtil.byteLengthToAutoDisplayString(this.size, 3));

            //本次下载任务是否成功
            FlashCoreError retrieveResult;

            long timeCountStart = System.currentTimeMillis();

            //分段读取大文件
            if (!CorePreferences.getObjectByPart && fileTypeMode != FlashFileTypeMode.VIDEO) {
                retrieveResult = retrieveByEntire(io, file);
            } else {
                retrieveResult = retrieveByPart(io, file);
                // Only CAMERA_MEMORY_FULL_OR_BUSY triggers the whole-object retry; other partial
                // failures are returned as they are. The retry has its own memory guard and may
                // end with PHONE_MEMORY_NOT_ENOUGH.
                if (retrieveResult == FlashCoreError.CAMERA_MEMORY_FULL_OR_BUSY) {
                    //分段读取失败, 清掉已写入的部分, 改用整个读取尝试一下
                    FileUtils.delete(file);
                    retrieveResult = retrieveByEntire(io, file);
                }
            }

            if (retrieveResult != FlashCoreError.SUCCESS) {
                // UNDERLYING_PROTOCOL_ERROR is not reported from here; every other failure sends a
                // DTO with no file path and crc 0.
                if (retrieveResult != FlashCoreError.UNDERLYING_PROTOCOL_ERROR) {
                    PtpObjectDataDTO info = new PtpObjectDataDTO(key, this.objectRef, null, 0, camera.getSerialNumber(), null);
                    camera.onObjectLevel3RetrievedWithCallback(info, retrieveResult, callback);
                }
                return;
            }

            //计算下载耗时
            double timeSpent = (System.currentTimeMillis() - timeCountStart) / 1000.0;

            // Stays 0 when CRC checking is off, and that 0 is what the DTO carries.
            long crc64value = 0;
            if (CorePreferences.checkCRC64) {
                crc64value = crc64.getValue();
            }
            CoreLog.i(TAG, "Read object(" + key + ") data(" +
                    LogDisplayUtil.byteLengthToAutoDisplayString(this.size, 3) +
                    ") crc:(" + crc64value + ") spent : " + timeSpent + "s");

            //根据类型决定图片数据是视频还是照片
            PtpObjectDataDTO info;
            if(fileTypeMode == FlashFileTypeMode.VIDEO){
                // Reads metadata from the file just written, so it has to run after the transfer
                // has finished.
                VideoUtil.VideoMeta meta = VideoUtil.Companion.retrieveVideoMeta(file.getAbsolutePath());
                String duration = "";
                if(meta.getDurationMillis() != null){
                    duration = VideoUtil.Companion.getVideoPrettyDurationString(
                            meta.getDurationMillis()
                    );
                }
                info = new PtpObjectDataDTO(this.key, this.objectRef, file.getAbsolutePath(), crc64value, camera.getSerialNumber(), duration);
            }else{
                info = new PtpObjectDataDTO(this.key, this.objectRef, file.getAbsolutePath(), crc64value, camera.getSerialNumber(), null);
            }

            //记录原始文件占用的存储缓存大小
            ObjectCacheManager.recordStorageCache(camera.getCacheTag(),
                    ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, file.length());

            camera.onObjectLevel3RetrievedWithCallback(info, FlashCoreError.SUCCESS, callback);
        } else {
            CoreLog.e(TAG, "Failed to retrieve from camera OBJECT TOO LARGE size:" + this.size);
            PtpObjectDataDTO info = new PtpObjectDataDTO(key, this.objectRef, null, 0, camera.getSerialNumber(), null);
            // The DTO carries no path and crc 0, the same shape as the transfer-failure report
            // above.
            camera.onObjectLevel3RetrievedWithCallback(info, FlashCoreError.OBJECT_TOO_LARGE, callback);
        }
    }

    /**
     * Reads the object in chunks of at most 500 KB (512,000 bytes), appending each chunk to the
     * file and feeding the CRC. It keeps the first, previous and last chunk for the end-marker
     * check. It returns on the first failing chunk and leaves what was written on disk; exec
     * deletes it only before the whole-object retry.
     */
    private FlashCoreError retrieveByPart(PtpIO io, File file) {
        // CRC64
        crc64.reset();
        // part size default 500KB
        long partSize = 500 * 1024;

        long pos = 0;

        byte[] buffer;
        byte[] bufferThrustForCompleteCheck = null;
        byte[] bufferThrustForCompleteCheckPrevious = null;
        byte[] firstBuffer = null;              //第一个数据包
        GetPartialObjectCommand command;
        // When size is 0 the loop never runs and every kept buffer stays null. The integrity check
        // then passes, because a null first chunk counts as non-JPEG.
        while (pos < this.size) {
            // Clamps the final request: for a size of 1,200,000 the requests are 512,000, 512,000
            // and 176,000 bytes.
            if (pos + partSize > this.size) {
                partSize = this.size - pos;
            }

            CoreLog.v(TAG, "Retrieving original object from camera progress: " +
                    LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                    LogDisplayUtil.toPrettyFormatNumber(this.size) +
                    "(part_size: " + LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");

            // Shifted before the new chunk arrives, so after the loop this holds the
            // second-to-last chunk and bufferThrustForCompleteCheck holds the last.
            bufferThrustForCompleteCheckPrevious = bufferThrustForCompleteCheck;
            command = new GetPartialObjectCommand(camera, this.objectRef, pos, partSize, this);
            io.handleCommand(command);
            if (command.getResponseCode() == PtpConstants.Response.OK) {
                buffer = command.getBuffer();
                bufferThrustForCompleteCheck = buffer;

                // Captured before the validity check; an empty first chunk ends the transfer
                // anyway, so only a non-empty first chunk reaches the JPEG header test.
                if (firstBuffer == null) {
                    firstBuffer = buffer;
                }

                if (buffer == null || buffer.length <= 0) {
                    CoreLog.e(TAG, "Failed to retrieve partial object(" + this.objectRef +
                            ") from camera. resp:(" +
                            PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                            ") buffer invalid:" + (buffer == null ? null : buffer.length) +
                            " info: " + LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                            LogDisplayUtil.toPrettyFormatNumber(this.size) +
                            "(part_size: " + LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");
                    return FlashCoreError.FAILED_TO_EXECUTE_GET_PARTIAL_OBJECT_COMMAND_NULL_DATA;
                } else {
                    // Advancing by the bytes actually received keeps the next offset aligned with
                    // the data written.
                    pos += buffer.length;
                    if (CorePreferences.checkCRC64) {
                        crc64.update(buffer, buffer.length);
                    }
                    FileIOUtils.writeFileFromBytesByStream(file, buffer, true);
                }
            } else if (command.getResponseCode() == 41222) {
                CoreLog.e(TAG, "Temporary failed to retrieve partial object(" + this.objectRef +
                        ") from camera. resp:(" +
                        PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                        ") info: " + LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                        LogDisplayUtil.toPrettyFormatNumber(this.size) +
                        "(part_size: " + LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");
                return FlashCoreError.CAMERA_MEMORY_FULL_OR_BUSY;
            } else if (command.getResponseCode() == 0) {
                CoreLog.e(TAG, "PTP or USB error occur. failed to retrieve partial object(" + this.objectRef +
                        ") from camera. resp:(" +
                        PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                        ") info: " + LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                        LogDisplayUtil.toPrettyFormatNumber(this.size) +
                        "(part_size: " + LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");
                return FlashCoreError.UNDERLYING_PROTOCOL_ERROR;
            } else {
                CoreLog.e(TAG, "Failed to retrieve partial object(" + this.objectRef +
                        ") from camera. resp:(" +
                        PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                        ") info: " + LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                        LogDisplayUtil.toPrettyFormatNumber(this.size) +
                        "(part_size: " + LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");
                return FlashCoreError.FAILED_TO_EXECUTE_GET_PARTIAL_OBJECT_COMMAND;
            }
        }

        CoreLog.i(TAG, "Retrieved object(" + this.objectRef +
                ") and write to disk success: " + LogDisplayUtil.toPrettyFormatNumber(pos) + "/" +
                LogDisplayUtil.toPrettyFormatNumber(this.size) + "(part_size: " +
                LogDisplayUtil.toPrettyFormatNumber(partSize) + ")");

        //判断下载好的文件是否完整(JPEG文件正确性校验)
        if (CorePreferences.checkFileIntegrity &&
                !this.isCompleteByPartial(firstBuffer, bufferThrustForCompleteCheckPrevious, bufferThrustForCompleteCheck)) {
            return FlashCoreError.INCOMPLETE_JPEG_FILE;
        } else {
            return FlashCoreError.SUCCESS;
        }
    }

    /**
     * Fetches the object with one command, so the whole object sits in memory at once. The guard
     * requires free memory of at least size plus 10485760 bytes (10 MiB); for example, a 20 MiB
     * object needs 30 MiB free.
     */
    private FlashCoreError retrieveByEntire(PtpIO io, File file) {

        //此处由于不是分片读取大对象, 读入内存时会多出一份内存, 大约是文件大小的1倍, 需要检测可用内存, 并动态计算还有多少空闲
        if (MemoryUtil.getAvailableMemory() < (size + 10485760L)) {
            CoreLog.e(TAG, "Get L3 :Not enough memory failed to retrieve entire object(" + this.objectRef +
                    ") from camera. expected size:" + this.size + " mem:" + MemoryUtil.getAvailableMemory());
            return FlashCoreError.PHONE_MEMORY_NOT_ENOUGH;
        }

        // CRC64
        crc64.reset();
        byte[] buffer;
        GetEntireObjectCommand command;

        command = new GetEntireObjectCommand(camera, this.objectRef, this);
        io.handleCommand(command);
        if (command.getResponseCode() == PtpConstants.Response.OK) {
            buffer = command.getBuffer();

            // A null buffer with an OK response is reported as INCOMPLETE_FILE, and nothing is
            // written.
            if (buffer == null) {
                CoreLog.e(TAG, "Temporary failed to retrieve entire object(" + this.objectRef +
                        ") from camera. resp:(" +
                        PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                        ") buffer: null expected:" + this.size);
                return FlashCoreError.INCOMPLETE_FILE;
            } else if (buffer.length != this.size) {
                CoreLog.w(TAG, "Incomplete file, failed to retrieve entire object(" + this.objectRef +
                        ") from camera. resp:(" +
                        PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                        ") buffer: " + buffer.length + " expected:" + this.size);
            }

            // write buffer to file
            if (CorePreferences.checkCRC64) {
                crc64.update(buffer, buffer.length);
            }
            FileIOUtils.writeFileFromBytesByStream(file, buffer, true);

            //判断下载好的文件是否完整(JPEG文件正确性校验)
            if (CorePreferences.checkFileIntegrity && !isCompleteByEntire(buffer)) {
                return FlashCoreError.INCOMPLETE_JPEG_FILE;
            } else {
                return FlashCoreError.SUCCESS;
            }
        } else if (command.getResponseCode() == 41222) {
            CoreLog.e(TAG, "Temporary failed to retrieve entire object(" + this.objectRef +
                    ") from camera. resp:(" +
                    PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                    ")");
            return FlashCoreError.CAMERA_MEMORY_FULL_OR_BUSY;
        } else if (command.getResponseCode() == 0) {
            CoreLog.e(TAG, "PTP or USB error occur. failed to retrieve entire object(" + this.objectRef +
                    ") from camera. resp:(" +
                    PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                    ")");
            return FlashCoreError.UNDERLYING_PROTOCOL_ERROR;
        } else {
            CoreLog.e(TAG, "Failed to retrieve entire object(" + this.objectRef +
                    ") from camera. resp:(" +
                    PtpConstants.constantToString(PtpConstants.Response.class, command.getResponseCode()) +
                    ")");
            return FlashCoreError.FAILED_TO_EXECUTE_GET_ENTIRE_OBJECT_COMMAND;
        }
    }

    /**
     * 根据文件的第一个数据判断文件是否是通常的JPEG图片格式
     * 判断方法为前三个字节依次为FF D8 FF,其余为非JPEG格式
     *
     * @param firstBuffer 读取到的第一批字节数组
     * @return true:非JPG图片 false:JPG图片
     */
    private boolean isNonJpegFile(byte[] firstBuffer) {
        // Fewer than three bytes counts as non-JPEG, which makes both integrity checks pass rather
        // than fail.
        if (firstBuffer == null || firstBuffer.length < 3) {
            //根本没有接到数据
            return true;
        }

        String fileStartByte1 = ByteUtil.hexDumpByteToString(firstBuffer[0]);
        String fileStartByte2 = ByteUtil.hexDumpByteToString(firstBuffer[1]);
        String fileStartByte3 = ByteUtil.hexDumpByteToString(firstBuffer[2]);

        //正常的文件开头
        if (fileStartByte1.equalsIgnoreCase("ff") && fileStartByte2.equalsIgnoreCase("d8") &&
                fileStartByte3.equalsIgnoreCase("ff")) {
            return false;
        }

        return true;
    }

    /**
     * 判断整体文件是否完整
     *
     * @param totalBuffer 所有数据包
     * @return true:完整 false:不完整
     */
    private boolean isCompleteByEntire(byte[] totalBuffer) {
        // The non-JPEG test comes before the per-action flag; either one alone makes the method
        // return true.
        if (isNonJpegFile(totalBuffer)) {
            //非JPG不做校验
            return true;
        }

        if (!checkIntegrity) {
            return true;  //不做检查
        }

        // Only buffers longer than 3 bytes reach the FF D9 test. A JPEG here has at least 3 bytes,
        // so exactly 3 bytes (FF D8 FF) returns false.
        if (totalBuffer.length > 3) {
            String fileEndByte1 = ByteUtil.hexDumpByteToString(totalBuffer[totalBuffer.length - 2]);
            String fileEndByte2 = ByteUtil.hexDumpByteToString(totalBuffer[totalBuffer.length - 1]);

            //正常的文件结尾FF D9
            if (fileEndByte1.equalsIgnoreCase("ff") && fileEndByte2.equalsIgnoreCase("d9")) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 判断整体文件是否完整
     *
     * @param bufferStart  第一批数据包
     * @param bufferThrust 倒数第二批数据包
     * @param bufferOne    最后一批数据包
     * @return true:完整 false:不完整
     */
    private boolean isCompleteByPartial(byte[] bufferStart, byte[] bufferThrust, byte[] bufferOne) {
        if (isNonJpegFile(bufferStart)) {
            //非JPG不做校验
            return true;
        }

        if (!checkIntegrity) {
            return true;  //不做检查
        }

        String fileEndByte1;
        String fileEndByte2;

        if (bufferOne != null && bufferOne.length > 0) {
            //非空, 判断各种情况下的完整性
            if (bufferOne.length >= 2) {
                fileEndByte1 = ByteUtil.hexDumpByteToString(bufferOne[bufferOne.length - 2]);
                fileEndByte2 = ByteUtil.hexDumpByteToString(bufferOne[bufferOne.length - 1]);
            } else {
                fileEndByte2 = ByteUtil.hexDumpByteToString(bufferOne[0]);

                if (bufferThrust == null || bufferThrust.length == 0) {
                    //上上一包也没有, 文件全是一包啊...确实不完整
                    return false;
                }

                fileEndByte1 = ByteUtil.hexDumpByteToString(bufferThrust[bufferThrust.length - 1]);
            }
        } else {
            // Not reached from retrieveByPart, because an empty chunk ends that transfer early; if
            // there is also no usable previous chunk, the check passes.
            if (bufferThrust == null || bufferThrust.length < 2) {
                //压根没有数据, 懒得看了
                return true;
            }

            //是整包
            fileEndByte1 = ByteUtil.hexDumpByteToString(bufferThrust[bufferThrust.length - 2]);
            fileEndByte2 = ByteUtil.hexDumpByteToString(bufferThrust[bufferThrust.length - 1]);
        }

        //正常的文件结尾FF D9
        if (fileEndByte1.equalsIgnoreCase("ff") && fileEndByte2.equalsIgnoreCase("d9")) {
            return true;
        } else {
            CoreLog.e(TAG, "Incomplete file detected, end with:" + fileEndByte1 + " " + fileEndByte2);
            return false;
        }
    }

    @Override
    public void executedFailedWithUnderlyingError(UsbPtpError errorCode) {
        // Hands the caller's callback a null result with UNDERLYING_PROTOCOL_ERROR, then lets the
        // base class handle the error code.
        callback.callback(null, FlashCoreError.UNDERLYING_PROTOCOL_ERROR);
        super.executedFailedWithUnderlyingError(errorCode);
    }

    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        // Built from the key and the declared size only, so it is the same before and after exec.
        return "key:" + this.key + " size:" + this.size;
    }

    @Override
    public String getDisplayName() {
        return "RetrieveLevel3Action";
    }
}
