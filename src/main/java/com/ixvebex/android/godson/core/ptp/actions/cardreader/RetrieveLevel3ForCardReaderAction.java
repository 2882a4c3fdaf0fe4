/*
 * Copies one file from a card reader's USB file system into the local original-file cache, then
 * builds a thumbnail from that copy. The cached file's size, and later the thumbnail's size, are
 * recorded against the reader's cache tag. The result always goes back through
 * reader.onObjectLevel3RetrievedWithCallback together with the caller's callback. A missing source
 * file and a failed copy are reported as errors with an empty DTO. A failed thumbnail still
 * reports SUCCESS with only the original path.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.dtos.PtpObjectDataDTO;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.CRCCodeUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RetrieveLevel3ForCardReaderAction extends AbstractCardReaderAction {
    private static final String TAG = "RetrieveLevel3ForCardReaderAction";

    /**
     * Numeric reference that is echoed into every DTO this action reports and into its
     * description.
     */
    private final long objectRef;
    private final UsbFile usbFile;
    /**
     * Key that names both cached files, the original and the thumbnail.
     */
    private final String objectKey;
    private final CameraOperationCallback callback;

    public RetrieveLevel3ForCardReaderAction(CardReader cardReader, long objectRef, String objectKey, UsbFile usbFile, CameraOperationCallback callback) {
        super(cardReader);
        this.objectRef = objectRef;
        this.objectKey = objectKey;
        this.usbFile = usbFile;
        this.callback = callback;
    }

    @Override
    public String getDescription() {
        return "ref:" + objectRef + " filename:" + (usbFile != null ? usbFile.getName() : "null");
    }

    @Override
    public String getDisplayName() {
        return "RetrieveLevel3ForCardReaderAction";
    }

    @Override
    public void exec(PtpIO ptpIO) {
        // A null file means no card file was supplied for this reference, so an error is reported
        // with a DTO that has no path and a zero size.
        if (usbFile == null) {
            reader.onObjectLevel3RetrievedWithCallback(new PtpObjectDataDTO(objectKey, objectRef, null, 0L, reader.getSerialNumber(), null), FlashCoreError.CARD_READER_USB_FILE_MAP_ERROR, callback);
            return;
        }

        // The source extension is reused so that the cached original and the thumbnail keep the
        // source file's type in their names.
        String originalExtensionName = FilePathUtil.getExtensionFromFilename(usbFile.getName());
        String originalImageFilePath = FilePathUtil.getPathForOriginalCache(objectKey, originalExtensionName, reader.getCacheTag());
        // Copy the original image data from the card reader into the local cache.
        try (UsbFileInputStream usbFileInputStream = new UsbFileInputStream(usbFile);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(usbFileInputStream);
             FileOutputStream outputStream = new FileOutputStream(originalImageFilePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {

            // Copies one byte at a time; the buffered streams on both sides keep this from
            // becoming one USB or disk call per byte.
            int data;
            while ((data = bufferedInputStream.read()) != -1) {
                bufferedOutputStream.write(data);
            }
        } catch (IOException e) {
            CoreLog.e(TAG, "Failed to read jpeg metadata from file:" + usbFile.getAbsolutePath(), e);
            // Returns right after the error report, so no size is recorded and no thumbnail is
            // attempted for a failed copy.
            reader.onObjectLevel3RetrievedWithCallback(new PtpObjectDataDTO(objectKey, objectRef, null, 0L, reader.getSerialNumber(), null), FlashCoreError.FAILED_TO_COPY_FILE_FROM_CARD_READER, callback);
            return;
        }

        // The size is read only after try-with-resources has flushed and closed the buffered
        // output, so bytes still held in the buffer are counted.
        long originalFileSize = new File(originalImageFilePath).length();
        if (CorePreferences.checkCRC64) {
            CRCCodeUtil.crc64(originalImageFilePath);
        }

        // Must follow the successful copy, because the recorded size is the size of the file
        // actually written to the cache.
        ObjectCacheManager.recordStorageCache(reader.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE, originalFileSize);

        ImageUtil.ImageSize originalImageSize = ImageUtil.getImageSize(originalImageFilePath);
        // Fall back to the thumbnail size when the image size cannot be read.
        if (originalImageSize == null) {
            originalImageSize = new ImageUtil.ImageSize(160, 160);
        }
        // When the fallback is used, a 160 by 160 source is passed with 160 as the target, so the
        // thumbnail call still gets a usable size.
        ImageUtil.ImageSize thumbnailSize = ImageUtil.getResizedSize(0, originalImageSize.getWidth(), originalImageSize.getHeight(), 160);

        String thumbnailFilePath = FilePathUtil.getPathForThumbnailCache(objectKey, originalExtensionName, reader.getCacheTag());

        // The outcome is reported from inside this completion callback and not after
        // resizeToThumbnail returns, so both branches below must report.
        ImageUtil.resizeToThumbnail(originalImageFilePath, thumbnailSize.getWidth(), thumbnailSize.getHeight(), 80, thumbnailFilePath, (success, filePath, errorMessage) -> {
            if (success && filePath != null) {
                long thumbnailFileSize = new File(filePath).length();
                // The thumbnail is counted only when the resize succeeded and returned a path.
                ObjectCacheManager.recordStorageCache(reader.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, thumbnailFileSize);
                PtpObjectDataDTO dto = new PtpObjectDataDTO(String.valueOf(objectRef), objectRef, originalImageFilePath, thumbnailFilePath, 0L, reader.getSerialNumber(), null);
                reader.onObjectLevel3RetrievedWithCallback(dto, FlashCoreError.SUCCESS, callback);
            } else {
                CoreLog.e(TAG, reader + " Failed to generate thumbnail from original file. compressAndWriteToFileSync() failed.");
                // The original is already cached at this point, so the action still reports
                // SUCCESS, but with a DTO that carries no thumbnail path.
                PtpObjectDataDTO dto = new PtpObjectDataDTO(String.valueOf(objectRef), objectRef, originalImageFilePath, 0L, reader.getSerialNumber(), null);
                reader.onObjectLevel3RetrievedWithCallback(dto, FlashCoreError.SUCCESS, callback);
            }
        });
    }
}
