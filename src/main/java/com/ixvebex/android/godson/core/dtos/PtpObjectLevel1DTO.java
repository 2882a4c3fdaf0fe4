/*
 * Immutable, flattened view of an object's level-1 metadata: identity, storage, format, object
 * type, name, size, dimensions and protection. It can be built from a PtpObjectDTO, a
 * PtpObjectInfoDTO, an Android MtpObjectInfo, explicit values, or a bare reference. The object
 * type is looked up from the format through PtpUtil, except when it is copied from a PtpObjectDTO
 * or fixed to JPEG for a bare reference. toMappable turns the entry into a string-keyed map and
 * exposes everything besides the reference only when the entry is valid.
 */
package com.ixvebex.android.godson.core.dtos;

import android.mtp.MtpObjectInfo;

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode;
import com.ixvebex.android.godson.core.utils.PtpUtil;

import java.util.HashMap;
import java.util.Map;

public class PtpObjectLevel1DTO implements IMappable {
    private final String key;
    private final int storageId;
    private final long objectRef;
    private final String captureDate;
    private final int objectFormat;
    private final int objectType;
    private final String filename;
    private final long objectSize;
    private final boolean isValid;
    private final int imageWidth;
    private final int imageHeight;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final int protectionStatus;

    /**
     * Copies from a PtpObjectDTO, taking its ready-made key and object type; the entry counts as
     * valid only when the DTO's level is LEVEL_1 or higher.
     */
    public PtpObjectLevel1DTO(PtpObjectDTO objectDTO) {
        this.key = objectDTO.getKey();
        this.storageId = objectDTO.getStorageId();
        this.objectRef = objectDTO.getObjectRef();
        this.captureDate = objectDTO.getCaptureDate();
        this.objectFormat = objectDTO.getObjectFormat();
        this.objectType = objectDTO.getObjectType();
        this.filename = objectDTO.getFilename();
        this.objectSize = objectDTO.getOriginalSize();
        this.isValid = objectDTO.getLevel().isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1);
        this.imageWidth = objectDTO.getImageWidth();
        this.imageHeight = objectDTO.getImageHeight();
        this.thumbnailWidth = objectDTO.getThumbnailWidth();
        this.thumbnailHeight = objectDTO.getThumbnailHeight();
        this.protectionStatus = objectDTO.getProtectionStatus();
    }

    /**
     * Copies from a decoded PtpObjectInfoDTO, keeping its key and validity, and derives the object
     * type from the numeric format because PtpObjectInfoDTO holds no type.
     */
    public PtpObjectLevel1DTO(PtpObjectInfoDTO ptpObjectInfoDTO) {
        this.key = ptpObjectInfoDTO.getKey();
        this.storageId = ptpObjectInfoDTO.getStorageId();
        this.objectRef = ptpObjectInfoDTO.getObjectRef();
        this.captureDate = ptpObjectInfoDTO.getCaptureDate();
        this.objectFormat = ptpObjectInfoDTO.getObjectFormat();

        this.objectType = PtpUtil.getObjectTypeFromObjectFormat(ptpObjectInfoDTO.getObjectFormat()).getType();

        this.filename = ptpObjectInfoDTO.getFilename();
        this.objectSize = ptpObjectInfoDTO.getObjectCompressedSize();
        this.isValid = ptpObjectInfoDTO.isValid();
        this.imageWidth = ptpObjectInfoDTO.getImagePixWidth();
        this.imageHeight = ptpObjectInfoDTO.getImagePixHeight();
        this.thumbnailWidth = ptpObjectInfoDTO.getThumbPixWidth();
        this.thumbnailHeight = ptpObjectInfoDTO.getThumbPixHeight();
        this.protectionStatus = ptpObjectInfoDTO.getProtectionStatus();
    }

    /**
     * Builds from an Android MtpObjectInfo and is always valid. The capture date is the decimal
     * text of its long value, and the key is generated from size, date and filename without the
     * reference, matching PtpObjectInfoDTO's MtpObjectInfo path.
     */
    public PtpObjectLevel1DTO(MtpObjectInfo mtpObjectInfo, long objectRef) {
        this.objectRef = objectRef;

        this.storageId = mtpObjectInfo.getStorageId();
        this.objectFormat = mtpObjectInfo.getFormat();
        this.objectType = PtpUtil.getObjectTypeFromObjectFormat(mtpObjectInfo.getFormat()).getType();

        this.objectSize = mtpObjectInfo.getCompressedSizeLong();
        this.filename = mtpObjectInfo.getName();
        this.captureDate = String.valueOf(mtpObjectInfo.getDateCreated());

        this.key = generateKey(objectSize, captureDate, filename);

        this.isValid = true;

        this.imageWidth = mtpObjectInfo.getImagePixWidth();
        this.imageHeight = mtpObjectInfo.getImagePixHeight();
        this.thumbnailWidth = mtpObjectInfo.getThumbPixWidth();
        this.thumbnailHeight = mtpObjectInfo.getThumbPixHeight();
        this.protectionStatus = mtpObjectInfo.getProtectionStatus();
    }

    /**
     * Explicit-value form with no dimension data, so all four width and height fields are 0. The
     * key can be generated first because it needs only the arguments.
     */
    public PtpObjectLevel1DTO(int storageId, long objectRef, String captureDate, int objectFormat, String filename, long objectSize, boolean isValid) {
        this.key = generateKey(objectSize, captureDate, filename);

        this.storageId = storageId;
        this.objectRef = objectRef;
        this.captureDate = captureDate;
        this.objectFormat = objectFormat;
        this.objectType = PtpUtil.getObjectTypeFromObjectFormat(objectFormat).getType();
        this.filename = filename;
        this.objectSize = objectSize;
        this.isValid = isValid;
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.thumbnailWidth = 0;
        this.thumbnailHeight = 0;
        this.protectionStatus = getProtectionStatus();
    }

    /**
     * Minimal entry for a bare reference: key is null, strings are empty rather than null, numbers
     * are 0, and the object type is JPEG's type.
     */
    public PtpObjectLevel1DTO(long ref, boolean isValid) {
        this.objectRef = ref;
        this.key = null;
        this.isValid = isValid;
        this.storageId = 0;
        this.captureDate = "";
        this.objectFormat = 0;
        this.objectType = FlashFileTypeMode.JPEG.getType();
        this.filename = "";
        this.objectSize = 0;
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.thumbnailWidth = 0;
        this.thumbnailHeight = 0;
        this.protectionStatus = 0;
    }

    /**
     * Always passes null as the reference, so keys made here never include objectRef.
     */
    private static String generateKey(long objectSize, String captureDate, String filename) {
        return PtpUtil.generateKey(null, objectSize, captureDate, filename);
    }

    public int getStorageId() {
        return storageId;
    }

    public String getKey() {
        return key;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public int getObjectFormat() {
        return objectFormat;
    }

    public String getFilename() {
        return filename;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public boolean isValid() {
        return isValid;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getProtectionStatus() {
        return protectionStatus;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> map = new HashMap<>();

        map.put("ref", objectRef);

        if (isValid()) {
            map.put("key", key);
            map.put("storageId", storageId);
            map.put("captureDate", captureDate);
            map.put("objectFormat", objectFormat);
            map.put("objectType", objectType);
            map.put("filename", filename);
            map.put("objectSize", objectSize);

            map.put("imageWidth", imageWidth);
            map.put("imageHeight", imageHeight);
            map.put("thumbnailHeight", thumbnailHeight);
            map.put("thumbnailWidth", thumbnailWidth);
            map.put("protectionStatus", protectionStatus);
        }

        return map;
    }
}
