/*
 * Immutable storage summary (ID, label, capacity, free space, description, display name) built
 * from explicit values, a decoded PtpStorageInfoDTO or an Android MtpStorageInfo. toMappable
 * exports it as a string-keyed map. Both converting constructors pick the display name in the same
 * order: volume label, then description, then the caller's default.
 */
package com.ixvebex.android.godson.core.dtos;

import android.mtp.MtpStorageInfo;

import java.util.HashMap;
import java.util.Map;

public class SimpleStorageInfoDTO implements IMappable {
    private final int mStorageId;
    private final String mVolumeLabel;
    private final long mMaxCapacity;
    private final long mFreeSpaceInBytes;
    private final String mStorageDescription;
    private final String mStorageName;

    /**
     * Takes the display name as given, with no fallback applied.
     */
    public SimpleStorageInfoDTO(int storageId, String volumeLabel, long maxCapacity, long freeSpace, String storageDescription, String storageName) {
        this.mStorageId = storageId;
        this.mVolumeLabel = volumeLabel;
        this.mMaxCapacity = maxCapacity;
        this.mFreeSpaceInBytes = freeSpace;
        this.mStorageDescription = storageDescription;
        this.mStorageName = storageName;
    }

    /**
     * Recomputes the name from the source's label and description rather than reading any name the
     * source resolved itself. For example, label null, description "" and default "Camera" give
     * "Camera".
     */
    public SimpleStorageInfoDTO(PtpStorageInfoDTO storageInfoDTO, String defaultStorageName) {
        this.mStorageId = storageInfoDTO.getStorageId();
        this.mVolumeLabel = storageInfoDTO.getVolumeLabel();
        this.mMaxCapacity = storageInfoDTO.getMaxCapacity();
        this.mFreeSpaceInBytes = storageInfoDTO.getFreeSpaceInBytes();
        this.mStorageDescription = storageInfoDTO.getStorageDescription();

        String storageName = mVolumeLabel;

        if (mVolumeLabel == null || mVolumeLabel.isEmpty()) {
            storageName = mStorageDescription;
        }

        if (storageName == null || storageName.isEmpty()) {
            storageName = defaultStorageName;
        }

        mStorageName = storageName;
    }

    /**
     * Applies the same naming rule to MtpStorageInfo's volume identifier and description; capacity
     * and free space come straight from its getters.
     */
    public SimpleStorageInfoDTO(MtpStorageInfo mtpStorageInfo, String defaultStorageName) {
        mStorageId = mtpStorageInfo.getStorageId();
        mVolumeLabel = mtpStorageInfo.getVolumeIdentifier();
        mMaxCapacity = mtpStorageInfo.getMaxCapacity();
        mFreeSpaceInBytes = mtpStorageInfo.getFreeSpace();
        mStorageDescription = mtpStorageInfo.getDescription();

        String storageName = mVolumeLabel;

        if (mVolumeLabel == null || mVolumeLabel.isEmpty()) {
            storageName = mStorageDescription;
        }

        if (storageName == null || storageName.isEmpty()) {
            storageName = defaultStorageName;
        }

        mStorageName = storageName;
    }

    public String getMStorageName() {
        return mStorageName;
    }

    public int getMStorageId() {
        return mStorageId;
    }

    public long getMMaxCapacity() {
        return mMaxCapacity;
    }

    public long getMFreeSpaceInBytes() {
        return mFreeSpaceInBytes;
    }

    public String getMStorageDescription() {
        return mStorageDescription;
    }

    public String getMVolumeLabel() {
        return mVolumeLabel;
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> map = new HashMap<>();

        map.put("id", mStorageId);
        map.put("name", mStorageName);
        map.put("label", mVolumeLabel);
        map.put("maxCapacity", mMaxCapacity);
        map.put("freeSpace", mFreeSpaceInBytes);
        map.put("description", mStorageDescription);

        return map;
    }
}
