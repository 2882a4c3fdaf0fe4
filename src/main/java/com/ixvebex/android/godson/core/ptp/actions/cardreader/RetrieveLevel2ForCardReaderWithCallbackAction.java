/*
 * Makes a cached thumbnail for a card-reader image file and reports it to the reader together with
 * the caller's callback. It decodes the whole file into a Bitmap, writes a copy scaled to a tenth
 * of each side into the thumbnail cache, and records the file's size on disk. Every path reports
 * exactly once, with a placeholder record and a specific error on failure. On success the record
 * holds the thumbnail path.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.zxy.tiny.common.FileResult;

import java.io.File;
import java.io.IOException;

public class RetrieveLevel2ForCardReaderWithCallbackAction extends AbstractCardReaderAction {
    private static final String TAG = "RetrieveLevel1ForCardReaderAction";
    private final long objectRef;

    private final UsbFile usbFile;

    private final ActionPriority priority;
    private final CameraOperationCallback callback;

    public RetrieveLevel2ForCardReaderWithCallbackAction(CardReader reader, long objectRef, UsbFile usbFile, ActionPriority priority, CameraOperationCallback callback) {
        super(reader);
        this.objectRef = objectRef;
        this.usbFile = usbFile;
        this.callback = callback;
        this.priority = priority;
    }

    @Override
    public void exec(PtpIO io) {
        String thumbnailPath = null;
        if (this.usbFile == null) {
            reader.onObjectLevel2RetrievedWithCallback(new PtpObjectLevel2DTO(objectRef, 0, null), priority, FlashCoreError.CARD_READER_USB_FILE_MAP_ERROR, callback);
            return;
        }
        // Try-with-resources closes the USB stream on every exit, including the early returns
        // inside the block.
        try (UsbFileInputStream usbFileInputStream = new UsbFileInputStream(usbFile)) {
            Bitmap bitmap = BitmapFactory.decodeStream(usbFileInputStream);
            // A null bitmap means BitmapFactory could not decode the stream, for example when the
            // file is not an image format it supports.
            if (bitmap == null) {
                reader.onObjectLevel2RetrievedWithCallback(new PtpObjectLevel2DTO(objectRef, 0, null), priority, FlashCoreError.FAILED_TO_DECODE_MASSIVE_STORAGE_USB_STREAM, callback);
                return;
            }
            String filename = usbFile.getName(); // pic filename of card reader
            int thumbnailWidth = bitmap.getWidth();
            int thumbnailHeight = bitmap.getHeight();
            // The cache path is keyed by the file's full path and keeps the file's own extension.
            thumbnailPath = FilePathUtil.getPathForThumbnailCache(usbFile.getAbsolutePath().replace('/', '_'), FilePathUtil.getExtensionFromFilename(filename), reader.getCacheTag());
            // Integer division scales each side, so a 6000 x 4000 image is written at 600 x 400.
            // Sides under 10 pixels become 0.
            FileResult result = ImageUtil.compressAndWriteToFileSync(bitmap, thumbnailWidth / 10, thumbnailHeight / 10, 80, thumbnailPath);
            // The bitmap is recycled before the result is checked, so its memory is freed on both
            // the success path and the failure path.
            bitmap.recycle();
            if (!result.success) {
                CoreLog.e(TAG, reader + " Failed to write thumbnail to file(" + thumbnailPath + ")");
                reader.onObjectLevel2RetrievedWithCallback(new PtpObjectLevel2DTO(objectRef, 0, null), priority, FlashCoreError.FAILED_TO_WRITE_FILE, callback);
                return;
            }
            // The size recorded is the compressed file on disk, read from the output file the
            // compressor reports.
            long diskSize = new File(result.outfile).length();
            // record thumbnail
            ObjectCacheManager.recordStorageCache(reader.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, diskSize);
            // success
            reader.onObjectLevel2RetrievedWithCallback(new PtpObjectLevel2DTO(objectRef, 0, thumbnailPath), priority, FlashCoreError.SUCCESS, callback);
        } catch (IOException e) {
            CoreLog.e(TAG, "Failed to read jpeg metadata from file:" + usbFile.getAbsolutePath(), e);
            reader.onObjectLevel2RetrievedWithCallback(new PtpObjectLevel2DTO(objectRef, 0, null), priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND_THUMBNAIL_ERROR, callback);
        }
    }

    @Override
    public String getDescription() {
        return "ref:" + objectRef + " filename:" + (usbFile != null ? usbFile.getName() : "null");
    }

    @Override
    public String getDisplayName() {
        return RetrieveLevel2ForCardReaderWithCallbackAction.class.getSimpleName();
    }
}
