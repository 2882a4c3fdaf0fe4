/*
 * Fetches one camera object's thumbnail over PTP and hands the result back through a callback.
 * exec can first ask the camera for the object's orientation, then readThumbnail tries
 * RetrieveThumbnailCommand with a rotation derived from that orientation. If that fails and the
 * object format is 0xB108, it falls back to partial-object reads: it scans for a THMB box, parses
 * its header for the thumbnail length, then copies those bytes into a JPG cache file. The path,
 * which may be null, and the orientation go into a PtpObjectLevel2DTO that exec reports with
 * FlashCoreError.SUCCESS in every case; all PTP traffic goes through the io given to exec.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.dtos.PtpObjectLevel2DTO;
import com.ixvebex.android.godson.core.infrastructure.CorePreferences;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.commands.GetObjectOrientationCommand;
import com.ixvebex.android.godson.core.ptp.commands.GetPartialObjectCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveThumbnailCommand;
import com.ixvebex.android.godson.core.services.CameraOperationCallback;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RetrieveLevel2ActionWithCallback extends PtpAction {
    private static final String TAG = "RetrieveLevel2ActionWithCallback";

    private final PtpCamera camera;
    private final ActionPriority priority;
    private final long objectRef;
    private final int objectFormat;
    private final String objectKey;
    private final CameraOperationCallback callback;

    /**
     * Start of the THMB scan; the scan window runs 0x4000 bytes from here, up to 0x7200.
     */
    private final static int CR3_THUMBNAIL_TAG_OFFSET = 0x3200;
    /**
     * Size of each scanned chunk, and of the fixed THMB header parsed later: 4 length, 4 name, 1
     * version, 3 flags, 2 width, 2 height, 4 data length, 2 and 2 trailing.
     */
    private final static int CR3_THUMBNAIL_TAG_HEADER_LENGTH = 24;

    /**
     * Only stores its inputs; nothing is sent to the camera until exec runs.
     */
    public RetrieveLevel2ActionWithCallback(PtpCamera camera, long objectRef
            , String objectKey, int objectFormat, ActionPriority priority, CameraOperationCallback callback) {
        this.camera = camera;
        this.objectRef = objectRef;
        this.priority = priority;
        this.objectFormat = objectFormat;
        this.objectKey = objectKey;
        this.callback = callback;
    }

    @Override
    public String getDisplayName() {
        return "RetrieveLevel2Action";
    }

    @Override
    public String getDescription() {
        return "【" + objectRef + ", " + priority + "】";
    }

    @Override
    public void exec(PtpIO io) {
        // Stays 1 when the preference is off or the orientation command does not return OK, and is
        // passed on to both the rotation and the DTO.
        int objectOrientation = 1;
        if(CorePreferences.checkThumbnailOrientation) {
            GetObjectOrientationCommand orientationCommand = new GetObjectOrientationCommand(camera, objectRef, this);
            io.handleCommand(orientationCommand);
            // 0x2001: PTP response OK
            if (orientationCommand.getResponseCode() == 0x2001) {
                objectOrientation = orientationCommand.objectOrientation;
            }
        }
        // May be null, yet the DTO is still built and success is still reported.
        String outputPath = readThumbnail(objectRef, objectKey, objectFormat, objectOrientation, io);
        PtpObjectLevel2DTO data = new PtpObjectLevel2DTO(objectRef, objectOrientation, outputPath);
        camera.onObjectLevel2RetrievedWithCallback(data, priority, FlashCoreError.SUCCESS, callback);
    }

    private String readCR3Thumbnail(long objectRef, String objectKey, PtpIO io) {
        //find THMB tag, scanning header-sized chunks within a 0x4000 byte window
        int offset = CR3_THUMBNAIL_TAG_OFFSET;
        boolean found = false;
        byte[] headerData = null;
        // Chunks are read at 0x3200, 0x3218, 0x3230 and so on, each 24 bytes after the last, so a
        // THMB box is found only if it starts on one of these steps; offset + 24 < 0x7200 allows
        // at most 682 reads.
        while (offset + CR3_THUMBNAIL_TAG_HEADER_LENGTH < CR3_THUMBNAIL_TAG_OFFSET + 0x4000) {
            GetPartialObjectCommand command = new GetPartialObjectCommand(camera, objectRef
                    , offset, CR3_THUMBNAIL_TAG_HEADER_LENGTH, this);
            io.handleCommand(command);
            headerData = command.getBuffer();
            String str = ByteUtil.hexDumpToString(headerData, 0, headerData.length);
            // The chunk is hex-dumped to the error log on every read, before its response code is
            // checked.
            CoreLog.e(TAG, str);
            // Any non-OK response ends the whole scan with null rather than skipping that chunk.
            if (command.getResponseCode() != 0x2001) {
                CoreLog.e(TAG, "execute failed with code:"
                        + command.getResponseCode(), new Exception("Failed to execute GetPartialObjectCommand"));
                return null;
            }

            // A short read also ends the scan, since the header parse needs all 24 bytes.
            if (headerData.length != CR3_THUMBNAIL_TAG_HEADER_LENGTH) {
                CoreLog.e(TAG, "header data invalid:"
                                + ByteUtil.hexDumpToString(headerData, 0, headerData.length)
                        , new Exception("Failed to execute GetPartialObjectCommand."));
                return null;
            }

            // Bytes 4 to 7 follow the 4-byte box length and must spell the box name THMB.
            if (headerData[4] == 'T') {
                if (headerData[5] == 'H') {
                    if (headerData[6] == 'M') {
                        if (headerData[7] == 'B') {
                            found = true;
                            break;
                        }
                    }
                }
            }
            offset += CR3_THUMBNAIL_TAG_HEADER_LENGTH;
        }
        // If the loop ran out, offset is past the window; on a match it is still the header's
        // start, which readCR3ThumbnailData needs.
        if (!found) {
            CoreLog.e(TAG, "Failed to identify THMB tag header （" + offset + " ）",
                    new Exception("Failed to execute GetPartialObjectCommand."));
            return null;
        }
        // headerData still holds the matching chunk because the break comes before any further
        // read.
        ByteBuffer headerDataBuffer = ByteBuffer.wrap(headerData);
        int thumbnailDataLength = parseThumbnailHeaderAndGetThumbnailLength(headerDataBuffer);
        // A zero result covers a header version other than 0, and negative lengths are refused as
        // well.
        if (thumbnailDataLength > 0) {
            return readCR3ThumbnailData(io, objectKey, offset, thumbnailDataLength);
        } else {
            CoreLog.e(TAG, "Failed to parse THMB tag header and get thumbnail length :" +
                            ByteUtil.hexDumpToString(headerData, 0, headerData.length),
                    new Exception("Failed to execute GetPartialObjectCommand."));
            return null;
        }
    }

    /**
     * Reads the 24-byte header big-endian, which is ByteBuffer's default, and logs every field;
     * only the data length at bytes 16 to 19 is returned, or 0 when the version byte is not 0.
     */
    private int parseThumbnailHeaderAndGetThumbnailLength(ByteBuffer headerDataBuffer) {
        ((Buffer) headerDataBuffer).rewind();
        long tagLength = headerDataBuffer.getInt();
        ((Buffer) headerDataBuffer).position(0x8);
        byte version = headerDataBuffer.get();
        if (version == 0) {
            int flag0 = headerDataBuffer.get();
            int flag1 = headerDataBuffer.get();
            int flag2 = headerDataBuffer.get();
            String flagStr = "[" + flag0 + "," + flag1 + "," + flag2 + "]";
            short thumbnailWidth = headerDataBuffer.getShort();
            short thumbnailHeight = headerDataBuffer.getShort();
            // For example, header bytes 00 00 1F 40 at positions 16 to 19 give 8000.
            int thumbnailLength = headerDataBuffer.getInt();
            short unknownTagOne = headerDataBuffer.getShort();
            short unknownTagZero = headerDataBuffer.getShort();
            CoreLog.d(TAG, "Tag length:" + tagLength);
            CoreLog.d(TAG, "TAG name: THMB");
            CoreLog.d(TAG, "TAG version:" + version);
            CoreLog.d(TAG, "TAG flags:" + flagStr);
            CoreLog.d(TAG, "TAG Thumbnail size :" + thumbnailWidth + " x " + thumbnailHeight);
            CoreLog.d(TAG, "TAG Thumbnail length :" + thumbnailLength);
            CoreLog.d(TAG, "TAG unknownTagOne:" + unknownTagOne);
            CoreLog.d(TAG, "TAG unknownTagZero :" + unknownTagZero);
            return thumbnailLength;
        } else {
            CoreLog.e(TAG, "Failed to get thumbnail from version 1 file.");
            return 0;
        }
    }

    /**
     * Thumbnail bytes start right after the header; with a header at 0x3218 and length 8000, this
     * reads 8000 bytes from 0x3230.
     */
    private String readCR3ThumbnailData(PtpIO io, String objectKey, int headerOffset, int thumbnailDataLength) {
        GetPartialObjectCommand command = new GetPartialObjectCommand(camera, objectRef
                , headerOffset + CR3_THUMBNAIL_TAG_HEADER_LENGTH, thumbnailDataLength, this);
        io.handleCommand(command);
        byte[] thumbnailData = command.getBuffer();
        if (thumbnailData != null && thumbnailData.length != 0) {
            // The cache path is keyed by objectKey, the JPG extension and the camera's cache tag,
            // and any file already there is deleted before writing.
            String outputPath = FilePathUtil.getPathForThumbnailCache(objectKey,
                    FilePathUtil.FileExtension.JPG.getExtension(), camera.getCacheTag());
            if (FileUtils.isFileExists(outputPath)) {
                FileUtils.delete(outputPath);
            }
            if (FileIOUtils.writeFileFromBytesByStream(outputPath, thumbnailData)) {
                // Storage usage is recorded, with the byte count written, only after a successful
                // write.
                ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, thumbnailData.length);
                return outputPath;
            } else {
                CoreLog.e(TAG,
                        "Failed to write Thumbnail data for CR3 to file, object key:" + objectKey
                                + " output path:" + outputPath,
                        new Exception("Failed write thumbnail data file for CR3"));
            }
        } else {
            CoreLog.e(TAG, "Failed to retrieve Thumbnail data for CR3, object key:" + objectKey,
                    new Exception("Failed to retrieve Thumbnail data for CR3"));
        }
        // Null covers both an empty read and a failed write; each is logged above.
        return null;
    }

    private String readThumbnail(long objectRef, String objectKey, int objectFormat, int objectOrientation, PtpIO io) {
        int rotateValue = ImageUtil.orientationToRotateDegree(objectOrientation);
        RetrieveThumbnailCommand command = new RetrieveThumbnailCommand(camera, objectKey, objectRef, rotateValue, this);
        io.handleCommand(command);
        // The standard command counts as a success only with an OK response and a non-null temp
        // path; otherwise the CR3 fallback is tried.
        if (command.getResponseCode() == 0x2001 && command.getThumbnailTempPath() != null) {
            return command.getThumbnailTempPath();
        }

        String outputPath = null;
        // Exceptions from the CR3 path are logged here and turned into a null path, so they do not
        // escape exec.
        try {
            // 0xB108: CR3 object format
            if (objectFormat == 0xB108) {
                outputPath = readCR3Thumbnail(objectRef, objectKey, io);
            }
        } catch (Exception e) {
            CoreLog.e(TAG, "Failed to read CR3 thumbnail.", e);
        }
        return outputPath;
    }

    /**
     * Does nothing: every field is final and set in the constructor, so no state is left over from
     * a run.
     */
    @Override
    public void reset() {
    }
}
