/*
 * Fetches a camera object's PTP object info and fills in its orientation and thumbnail path, then
 * reports to the camera through onObjectInfoRetrieved. In exec, every return is preceded by
 * exactly one callback, and executedFailedWithUnderlyingError adds one more path. When the cached
 * object matches and is at least LEVEL_2, the orientation and thumbnail commands are skipped.
 * Otherwise orientation is read before the thumbnail because the thumbnail rotation comes from it.
 * If the camera's thumbnail command fails for the format treated as CR3, partial reads scan the
 * file for a THMB box and copy its data into the cache.
 */
package com.ixvebex.android.godson.core.ptp.actions;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.FlashCoreError;
import com.ixvebex.android.godson.core.constants.enums.ActionPriority;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO;
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.ptp.commands.GetObjectOrientationCommand;
import com.ixvebex.android.godson.core.ptp.commands.GetPartialObjectCommand;
import com.ixvebex.android.godson.core.ptp.commands.PtpIO;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveObjectLevel1Command;
import com.ixvebex.android.godson.core.ptp.commands.RetrieveThumbnailCommand;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.nio.ByteBuffer;
import com.ixvebex.android.godson.core.constants.PtpConstants;

public class RetrieveObjectInfoAction extends PtpAction {
    private static final String TAG = RetrieveObjectInfoAction.class.getSimpleName();

    private final PtpCamera camera;

    private final long objectRef;
    private final ActionPriority priority;

    // 缓存对象
    private final PtpObjectDTO cachedObject;

    public RetrieveObjectInfoAction(PtpCamera camera, long objectRef, ActionPriority priority, PtpObjectDTO cachedObject) {
        super();
        this.camera = camera;
        this.objectRef = objectRef;
        this.priority = priority;
        this.cachedObject = cachedObject;
    }

    @Override
    public void exec(PtpIO io) {
        // get objectInfo
        RetrieveObjectLevel1Command cmd = new RetrieveObjectLevel1Command(camera, objectRef, this);
        io.handleCommand(cmd);
        // Response code 41222 is checked before the generic check so that it is reported as memory
        // full or busy rather than as a plain command failure.
        if (cmd.getResponseCode() == 41222) {
            // On failure, a placeholder info holding only objectRef is reported, because no real
            // info exists.
            camera.onObjectInfoRetrieved(new PtpObjectInfoDTO(objectRef, null, 0), priority, FlashCoreError.CAMERA_MEMORY_FULL_OR_BUSY);
            return;
        }
        // This covers both a non-OK response and an OK response that carried no parsable info.
        if (cmd.getResponseCode() != PtpConstants.Response.OK || cmd.getObjectInfo() == null) {
            camera.onObjectInfoRetrieved(new PtpObjectInfoDTO(objectRef, null, 0), priority, FlashCoreError.FAILED_TO_EXECUTE_GET_OBJECT_INFO_COMMAND);
            return;
        }

        PtpObjectInfoDTO objectInfo = cmd.getObjectInfo();
        if (!objectInfo.isValid()) {
            // Unlike the earlier failures, the invalid info itself is reported rather than a
            // placeholder.
            camera.onObjectInfoRetrieved(objectInfo, priority, FlashCoreError.FAILED_TO_EXECUTE_GET_VALID_OBJECT_INFO);
            return;
        }

        if (this.cachedObject != null && this.cachedObject.isTheSameObjectWith(objectInfo) &&
                this.cachedObject.getLevel().isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_2)) {
            // 文件没有变化, 且文件的缓存等级不低于 LEVEL_2, 使用缓存信息
            CoreLog.v(TAG, "Retrieving(use cached) basic info success(" + objectInfo.getObjectRef() + ", " + objectInfo.getFilename() + ").");
            // The cached orientation and thumbnail path are reused as they are, so no more
            // commands go to the camera for this object.
            objectInfo.setFromCache(true);

            // use cached data
            objectInfo.setOrientation(this.cachedObject.getOrientation());
            objectInfo.setThumbnailPath(this.cachedObject.getThumbnailPath());

            // for LEVEL_2, we didn't need to read exif, thumbnail
            camera.onObjectInfoRetrieved(objectInfo, priority, FlashCoreError.SUCCESS);
            return;
        }
        CoreLog.v(TAG, "Retrieving basic info success(" + objectInfo.getObjectRef() + ", " + objectInfo.getFilename() + ").");

        // read metadata of objectRef
        // retrieve orientation
        GetObjectOrientationCommand getOrientationCommand = new GetObjectOrientationCommand(this.camera, objectRef, this);
        io.handleCommand(getOrientationCommand);
        if (getOrientationCommand.getResponseCode() == PtpConstants.Response.OK) {
            // This value feeds readThumbnail, which turns it into the rotation degree passed to
            // the thumbnail command.
            objectInfo.setOrientation(getOrientationCommand.objectOrientation);
        } else {
            objectInfo.setOrientation(1); // do not rotate if failed to read rotation
        }

        // retrieve thumbnail
        readThumbnail(objectInfo, io);

        camera.onObjectInfoRetrieved(objectInfo, priority, FlashCoreError.SUCCESS);
    }

    /**
     * The 24 bytes are the whole THMB header as parsed below: a 4-byte size, the 4-byte name, 1
     * version byte, 3 flag bytes, 2+2 bytes of width and height, a 4-byte data length and 2+2
     * unknown bytes.
     */
    private static final int CR3_THUMBNAIL_TAG_HEADER_LENGTH = 24;
    /**
     * The scan starts at 200 * 64 = 12800 bytes into the file.
     */
    private static final int CR3_THUMBNAIL_TAG_OFFSET = 200 * 64;
    private String readCR3Thumbnail(PtpObjectInfoDTO objectInfo, PtpIO io) {
        // read CR3 file
        int offset = CR3_THUMBNAIL_TAG_OFFSET;
        int thmbTagFoundCount = 0;
        byte[] bytes = null;

        // The scan steps 24 bytes at a time from 12800 while offset + 24 < 25600. That gives 533
        // probes, the last at 25568, and only a header starting exactly on one of these steps can
        // match.
        while(offset + CR3_THUMBNAIL_TAG_HEADER_LENGTH < 400 * 64) {
            GetPartialObjectCommand getPartialHeaderCommand = new GetPartialObjectCommand(camera, objectRef, offset, CR3_THUMBNAIL_TAG_HEADER_LENGTH, this);
            io.handleCommand(getPartialHeaderCommand);
            bytes = getPartialHeaderCommand.getBuffer();
            CoreLog.e(TAG, ByteUtil.hexDumpToString(bytes, 0, bytes.length));
            if (getPartialHeaderCommand.getResponseCode() != PtpConstants.Response.OK) {
                // failed to read thumbnail header section
                CoreLog.e(TAG, "execute failed with code:" + getPartialHeaderCommand.getResponseCode(), new Exception("Failed to execute GetPartialObjectCommand"));
                // Any read error or short buffer stops the whole scan and gives no thumbnail.
                objectInfo.setThumbnailPath(null);
                return null;
            }

            if (bytes.length != CR3_THUMBNAIL_TAG_HEADER_LENGTH) {
                CoreLog.e(TAG, "header data invalid:" + ByteUtil.hexDumpToString(bytes, 0, bytes.length), new Exception("Failed to execute GetPartialObjectCommand."));
                objectInfo.setThumbnailPath(null);
                return null;
            }
            // Bytes 4 to 7 hold the box name, so a match leaves offset pointing at the start of
            // the header and bytes holding it.
            if ((char)bytes[4] == 'T' && (char)bytes[5] == 'H' && (char)bytes[6] == 'M' && (char)bytes[7] == 'B') {
                thmbTagFoundCount++;
                break;
            }
            offset += CR3_THUMBNAIL_TAG_HEADER_LENGTH;
        }
        if (thmbTagFoundCount == 0) {
            CoreLog.e(TAG, "Failed to identify THMB tag header （" + offset + " ）", new Exception("Failed to execute GetPartialObjectCommand."));
            objectInfo.setThumbnailPath(null);
            return null;
        }
        // ByteBuffer.wrap is big-endian by default, so the size and length fields are read as
        // big-endian values.
        int thumbnailLength = parseThumbnailHeaderAndGetThumbnailLength(ByteBuffer.wrap(bytes));
        // A zero from an unsupported version and a non-positive length field both end here.
        if (thumbnailLength <= 0) {
            CoreLog.e(TAG, "Failed to parse THMB tag header and get thumbnail length :" + ByteUtil.hexDumpToString(bytes, 0, bytes.length), new Exception("Failed to execute GetPartialObjectCommand."));
            objectInfo.setThumbnailPath(null);
            return null;
        }
        return readCR3ThumbnailData(objectInfo, io, offset, thumbnailLength);
    }

    private int parseThumbnailHeaderAndGetThumbnailLength(ByteBuffer headerDataBuffer) {
        // rewind, then position 8, skip the 4-byte name, so reads continue at the version byte.
        headerDataBuffer.rewind();
        long tagSize = (long) headerDataBuffer.getInt();
        headerDataBuffer.position(8);
        byte tagVersion = headerDataBuffer.get();
        if (tagVersion == 0) {
            String flags = "[" + headerDataBuffer.get() + "," + headerDataBuffer.get() + "," + headerDataBuffer.get() + "]";

            short thumbnailWidth = headerDataBuffer.getShort();
            short thumbnailHeight = headerDataBuffer.getShort();

            // This 4-byte value at bytes 16 to 19 is the only result used; the other fields are
            // only logged.
            int thumbnailLength = headerDataBuffer.getInt();

            short unknownTagOne = headerDataBuffer.getShort();
            short unknownTagZero = headerDataBuffer.getShort();

            CoreLog.d(TAG, "Tag length:" + tagSize);
            CoreLog.d(TAG, "TAG name: THMB");
            CoreLog.d(TAG, "TAG version:" + tagVersion);
            CoreLog.d(TAG, "TAG flags:" + flags);
            CoreLog.d(TAG, "TAG Thumbnail size :" + thumbnailWidth + " x " + thumbnailHeight);
            CoreLog.d(TAG, "TAG Thumbnail length :" + thumbnailLength);
            CoreLog.d(TAG, "TAG unknownTagOne:" + unknownTagOne);
            CoreLog.d(TAG, "TAG unknownTagZero :" + unknownTagZero);
            return thumbnailLength;
        } else {
            // do not support version 1 yet.
            CoreLog.e(TAG, "Failed to get thumbnail from version 1 file.");
            return 0;
        }
    }

    private String readCR3ThumbnailData(PtpObjectInfoDTO objectInfo, PtpIO io, int offset, int thumbnailLength) {
        // The thumbnail data starts right after the 24-byte header. For example, a header found at
        // 12824 with length 5000 reads bytes 12848 to 17847.
        GetPartialObjectCommand getThumbnailDataCommand = new GetPartialObjectCommand(camera, objectRef, offset + CR3_THUMBNAIL_TAG_HEADER_LENGTH, thumbnailLength, this);
        io.handleCommand(getThumbnailDataCommand);
        byte[] bytes = getThumbnailDataCommand.getBuffer();

        if (bytes == null || bytes.length == 0) {
            // failed to read thumbnail data section
            CoreLog.e(TAG, "Failed to retrieve Thumbnail data for CR3, objectRef:" + objectInfo.getObjectRef(), new Exception("Failed to retrieve Thumbnail data for CR3"));
            return null;
        }

        // did read data
        String thumbnailPath = FilePathUtil.getPathForThumbnailCache(objectInfo.getKey(), FilePathUtil.FileExtension.JPG.getExtension(), camera.getCacheTag());

        // Any thumbnail left at this key's path is removed before the new bytes are written.
        if (FileUtils.isFileExists(thumbnailPath)) {
            FileUtils.delete(thumbnailPath);
        }
        if (!FileIOUtils.writeFileFromBytesByStream(thumbnailPath, bytes)) {
            CoreLog.e(TAG, "Failed to write Thumbnail data for CR3 to file, objectRef:" + objectInfo.getObjectRef() + " output path:" + thumbnailPath, new Exception("Failed write thumbnail data file for CR3"));
            return null;
        }
        // record cache
        ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, bytes.length);
        // This method only returns the path; readThumbnail stores it in objectInfo.
        return thumbnailPath;
    }

    private void readThumbnail(PtpObjectInfoDTO objectInfo, PtpIO io) {
        // For thumbnail formats other than 14344 and 14337, no thumbnail is read at all.
        if (objectInfo.getThumbFormat() != 14344 && objectInfo.getThumbFormat() != 14337) {
            // not support
            objectInfo.setThumbnailPath(null);
            return;
        }
        // reading thumbnail from camera; CR3 falls back to reading the THMB box
        int rotateDegree = ImageUtil.orientationToRotateDegree(objectInfo.getOrientation());
        // Passing a rotation lets the command write an already rotated thumbnail, using the
        // orientation set in exec.
        RetrieveThumbnailCommand thumbnailCommand = new RetrieveThumbnailCommand(camera, objectInfo.getKey(), objectRef, rotateDegree, RetrieveObjectInfoAction.this);
        io.handleCommand(thumbnailCommand);

        if (thumbnailCommand.getResponseCode() != PtpConstants.Response.OK || thumbnailCommand.getThumbnailTempPath() == null) {
            if (objectInfo.getObjectFormat() == 14337 /*normal jpg*/ ) {
                // failed to read thumbnail
                objectInfo.setThumbnailPath(null);
            } else if (objectInfo.getObjectFormat() == 45320) {
                // try read thumbnail for CR3
                try {
                    // Any exception from the CR3 scan, parse or write is caught below, so exec
                    // still reports SUCCESS with a null thumbnail path.
                    String path = readCR3Thumbnail(objectInfo, io);
                    objectInfo.setThumbnailPath(path);
                } catch (Exception e) {
                    CoreLog.e(TAG, "Failed to read CR3 thumbnail.", e);
                    objectInfo.setThumbnailPath(null);
                }
            } else {
                // thumbnail not available
                objectInfo.setThumbnailPath(null);
            }
            return;
        }
        objectInfo.setThumbnailPath(thumbnailCommand.getThumbnailTempPath());
    }

    @Override
    public void executedFailedWithUnderlyingError(UsbPtpError error) {
        if (camera != null) {
            // The camera gets a placeholder info so its listener is still told, even after a
            // protocol-level failure, before the base class handles the error.
            camera.onObjectInfoRetrieved(new PtpObjectInfoDTO(objectRef, null, 0), priority, FlashCoreError.UNDERLYING_PROTOCOL_ERROR);
        }
        super.executedFailedWithUnderlyingError(error);
    }

    @Override
    public String getDisplayName() {
        return RetrieveObjectInfoAction.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return "【" + objectRef +
                ", " + priority +
                "】";
    }

    @Override
    public void reset() {
        // do nothing
    }
}
