/*
 * Produces a thumbnail file for one camera object and reports its path to the camera. exec
 * optionally asks for the object's orientation, then readThumbnail tries the camera's own
 * thumbnail command. Only when that fails and the format is 0xB108 (handled as CR3) does it scan
 * the raw file with partial reads for a THMB tag. It parses that tag's 24-byte header for the
 * thumbnail length and copies that many bytes into a JPG in the thumbnail cache.
 * onObjectLevel2Retrieved is then called once with the orientation and the path.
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
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.ImageUtil;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.nio.ByteBuffer;

/**
 *获取LEVEL2的信息的PTP Action。LEVEL2信息就是缩略图文件。
 */
public class RetrieveLevel2Action extends PtpAction {
    /**
     * Size of the THMB header in bytes; also the size of each probe read and the gap between the
     * tag start and the thumbnail data.
     */
    private static final int CR3_THUMBNAIL_TAG_HEADER_LENGTH = 24;
    /**
     * Byte position where the THMB scan starts; the scan stops before twice this value, so it
     * covers 12800 up to 25600.
     */
    private static final int CR3_THUMBNAIL_TAG_OFFSET = 12800;
    private static final String TAG = RetrieveLevel2Action.class.getSimpleName();
    private final long objectRef;
    private final ActionPriority priority;
    private final int objectFormat;
    private final String objectKey;
    private final PtpCamera camera;

    public RetrieveLevel2Action(PtpCamera camera, long objectRef, String objectKey, int objectFormat,
                                ActionPriority priority) {
        this.camera = camera;
        this.objectRef = objectRef;
        this.priority = priority;
        this.objectFormat = objectFormat;
        this.objectKey = objectKey;
    }

    @Override
    public void exec(PtpIO ptpIO) {
        // Orientation 1 is used whenever the preference is off or the orientation command fails,
        // and that same value goes into the DTO.
        int objectOrientation = 1;
        if (CorePreferences.checkThumbnailOrientation) {
            GetObjectOrientationCommand orientationCommand = new GetObjectOrientationCommand(this.camera, this.objectRef, this);
            ptpIO.handleCommand(orientationCommand);
            if (orientationCommand.getResponseCode() == 0x2001) {
                objectOrientation = orientationCommand.objectOrientation;
            } else {
                objectOrientation = 1;
            }
        }

        String thumbnailPath = readThumbnail(this.objectRef,
                this.objectKey,
                this.objectFormat,
                objectOrientation,
                ptpIO);

        // The DTO is sent with SUCCESS whatever readThumbnail returned, including a null path when
        // no thumbnail could be produced.
        PtpObjectLevel2DTO level2DTO = new PtpObjectLevel2DTO(this.objectRef, objectOrientation, thumbnailPath);
        camera.onObjectLevel2Retrieved(level2DTO, this.priority, FlashCoreError.SUCCESS);
    }

    /**
     * Probes the raw object 24 bytes at a time from offset 12800 until a chunk has THMB at bytes 4
     * to 7, then reads the thumbnail that the chunk describes. It returns the cache file path, or
     * null on a failed or short read, an unusable header, or no tag in range.
     */
    private String readCR3Thumbnail(long objectRef, String objectKey, PtpIO ptpIO) {
        int POSITION_START_FIND_THMB_TAG = CR3_THUMBNAIL_TAG_OFFSET;
        int eachFindTagLength = CR3_THUMBNAIL_TAG_HEADER_LENGTH;
        boolean found = false;
        byte[] buffer = null;
        // scan the file in header-sized steps for the THMB tag
        while (POSITION_START_FIND_THMB_TAG + eachFindTagLength < CR3_THUMBNAIL_TAG_OFFSET * 2) {
            final GetPartialObjectCommand cmd = new GetPartialObjectCommand(this.camera,
                    objectRef,
                    POSITION_START_FIND_THMB_TAG,
                    eachFindTagLength,
                    this);
            ptpIO.handleCommand(cmd);
            // buffer keeps the last chunk read, so after the loop it holds the matching header
            // whenever found is true.
            buffer = cmd.getBuffer();
            String ascii = ByteUtil.hexDumpToString(buffer, 0, buffer.length);
            CoreLog.e(TAG, ascii);
            if (cmd.getResponseCode() == 0x2001) {
                // A short chunk cannot hold a full header, so the scan gives up instead of parsing
                // partial data.
                if (buffer.length != eachFindTagLength) {
                    CoreLog.e(TAG, "header data invalid:" + ByteUtil.hexDumpToString(buffer, 0, buffer.length), new Exception("Failed to execute GetPartialObjectCommand."));
                    return null;
                }
                // compare with THMB string
                if ((char) buffer[4] == 'T' && (char) buffer[5] == 'H' && (char) buffer[6] == 'M' && (char) buffer[7] == 'B') {
                    found = true;
                    break;
                }
                // Steps are whole headers, so a tag is found only if it starts on a 24-byte
                // boundary counted from 12800.
                POSITION_START_FIND_THMB_TAG += eachFindTagLength;
            } else {
                CoreLog.e(TAG, "execute failed with code:" + cmd.getResponseCode(), new Exception("Failed to execute GetPartialObjectCommand"));
                return null;
            }
        }
        if (found) {
            // read thumbnail length from the tag header
            int thumbnailLength = parseThumbnailHeaderAndGetThumbnailLength(ByteBuffer.wrap(buffer));
            if (thumbnailLength > 0) {
                // thumbnail data follows the tag header
                return readCR3ThumbnailData(ptpIO, objectKey, POSITION_START_FIND_THMB_TAG, thumbnailLength);
            } else {
                CoreLog.e(TAG, "Failed to parse THMB tag header and get thumbnail length :" + ByteUtil.hexDumpToString(buffer, 0, buffer.length), new Exception("Failed to execute GetPartialObjectCommand."));
                return null;
            }
        } else {
            CoreLog.e(TAG, "Failed to identify THMB tag header （" + POSITION_START_FIND_THMB_TAG + " ）", new Exception("Failed to execute GetPartialObjectCommand."));
            return null;
        }
    }

    /**
     * Reads the header in ByteBuffer's default big-endian order. The int length is at 0, the name
     * at 4, the version byte at 8, then three flag bytes. The short width and height are at 12 and
     * 14, the int thumbnail size at 16, and two shorts at 20 and 22, 24 bytes in all. Only version
     * 0 is parsed; any other version returns 0.
     */
    private int parseThumbnailHeaderAndGetThumbnailLength(ByteBuffer headerDataBuffer) {
        headerDataBuffer.rewind();
        // tag length
        final long length = headerDataBuffer.getInt();
        // skip tag name
        headerDataBuffer.position(8);

        byte version = headerDataBuffer.get();
        if (version == 0) {
            final byte flag1 = headerDataBuffer.get();
            final byte flag2 = headerDataBuffer.get();
            final byte flag3 = headerDataBuffer.get();
            String flags = "[" + flag1 + "," + flag2 + "," + flag3 + "]";
            // read image width and height
            short width = headerDataBuffer.getShort();
            short height = headerDataBuffer.getShort();
            int sizeOfThumbnail = headerDataBuffer.getInt();
            short unknownTagOne = headerDataBuffer.getShort();
            short unknownTagZero = headerDataBuffer.getShort();
            CoreLog.d(TAG, "Tag length:" + length);
            CoreLog.d(TAG, "TAG name: THMB");
            CoreLog.d(TAG, "TAG version:" + version);
            CoreLog.d(TAG, "TAG flags:" + flags);
            CoreLog.d(TAG, "TAG Thumbnail size :" + width + " x " + height);
            CoreLog.d(TAG, "TAG Thumbnail length :" + sizeOfThumbnail);
            CoreLog.d(TAG, "TAG unknownTagOne:" + unknownTagOne);
            CoreLog.d(TAG, "TAG unknownTagZero :" + unknownTagZero);
            // A returned length of 0 or less makes the caller reject the tag.
            return sizeOfThumbnail;
        } else {
            CoreLog.e(TAG, "Failed to get thumbnail from version 1 file.");
            return 0;
        }

    }

    /**
     * Reads sizeOfThumbnail bytes starting right after the header. For example, a tag at 12824
     * with length 5000 reads bytes 12848 to 17847. It writes them to the JPG cache path for
     * objectKey under the camera's cache tag.
     */
    private String readCR3ThumbnailData(PtpIO ptpIO, String objectKey, int tagOffset, int sizeOfThumbnail) {
        byte[] buffData = null;
        String outputPath = null;
        final GetPartialObjectCommand cmd = new GetPartialObjectCommand(camera,
                objectRef,
                tagOffset + CR3_THUMBNAIL_TAG_HEADER_LENGTH,
                sizeOfThumbnail,
                this);
        ptpIO.handleCommand(cmd);
        buffData = cmd.getBuffer();
        if (buffData == null || buffData.length == 0) {
            CoreLog.e(TAG, "Failed to retrieve Thumbnail data for CR3, object key:" + objectKey, new Exception("Failed to retrieve Thumbnail data for CR3"));
            return null;
        }
        outputPath = FilePathUtil.getPathForThumbnailCache(objectKey, FilePathUtil.FileExtension.JPG.getExtension(), camera.getCacheTag());
        // delete file while existed.
        if (FileUtils.isFileExists(outputPath)) {
            FileUtils.delete(outputPath);

        }
        boolean outputSuccess = FileIOUtils.writeFileFromBytesByStream(outputPath, buffData);
        if (outputSuccess) {
            // The cache size record grows only after a successful write, by the thumbnail's byte
            // length.
            ObjectCacheManager.recordStorageCache(camera.getCacheTag(), ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE, buffData.length);
            return outputPath;
        } else {
            CoreLog.e(TAG, "Failed to write Thumbnail data for CR3 to file, object key:" + objectKey + " output path:" + outputPath, new Exception("Failed write thumbnail data file for CR3"));
            return null;
        }
    }

    /**
     * 从相机获取缩略图，失败时对CR3文件从原始数据中提取。
     *
     * @param objectRef
     * @param objectKey
     * @param objectFormat
     * @param objectOrientation
     * @param ptpIO
     * @return 缩略图文件路径，失败时为null
     */
    private String readThumbnail(long objectRef, String objectKey, int objectFormat, int objectOrientation, PtpIO ptpIO) {
        int degree = ImageUtil.orientationToRotateDegree(objectOrientation);
        RetrieveThumbnailCommand cmd = new RetrieveThumbnailCommand(camera, objectKey, objectRef, degree, this);
        ptpIO.handleCommand(cmd);
        // The camera route wins when it answers 0x2001 and yields a temp path; the CR3 fallback
        // runs only otherwise.
        if (cmd.getResponseCode() == 0x2001 && cmd.getThumbnailTempPath() != null) {
            String thumbnailPath = cmd.getThumbnailTempPath();
            return thumbnailPath;
        } else {
            // generate thumbnail failed from camera
            // fallback
            // Need extract thumbnail from RAW file if file format is CR3
            if (objectFormat == 0xB108) {
                // Any exception thrown during the raw scan becomes a logged null result instead of
                // escaping exec.
                try {
                    String thumbnailPath = readCR3Thumbnail(objectRef, objectKey, ptpIO);
                    return thumbnailPath;
                } catch (Exception e) {
                    CoreLog.e(TAG,"Failed to read CR3 thumbnail.",e);
                    return null;
                }
            }
            // Other formats have no fallback, so a failed camera thumbnail gives null.
            return null;
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public String getDescription() {
        return "【" + this.objectRef + ", " +this.priority + "】";
    }

    @Override
    public String getDisplayName() {
        return RetrieveLevel2Action.class.getSimpleName();
    }
}
