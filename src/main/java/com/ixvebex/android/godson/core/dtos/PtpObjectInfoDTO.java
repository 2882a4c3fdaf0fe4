/*
 * Holds one object's PTP/MTP metadata, filled in one of three ways: by decoding a raw ObjectInfo
 * data set from a ByteBuffer, by copying an android.mtp.MtpObjectInfo, or by copying cached values
 * from a PtpObjectDTO or explicit arguments. The key is either copied from a PtpObjectDTO or built
 * by PtpUtil.generateKey from size, capture date and filename. The decoding and explicit-argument
 * paths add the object reference to the key, while the MtpObjectInfo path passes null for it. Most
 * fields are fixed once built. Only the capture date, orientation, thumbnail path and cache flag
 * change later through setters, and changing the capture date does not rebuild the key.
 */
package com.ixvebex.android.godson.core.dtos;

import android.mtp.MtpObjectInfo;

import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.PtpUtil;

import java.nio.ByteBuffer;

public class PtpObjectInfoDTO {
    /**
     * Final handle of the object on the device; whether it takes part in the key depends on which
     * constructor ran.
     */
    private final long objectRef;           // object handle

    /**
     * Identity string that is either generated through PtpUtil or copied from a PtpObjectDTO; it
     * stays null when the raw constructor got no data.
     */
    private final String key;

    private int storageId;                  // storage ID
    private int objectFormat;               // value from ObjectFormat
    private int protectionStatus;
    private long objectCompressedSize;      // size in bytes
    private int thumbFormat;                // value from ObjectFormat
    private int thumbCompressedSize;        // size in bytes
    private int thumbPixWidth;              // width in pixels
    private int thumbPixHeight;             // height in pixels
    private int imagePixWidth;              // width in pixels
    private int imagePixHeight;             // height in pixels
    private int imageBitDepth;              // bit depth
    private int parentObject;               // parent directory ID
    private int associationType;            // value from AssociationType
    private int associationDesc;            // value from AssociationDescription
    private int sequenceNumber;             // sequence number for sequential images
    private String filename;                // file name
    /**
     * Either the raw string from the data set or the decimal text of the long returned by
     * MtpObjectInfo, e.g. a value of 1000 becomes "1000".
     */
    private String captureDate;
    private String modificationDate;
    private String keywordsString;          // keywords as string
    private int keywords;                   // single keywords byte
    /**
     * Never decoded: the raw and MtpObjectInfo paths set 0, the cache constructors leave the
     * default 0, and only setOrientation changes it.
     */
    private int orientation;
    /**
     * Null unless it is given by the cache-based constructors or by setThumbnailPath.
     */
    private String thumbnailPath;

    /**
     * False only when the raw constructor received a null buffer or a non-positive size; the other
     * constructors set true or pass true to the private one.
     */
    private boolean isValid = false;
    /**
     * No constructor sets this; callers mark it through setFromCache.
     */
    private boolean fromCache = false;

    /**
     * Decodes only when a buffer is given and size is positive. Otherwise every decoded field
     * keeps its Java default (0 or null), key stays null and isValid is false. The key is built
     * after decode so that it sees the decoded size, date and filename.
     */
    public PtpObjectInfoDTO(long handle, ByteBuffer dataSet, int size) {
        this.objectRef = handle;

        if (dataSet != null && size > 0) {
            this.decode(dataSet, size);
            this.key = generateKey(true);
            this.isValid = true;
        } else {
            this.key = null;
            this.isValid = false;
        }
    }

    /**
     * Copies each value from the Android MtpObjectInfo. Both dates become the decimal text of the
     * returned long, keywords and orientation are forced to 0, and thumbnailPath stays null.
     */
    public PtpObjectInfoDTO(MtpObjectInfo mtpObjectInfo, long objectRef) {
        this.objectRef = objectRef;

        this.storageId = mtpObjectInfo.getStorageId();
        this.objectFormat = mtpObjectInfo.getFormat();
        this.protectionStatus = mtpObjectInfo.getProtectionStatus();
        this.objectCompressedSize = mtpObjectInfo.getCompressedSizeLong();
        this.thumbFormat = mtpObjectInfo.getThumbFormat();
        this.thumbCompressedSize = mtpObjectInfo.getThumbCompressedSize();
        this.thumbPixWidth = mtpObjectInfo.getThumbPixWidth();
        this.thumbPixHeight = mtpObjectInfo.getThumbPixHeight();
        this.imagePixWidth = mtpObjectInfo.getImagePixWidth();
        this.imagePixHeight = mtpObjectInfo.getImagePixHeight();
        this.imageBitDepth = mtpObjectInfo.getImagePixDepth();
        this.parentObject = mtpObjectInfo.getParent();
        this.associationType = mtpObjectInfo.getAssociationType();
        this.associationDesc = mtpObjectInfo.getAssociationDesc();
        this.sequenceNumber = mtpObjectInfo.getSequenceNumber();
        this.filename = mtpObjectInfo.getName();
        this.captureDate = String.valueOf(mtpObjectInfo.getDateCreated());
        this.modificationDate = String.valueOf(mtpObjectInfo.getDateModified());
        this.keywordsString = mtpObjectInfo.getKeywords();
        this.protectionStatus = mtpObjectInfo.getProtectionStatus();
        this.keywords = 0;
        this.orientation = 0;

        // Passing false leaves the reference out, so this key depends only on size, capture date
        // and filename.
        this.key = generateKey(false);
        this.isValid = true;
    }

    /**
     * Shared by the two public cache-style constructors. Fields not passed here, such as
     * storageId, thumbFormat, parentObject and modificationDate, keep 0 or null.
     */
    private PtpObjectInfoDTO(String key, String captureDate, long objectRef, int objectFormat, String thumbnailPath, long objectSize, String filename, boolean isValid, int imageWidth, int imageHeight, int thumbnailWidth, int thumbnailHeight, int protectionStatus) {
        this.key = key;
        this.captureDate = captureDate;
        this.objectRef = objectRef;
        this.objectFormat = objectFormat;
        this.thumbnailPath = thumbnailPath;
        this.objectCompressedSize = objectSize;
        this.filename = filename;
        this.isValid = isValid;
        this.imagePixWidth = imageWidth;
        this.imagePixHeight = imageHeight;
        this.thumbPixWidth = thumbnailWidth;
        this.thumbPixHeight = thumbnailHeight;
        this.protectionStatus = protectionStatus;
    }

    /**
     * Rebuilds from a PtpObjectDTO, reusing its key instead of generating one, and always marks
     * the result valid.
     */
    public PtpObjectInfoDTO(PtpObjectDTO objectDTO) {
        this(objectDTO.getKey(), objectDTO.getCaptureDate(), objectDTO.getObjectRef(), objectDTO.getObjectFormat(), objectDTO.getThumbnailPath(), objectDTO.getOriginalSize(), objectDTO.getFilename(), true, objectDTO.getImageWidth(), objectDTO.getImageHeight(), objectDTO.getThumbnailWidth(), objectDTO.getThumbnailHeight(), objectDTO.getProtectionStatus());
    }

    /**
     * The key is generated with objectRef boxed as a non-null Long, so unlike the MtpObjectInfo
     * path the reference is part of it.
     */
    public PtpObjectInfoDTO(String captureDate, long objectRef, int objectFormat, String thumbnailPath, long objectSize, String filename, int imageWidth, int imageHeight, int thumbnailWidth, int thumbnailHeight, int protectionStatus) {
        this(generateKey(objectRef, objectSize, captureDate, filename), captureDate, objectRef, objectFormat, thumbnailPath, objectSize, filename, true, imageWidth, imageHeight, thumbnailWidth, thumbnailHeight, protectionStatus);
    }

    /**
     * Reads the ObjectInfo fields in a fixed order from the buffer's current position, so the
     * buffer's byte order must already match the data; each read advances the position, and
     * reordering any line shifts every later field. The object format is masked to an unsigned
     * 16-bit value (short 0x8001 is -32767 signed, 32769 masked), while protection status, thumb
     * format and association type keep the sign-extended short. The compressed size goes through
     * ByteUtil.uint32ToLong rather than staying a signed int, and keywords keeps the sign-extended
     * byte.
     */
    private void decode(ByteBuffer b, int size) {
        this.storageId = b.getInt();
        this.objectFormat = b.getShort() & 0xffff;
        this.protectionStatus = b.getShort();
        this.objectCompressedSize = ByteUtil.uint32ToLong(b.getInt());
        this.thumbFormat = b.getShort();
        this.thumbCompressedSize = b.getInt();
        this.thumbPixWidth = b.getInt();
        this.thumbPixHeight = b.getInt();
        this.imagePixWidth = b.getInt();
        this.imagePixHeight = b.getInt();
        this.imageBitDepth = b.getInt();
        this.parentObject = b.getInt();
        this.associationType = b.getShort();
        this.associationDesc = b.getInt();
        this.sequenceNumber = b.getInt();
        this.filename = ByteUtil.readString(b);
        this.captureDate = ByteUtil.readString(b);
        this.modificationDate = ByteUtil.readString(b);
        this.keywords = b.get();
        this.orientation = 0;
    }

    /**
     * Chooses between a key that includes the reference and one that leaves it out, by passing
     * objectRef or null to PtpUtil.
     */
    private String generateKey(boolean useReferenceInKey) {
        return PtpUtil.generateKey(useReferenceInKey ? objectRef : null, objectCompressedSize, captureDate, filename);
    }

    /**
     * Static so that it can be evaluated inside the this(...) call of the explicit-argument
     * constructor, where instance methods cannot yet be called.
     */
    private static String generateKey(Long objectRef, long objectCompressedSize, String captureDate, String filename) {
        return PtpUtil.generateKey(objectRef, objectCompressedSize, captureDate, filename);
    }

    public String getKey() {
        return key;
    }

    public int getStorageId() {
        return storageId;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public int getObjectFormat() {
        return objectFormat;
    }

    public int getProtectionStatus() {
        return protectionStatus;
    }

    public long getObjectCompressedSize() {
        return objectCompressedSize;
    }

    public int getThumbFormat() {
        return thumbFormat;
    }

    public int getThumbCompressedSize() {
        return thumbCompressedSize;
    }

    public int getThumbPixWidth() {
        return thumbPixWidth;
    }

    public int getThumbPixHeight() {
        return thumbPixHeight;
    }

    public int getImagePixWidth() {
        return imagePixWidth;
    }

    public int getImagePixHeight() {
        return imagePixHeight;
    }

    public int getImageBitDepth() {
        return imageBitDepth;
    }

    public int getParentObject() {
        return parentObject;
    }

    public int getAssociationType() {
        return associationType;
    }

    public int getAssociationDesc() {
        return associationDesc;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public String getFilename() {
        return filename;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    /**
     * Changes only the stored date; the key was computed earlier and is not regenerated.
     */
    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public int getKeywords() {
        return keywords;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getKeywordsString() {
        return keywordsString;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public String toString() {
        // Prints every field, including cache-only ones; null strings show as null inside the
        // quotes.
        return "PtpObjectInfoDTO{" +
                "key='" + key + '\'' +
                ", objectRef=" + objectRef +
                ", storageId=" + storageId +
                ", objectFormat=" + objectFormat +
                ", filename='" + filename + '\'' +
                ", captureDate='" + captureDate + '\'' +
                ", isValid=" + isValid +
                ", protectionStatus=" + protectionStatus +
                ", objectCompressedSize=" + objectCompressedSize +
                ", thumbFormat=" + thumbFormat +
                ", thumbCompressedSize=" + thumbCompressedSize +
                ", thumbPixWidth=" + thumbPixWidth +
                ", thumbPixHeight=" + thumbPixHeight +
                ", imagePixWidth=" + imagePixWidth +
                ", imagePixHeight=" + imagePixHeight +
                ", imageBitDepth=" + imageBitDepth +
                ", parentObject=" + parentObject +
                ", associationType=" + associationType +
                ", associationDesc=" + associationDesc +
                ", sequenceNumber=" + sequenceNumber +
                ", modificationDate='" + modificationDate + '\'' +
                ", keywords=" + keywords +
                ", keywordsString='" + keywordsString + '\'' +
                ", orientation=" + orientation +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }
}
