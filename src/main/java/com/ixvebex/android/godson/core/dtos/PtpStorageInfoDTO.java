/*
 * Decodes a raw StorageInfo data set from a ByteBuffer into immutable fields in a single
 * constructor pass. It reads from the buffer's current position in its configured byte order, then
 * settles a display name from the volume label, the description or a caller-supplied default.
 */
package com.ixvebex.android.godson.core.dtos;

import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

public class PtpStorageInfoDTO {
    private final int mStorageId;            // opaque storage ID
    private final int mStorageType;          // value from StorageType
    private final int mFilesystemType;       // value from FilesystemType
    private final int mAccessCapability;     // value from AccessCapability
    private final long mMaxCapacity;          // capacity in bytes
    private final long mFreeSpaceInBytes;     // free space in bytes
    private final int mFreeSpaceInImages;    // free space in images
    private final String mStorageDescription;   // same as MtpStorageInfo.getDescription
    private final String mVolumeLabel;          // same as MtpStorageInfo.getVolumeIdentifier
    private final String mStorageName;

    /**
     * Fields are read strictly in order, so each read depends on the earlier ones having consumed
     * the right number of bytes. Storage type and filesystem type are masked to unsigned 16-bit
     * values.
     */
    public PtpStorageInfoDTO(int storageId, String defaultStorageName, ByteBuffer b) {
        mStorageId = storageId;
        mStorageType = ((int) b.getShort()) & 0xffff;
        mFilesystemType = ((int) b.getShort()) & 0xffff;
        mAccessCapability = ((int) b.getShort()) & 0xff;
        mMaxCapacity = b.getLong();
        mFreeSpaceInBytes = b.getLong();
        mFreeSpaceInImages = b.getInt();

        // The name starts as the description and is replaced by the volume label when that is
        // non-empty; if both are null or empty, defaultStorageName is used. With description
        // "Internal" and label "", the name is "Internal".
        String storageName = ByteUtil.readString(b);

        mStorageDescription = storageName;
        mVolumeLabel = ByteUtil.readString(b);

        if (mVolumeLabel != null && !mVolumeLabel.isEmpty()) {
            storageName = mVolumeLabel;
        }

        if (storageName == null || storageName.isEmpty()) {
            storageName = defaultStorageName;
        }

        mStorageName = storageName;
    }

    public int getStorageId() {
        return mStorageId;
    }

    public int getStorageType() {
        return mStorageType;
    }

    public int getFilesystemType() {
        return mFilesystemType;
    }

    public int getAccessCapability() {
        return mAccessCapability;
    }

    public long getMaxCapacity() {
        return mMaxCapacity;
    }

    public long getFreeSpaceInBytes() {
        return mFreeSpaceInBytes;
    }

    public int getFreeSpaceInImages() {
        return mFreeSpaceInImages;
    }

    public String getStorageDescription() {
        return mStorageDescription;
    }

    public String getVolumeLabel() {
        return mVolumeLabel;
    }
}
