/*
 * Stores one row per cached file, holding a cache tag, a record type and a size in bytes.
 * ObjectCacheManager sums these rows for its statistics and deletes them by tag.
 */
package com.ixvebex.android.godson.core.infrastructure;

import org.litepal.crud.LitePalSupport;

public class StorageCacheRecord extends LitePalSupport {

    private int id;
    private final String cacheTag;
    private final ObjectCacheManager.StorageCacheRecordType type;
    private final long size;

    /**
     * LitePal needs this no-argument constructor to build instances when reading rows.
     */
    public StorageCacheRecord() {
        this(null, ObjectCacheManager.StorageCacheRecordType.UNKNOWN, 0);
    }

    public StorageCacheRecord(String cacheTag, ObjectCacheManager.StorageCacheRecordType type, long size) {
        this.cacheTag = cacheTag;
        this.type = type;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getCacheTag() {
        return cacheTag;
    }

    public ObjectCacheManager.StorageCacheRecordType getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
