/*
 * Keeps a persisted record of one object on a device, indexed by device serial number and object
 * reference, whose data is filled in stages. The update overloads merge in level-1 data, object
 * info, a thumbnail path or downloaded-file data, and the mutators that touch level fields end
 * with checkLevel, which recomputes the cached level purely from which fields are non-null.
 * update(PtpObjectLevel1DTO) clears the thumbnail and original paths, while
 * update(PtpObjectInfoDTO) clears the original path only for info not taken from cache. toMappable
 * adds fields tier by tier according to that level.
 */
package com.ixvebex.android.godson.core.dtos;

import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager;
import com.ixvebex.android.godson.core.utils.PtpUtil;

import java.util.HashMap;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PtpObjectDTO extends LitePalSupport implements IMappable {

    private Integer id;

    /**
     * Levels are cumulative tiers ordered by their number; isHigherThanOrEqualTo compares those
     * numbers, so LEVEL_3 is at or above every level.
     */
    public enum ObjectLevel {
        LEVEL_0(0, "Reference & deviceSerialNumber"),
        LEVEL_1(1, "Level-0 data & Key + File format + Filename + Capture date"),
        LEVEL_2(2, "Level-1 data & Thumbnail File Path"),
        LEVEL_3(3, "Level-2 data & Original File Path");

        private final int level;
        private final String description;

        ObjectLevel(int code, String description) {
            this.level = code;
            this.description = description;
        }

        public int getLevel() {
            return level;
        }

        public String getDescription() {
            return description;
        }

        public boolean isHigherThanOrEqualTo(ObjectLevel anotherLevel) {
            return level >= anotherLevel.getLevel();
        }

        /**
         * A value with no matching level falls back to LEVEL_0, so 7 maps to LEVEL_0 rather than
         * failing.
         */
        public static ObjectLevel getEnumByValue(Integer value) {
            for (ObjectLevel dataType : ObjectLevel.values()) {
                if (value == dataType.getLevel()) {
                    return dataType;
                }
            }
            return LEVEL_0;
        }
    }

    /**
     * Cached result of checkLevel, refreshed by every method here that changes a field it
     * inspects; getBrief reads it without recomputing.
     */
    private ObjectLevel level = ObjectLevel.LEVEL_0;

    private String key;

    /**
     * Indexed together with objectRef below, so stored records can be looked up by device and
     * reference.
     */
    @Column(index=true)
    private String deviceSerialNumber;

    @Column(index=true)
    private long objectRef;

    private Integer storageId;

    private Integer objectType;

    private Integer objectFormat;

    private String filename;

    private String captureDate;

    private String thumbnailPath;

    private String originalPath;

    /**
     * Defaults to 1; values 6 and 8 are treated as a 90-degree rotation when thumbnail sides are
     * set.
     */
    private Integer orientation = 1;

    private long originalSize;

    private long crc64Code;

    private int imageWidth = 0;

    private int imageHeight = 0;

    private int thumbnailWidth = 0;

    private int thumbnailHeight = 0;

    /**
     * Set once object info has supplied thumbnail sides already matched to the orientation, which
     * stops update(PtpObjectLevel2DTO) from swapping them again.
     */
    private boolean hasFixThumbnailSize = false;

    private int protectionStatus = 0x00;

    private ObjectCacheManager.ObjectDataSource source = null;

    private String extraInfo = "";

    public PtpObjectDTO() {
        objectRef = 0;
    }

    /**
     * With only a reference and a serial number set, checkLevel yields LEVEL_0.
     */
    public PtpObjectDTO(long objectRef, String deviceSerialNumber) {
        this.objectRef = objectRef;
        this.deviceSerialNumber = deviceSerialNumber;

        checkLevel();
    }

    /**
     * Storage, format and the object type derived from the format are filled in, but the level
     * stays LEVEL_0 because key, filename and capture date are still null.
     */
    public PtpObjectDTO(PtpObjectSimpleDTO level0DTO, String deviceSerialNumber) {
        this(level0DTO.getObjectHandle(), deviceSerialNumber);

        storageId = level0DTO.getStorageId();
        objectFormat = level0DTO.getObjectFormat();
        objectType = PtpUtil.getObjectTypeFromObjectFormat(level0DTO.getObjectFormat()).getType();

        checkLevel();
    }

    /**
     * Matches on capture date, filename and size only, treating two nulls as equal; the key and
     * the reference are not compared.
     */
    public boolean isTheSameObjectWith(PtpObjectInfoDTO infoDTO) {
        if (infoDTO == null) return false;

        if (captureDate == null ? infoDTO.getCaptureDate() != null : !captureDate.equals(infoDTO.getCaptureDate()))
            return false;
        if (filename == null ? infoDTO.getFilename() != null : !filename.equals(infoDTO.getFilename()))
            return false;
        if (originalSize != infoDTO.getObjectCompressedSize())
            return false;

        return true;
    }

    public boolean isTheSameObjectWith(PtpObjectLevel1DTO level1DTO) {
        if (level1DTO == null) return false;

        if (captureDate == null ? level1DTO.getCaptureDate() != null : !captureDate.equals(level1DTO.getCaptureDate()))
            return false;
        if (filename == null ? level1DTO.getFilename() != null : !filename.equals(level1DTO.getFilename()))
            return false;
        if (originalSize != level1DTO.getObjectSize())
            return false;

        return true;
    }

    /**
     * Each tier requires the one below it, so an original path with no thumbnail path still yields
     * LEVEL_1, and a missing key yields LEVEL_0 whatever paths are set.
     */
    private ObjectLevel checkLevel() {
        level = ObjectLevel.LEVEL_0;

        if (key != null && objectFormat != null && filename != null && captureDate != null) {
            level = ObjectLevel.LEVEL_1;

            if (thumbnailPath != null) {
                level = ObjectLevel.LEVEL_2;

                if (originalPath != null) {
                    level = ObjectLevel.LEVEL_3;
                }
            }
        }

        return level;
    }

    /**
     * The CRC is cleared along with the original path, since update(PtpObjectDataDTO) sets both
     * together.
     */
    public void resetLevel3Fields() {
        originalPath = null;
        crc64Code = 0;

        checkLevel();
    }

    public void resetLevel2Fields() {
        thumbnailPath = null;

        checkLevel();
    }

    /**
     * Clearing these fields drops the level to LEVEL_0 even though any thumbnail and original
     * paths are kept.
     */
    public void resetLevel1Fields() {
        objectFormat = null;
        filename = null;
        captureDate = null;
        originalSize = 0;
        key = null;

        checkLevel();
    }

    /**
     * Size and thumbnail sides are overwritten only by positive values, so a zero in the incoming
     * data keeps the earlier value; a null filename is replaced by a placeholder, but LEVEL_1
     * still needs a key, a format and a capture date.
     */
    public void update(PtpObjectLevel1DTO level1DTO) {
        key = level1DTO.getKey();
        if (level1DTO.getFilename() != null)
            filename = level1DTO.getFilename();
        else
            filename = "UnknownName.JPG";
        objectFormat = level1DTO.getObjectFormat();
        objectType = PtpUtil.getObjectTypeFromObjectFormat(level1DTO.getObjectFormat()).getType();
        captureDate = level1DTO.getCaptureDate();
        if (level1DTO.getObjectSize() > 0) originalSize = level1DTO.getObjectSize();
        if (level1DTO.getThumbnailWidth() > 0) thumbnailWidth = level1DTO.getThumbnailWidth();
        if (level1DTO.getThumbnailHeight() > 0) thumbnailHeight = level1DTO.getThumbnailHeight();
        protectionStatus = level1DTO.getProtectionStatus();
        imageWidth = level1DTO.getImageWidth();
        imageHeight = level1DTO.getImageHeight();

        // New level-1 data invalidates the thumbnail and the downloaded file, so the result is at
        // most LEVEL_1.
        resetLevel2Fields();
        resetLevel3Fields();
        checkLevel();
    }

    /**
     * Unlike update(PtpObjectLevel1DTO), the thumbnail path is kept unless the info supplies one,
     * and level-3 fields are cleared only when the info was not taken from cache.
     */
    public void update(PtpObjectInfoDTO infoDTO) {
        key = infoDTO.getKey();
        if (infoDTO.getFilename() != null)
            filename = infoDTO.getFilename();
        else
            filename = "UnknownName.JPG";
        objectFormat = infoDTO.getObjectFormat();
        objectType = PtpUtil.getObjectTypeFromObjectFormat(infoDTO.getObjectFormat()).getType();
        captureDate = infoDTO.getCaptureDate();
        if (infoDTO.getThumbnailPath() != null) thumbnailPath = infoDTO.getThumbnailPath();
        if (infoDTO.getObjectCompressedSize() > 0) originalSize = infoDTO.getObjectCompressedSize();
        imageHeight = infoDTO.getImagePixHeight();
        imageWidth = infoDTO.getImagePixWidth();
        orientation = infoDTO.getOrientation();
        // orientations 6 and 8 are rotated by 90 degrees, so the thumbnail sides swap
        if (orientation == 6 || orientation == 8) {
            thumbnailWidth = infoDTO.getThumbPixHeight();
            thumbnailHeight = infoDTO.getThumbPixWidth();
        } else {
            thumbnailWidth = infoDTO.getThumbPixWidth();
            thumbnailHeight = infoDTO.getThumbPixHeight();
        }
        protectionStatus = infoDTO.getProtectionStatus();
        // Marks the thumbnail sides as already oriented, so a later update(PtpObjectLevel2DTO)
        // leaves them as they are.
        hasFixThumbnailSize = true;

        if (!infoDTO.isFromCache()) resetLevel3Fields();

        checkLevel();
    }

    public void update(PtpObjectLevel2DTO level2DTO) {
        orientation = level2DTO.getOrientation();
        thumbnailPath = level2DTO.getThumbnailPath();

        // When object info has not already oriented the sides, orientations 6 and 8 swap them: a
        // thumbnail of width 160 and height 120 becomes 120 by 160.
        if (!hasFixThumbnailSize &&
                (orientation == 6 || orientation == 8)) {
            int temp = thumbnailWidth;
            thumbnailWidth = thumbnailHeight;
            thumbnailHeight = temp;
        }

        checkLevel();
    }

    public void update(PtpObjectDataDTO level3DTO) {
        originalPath = level3DTO.getFilePath();
        crc64Code = level3DTO.getCrc64Code();
        extraInfo = level3DTO.getExtraInfo();

        checkLevel();
    }

    public PtpObjectLevel1DTO getLevel1Data() {
        return new PtpObjectLevel1DTO(this);
    }

    public PtpObjectDataDTO getLevel3Data() {
        return new PtpObjectDataDTO(this);
    }

    /**
     * Copies another record through the intermediate info and data DTOs. Info fields are taken at
     * LEVEL_1 or above, and the downloaded-file fields only at LEVEL_3. The file fields are
     * applied after the info step, so anything that step clears is restored. extraInfo is copied
     * at every level, including LEVEL_0.
     */
    public void update(PtpObjectDTO anotherDTO) {
        if (anotherDTO.getLevel().getLevel() >= ObjectLevel.LEVEL_1.getLevel()) {
            PtpObjectInfoDTO info = new PtpObjectInfoDTO(anotherDTO);
            update(info);
        }

        if (anotherDTO.getLevel().getLevel() >= ObjectLevel.LEVEL_3.getLevel()) {
            PtpObjectDataDTO level3Data = new PtpObjectDataDTO(anotherDTO);
            update(level3Data);
        }

        setExtraInfo(anotherDTO.extraInfo);
    }

    public void updateThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;

        checkLevel();
    }

    public void setExtraInfo(String json) {
        this.extraInfo = json;
    }

    /**
     * Image sides do not affect the level, so checkLevel is not needed here.
     */
    public void updateSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void updateOriginalPath(String originalPath) {
        this.originalPath = originalPath;

        checkLevel();
    }

    public void updateProtectionStatus(int protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public void updateCrc64Code(long crc64Code) {
        this.crc64Code = crc64Code;
    }

    public void updateOrientation(int orientation) {
        this.orientation = orientation;

        checkLevel();
    }

    public void updateStorageId(int storageId) {
        this.storageId = storageId;

        checkLevel();
    }

    public void updateSource(ObjectCacheManager.ObjectDataSource source) {
        this.source = source;
    }

    public Integer getId() { return id; }

    public String getKey() { return key; }

    public String getDeviceSerialNumber() { return deviceSerialNumber; }

    public long getObjectRef() { return objectRef; }

    /**
     * Recomputes the level on each call instead of returning the cached field.
     */
    public ObjectLevel getLevel() { return checkLevel(); }

    public Integer getObjectFormat() { return objectFormat; }

    public Integer getObjectType() { return objectType; }

    public String getFilename() { return filename; }

    public String getCaptureDate() { return captureDate; }

    public String getThumbnailPath() { return thumbnailPath; }

    public String getOriginalPath() { return originalPath; }

    public Integer getStorageId() { return storageId; }

    public Integer getOrientation() { return orientation; }

    public long getOriginalSize() { return originalSize; }

    public long getCrc64Code() { return crc64Code; }

    public int getImageWidth() { return imageWidth; }

    public int getImageHeight() { return imageHeight; }

    public int getThumbnailWidth() { return thumbnailWidth; }

    public int getThumbnailHeight() { return thumbnailHeight; }

    public boolean isHasFixThumbnailSize() { return hasFixThumbnailSize; }

    public int getProtectionStatus() { return protectionStatus; }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> map = new HashMap<>();

        // getLevel runs first, so the cached level read by the tier checks below is current.
        map.put("level", getLevel());
        map.put("ref", objectRef);
        map.put("deviceSerialNumber", deviceSerialNumber);

        if (level.getLevel() >= ObjectLevel.LEVEL_1.getLevel()) {
            map.put("key", key);
            map.put("objectFormat", objectFormat);
            map.put("filename", filename);
            map.put("captureDate", captureDate);
            map.put("width", imageWidth);
            map.put("height", imageHeight);
            map.put("thumbnailWidth", thumbnailWidth);
            map.put("thumbnailHeight", thumbnailHeight);
            map.put("orientation", orientation);
            map.put("protectionStatus", protectionStatus);
            map.put("objectSize", originalSize);
            map.put("extraInfo", extraInfo);

            if (level.getLevel() >= ObjectLevel.LEVEL_2.getLevel()) {
                map.put("thumbnailPath", thumbnailPath);

                if (level.getLevel() >= ObjectLevel.LEVEL_3.getLevel()) {
                    map.put("originalPath", originalPath);
                    map.put("crc64Code", crc64Code);
                }
            }
        }

        // Storage id, orientation and source are added outside the tiers, so they can appear even
        // at LEVEL_0; at LEVEL_1 and above orientation just rewrites the same value.
        if (storageId != null) {
            map.put("storageId", storageId);
        }
        if (orientation != null) {
            map.put("orientation", orientation);
        }
        if (source != null) {
            map.put("source", source);
        }

        return map;
    }

    public String getBrief() {
        // Uses the cached level without recomputing it.
        return "{ref:"+objectRef+", level:"+level.name()+"}";
    }
}
