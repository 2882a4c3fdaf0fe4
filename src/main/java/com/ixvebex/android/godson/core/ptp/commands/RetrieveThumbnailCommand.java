/*
 * Fetches the thumbnail of one object and turns it into a cached JPEG file, whose path
 * getThumbnailTempPath returns. The bytes after the container header are resized, rotated and
 * compressed into a path built from key and the camera's cache tag. If that fails, the raw bytes
 * are written to the same path instead. Any file written this way has its size recorded with
 * ObjectCacheManager. ignoreIfError is set for this command.
 */
package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.zxy.tiny.common.FileResult;

import java.io.File;
import java.nio.ByteBuffer;

public class RetrieveThumbnailCommand extends PtpCommand {
    private static final String TAG = RetrieveThumbnailCommand.class.getSimpleName();

    private final long objectRef;
    private final String key;
    /**
     * Null before decoding, after both writes fail, and after reset.
     */
    private String thumbnailTempPath;
    private int rotateDegree;

    public String getThumbnailTempPath() {
        return thumbnailTempPath;
    }

    public RetrieveThumbnailCommand(PtpCamera camera,
                                    String key, long objectRef, int rotateDegree, PtpAction parentAction) {
        super(camera, parentAction);
        this.key = key;
        this.objectRef = objectRef;
        this.rotateDegree = rotateDegree;
        ignoreIfError = true;
        this.expectDataToReceive = true;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        this.thumbnailTempPath = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4106 = GetThumb
        encodeCommand(b, 4106, ByteUtil.longToUint32(objectRef));
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // skip the 12-byte container header
        int dataLength = length - 12;
        byte[] data = new byte[dataLength];
        // Copies straight from the backing array and ignores the buffer's position. For length
        // 5012, bytes 12 to 5011 become a 5000-byte array.
        System.arraycopy(b.array(), 12, data, 0, dataLength);
        String destPath = FilePathUtil.getPathForThumbnailCache(key, FilePathUtil.FileExtension.JPG.getExtension(), camera.getCacheTag());

        // An earlier thumbnail for the same key is deleted first, so neither the resize nor the
        // fallback write is left with an old file.
        if (FileUtils.isFileExists(destPath)) {
            FileUtils.delete(destPath);
        }

        FileResult result = ImageUtil.resizeAndCompressToThumbnailSync(data, destPath, rotateDegree, true);

        if (result.success) {
            thumbnailTempPath = result.outfile;
            long fileLength = new File(thumbnailTempPath).length();
            // The recorded size is that of the file actually produced, which can differ from the
            // raw data length.
            ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, fileLength);
        } else {
            // fall back to storing the raw thumbnail bytes
            if (FileIOUtils.writeFileFromBytesByStream(destPath, data)) {
                thumbnailTempPath = destPath;
                long fileLength = new File(thumbnailTempPath).length();
                ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, fileLength);
            } else {
                // When both writes fail, no path is exposed and nothing is recorded in the cache.
                thumbnailTempPath = null;
            }
            // This is logged in both fallback outcomes, whether or not the raw write succeeded.
            CoreLog.e(TAG, "Failed to resize to thumbnail.", result.throwable);
        }
    }

    @Override
    public String getDisplayName() {
        return RetrieveThumbnailCommand.class.getSimpleName();
    }
}
