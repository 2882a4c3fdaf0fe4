/*
 * Minimal immutable record of an object's storage ID, reference and numeric format, with no
 * further metadata.
 */
package com.ixvebex.android.godson.core.dtos;

public class PtpObjectSimpleDTO {
    private final long objectRef;
    private final int storageId;
    private final int objectFormat;

    public PtpObjectSimpleDTO(int storageId, long objectRef, int objectFormat) {
        this.objectRef = objectRef;
        this.storageId = storageId;
        this.objectFormat = objectFormat;
    }

    public int getStorageId() {
        return storageId;
    }

    /**
     * Returns the stored objectRef under the handle name; both names refer to the same value.
     */
    public long getObjectHandle() {
        return objectRef;
    }

    public int getObjectFormat() {
        return objectFormat;
    }

    @Override
    public String toString() {
        return "PtpObjectSimpleDTO{" +
                ", storageId=" + storageId +
                ", objectHandle=" + objectRef +
                ", objectFormat=" + objectFormat +
                '}';
    }
}
