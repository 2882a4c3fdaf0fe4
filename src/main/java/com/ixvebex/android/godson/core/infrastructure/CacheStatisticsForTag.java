/*
 * Immutable pair of a CacheTagRecord and a size, whose toString formats the size through
 * LogDisplayUtil for logging.
 */
package com.ixvebex.android.godson.core.infrastructure;

import com.ixvebex.android.godson.core.utils.LogDisplayUtil;

public class CacheStatisticsForTag {

    private final CacheTagRecord tag;

    private final long size;

    public CacheStatisticsForTag(CacheTagRecord tag, long size) {
        this.tag = tag;
        this.size = size;
    }

    public CacheTagRecord getTag() {
        return tag;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        // The size is shown through byteLengthToAutoDisplayString with argument 3 rather than as a
        // raw count.
        return "CacheStatisticsForTag{" +
                "tag=" + tag +
                ", size=" + LogDisplayUtil.byteLengthToAutoDisplayString(size, 3) +
                '}';
    }
}
