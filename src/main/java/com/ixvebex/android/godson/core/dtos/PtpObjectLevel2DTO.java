/*
 * Immutable carrier for an object's level-2 details, its orientation and thumbnail file path, tied
 * to the object's reference; toMappable exposes all three.
 */
package com.ixvebex.android.godson.core.dtos;

import java.util.HashMap;
import java.util.Map;

public class PtpObjectLevel2DTO implements IMappable {
    private final long objectRef;
    private final int orientation;
    private final String thumbnailPath;

    public PtpObjectLevel2DTO(long ref, int orientation, String thumbnailPath) {
        this.objectRef = ref;
        this.orientation = orientation;
        this.thumbnailPath = thumbnailPath;
    }

    public long getObjectRef() {
        return objectRef;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String toString() {
        return "PtpObjectInfoDTO{" +
                "objectRef=" + objectRef +
                ", orientation=" + orientation +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Override
    public Map<String, Object> toMappable() {
        Map<String, Object> map = new HashMap<>();

        map.put("ref", objectRef);
        map.put("orientation", orientation);
        map.put("thumbnailPath", thumbnailPath);

        return map;
    }
}
