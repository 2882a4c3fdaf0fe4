/*
 * Keeps a local database cache of camera objects (PtpObjectDTO rows keyed by device serial number
 * and objectRef), tag records for cache groups, and StorageCacheRecord rows that track bytes
 * stored per tag, all through static LitePal calls. Callers read objects through getCachedObject,
 * which tidies stale file fields, and write them through cacheObject, which applies a replace
 * strategy before doCacheObject swaps the row. Both paths return early when
 * CorePreferences.cacheLevel is DISABLED. Find-or-create of tag records and each row swap share
 * cacheWriteLock. Statistics methods sum StorageCacheRecord sizes overall or per tag.
 */
package com.ixvebex.android.godson.core.infrastructure;

import android.content.ContentValues;

import com.ixvebex.android.godson.core.dtos.PtpObjectDTO;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.FilePathUtil;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class ObjectCacheManager {

    private static final String TAG = "ObjectCacheManager";

    private static final String SERIAL_NUMBER_ALL_DEVICE = "SERIAL_NUMBER_ALL_DEVICE";

    /**
     * Per-tag statistics keyed by the tag string; a tag added twice keeps only the later entry.
     */
    public static class CacheStatisticsDetail {
        private final Map<String, CacheStatisticsForTag> taggedStatistics = new HashMap<>();

        public Map<String, CacheStatisticsForTag> getTaggedStatistics() {
            return taggedStatistics;
        }

        public void addTaggedStatistics(String tag, CacheStatisticsForTag statistics) {
            this.taggedStatistics.put(tag, statistics);
        }
    }

    public static class CacheStatistics {

        private final long totalSize;

        private final long totalCount;

        public CacheStatistics(long totalSize, long totalCount) {
            this.totalSize = totalSize;
            this.totalCount = totalCount;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Decides whether cacheObject overwrites a row that already exists for the same device and
     * objectRef.
     */
    public enum CacheReplaceStrategy {
        REPLACE_IF_EXIST,
        REPLACE_IF_LEVEL_HIGHER_OR_EQUAL,
        DO_NOT_REPLACE
    }

    public enum CacheLevel {
        CACHE_AS_MUCH_AS_POSSIBLE,
        DISABLED
    }

    /**
     * Records where a returned object came from; getCachedObject marks restored objects as CACHE.
     */
    public enum ObjectDataSource {
        MEMORY,
        CACHE,
        CAMERA
    }

    public enum StorageCacheRecordType {
        ORIGINAL_FILE,
        THUMBNAIL_FILE,
        COMPRESSED_FILE,
        UNKNOWN
    }

    /**
     * Deletes every object and storage record row, deletes the media cache directory, recreates
     * the directory tree, then clears the FTP cache. Any exception returns false, and the steps
     * that already ran stay done.
     */
    public static boolean clearAllCache() {
        try {
            int totalCount = LitePal.deleteAll(PtpObjectDTO.class);
            CoreLog.i(TAG, "Clear cache delete " + totalCount + " rows of PtpObjectDTO in DB");
            LitePal.deleteAll(StorageCacheRecord.class);

            FileUtils.delete(new File(FilePathUtil.FLASH_MEDIA_CACHE_DIR));
            FilePathUtil.initializeFileDirectories();
            FilePathUtil.clearFtpCache();
            return true;
        } catch (Exception ex) {
            CoreLog.e(TAG, "Failed to clear all cache.", ex);
            return false;
        }
    }

    /**
     * The tag record itself is removed only when deleteCacheTagRecord is true. The tag's
     * directories are deleted and then prepared again, so the tag can be written to straight
     * after.
     */
    public static void clearCacheByTag(String cacheTag, boolean deleteCacheTagRecord) {
        int onlyCacheDeleted = LitePal.deleteAll(PtpObjectDTO.class);
        CoreLog.i(TAG, "Delete " + onlyCacheDeleted + " objectDto when clear cache by tag:" + cacheTag);
        int tagDeleted = deleteCacheTagRecord ? LitePal.deleteAll(CacheTagRecord.class, "tag=?", cacheTag) : 0;
        int recordDeleted = LitePal.deleteAll(StorageCacheRecord.class, "cacheTag=?", cacheTag);
        CoreLog.i(TAG, "Delete cache by tag:" + cacheTag + " tag deleted:" + tagDeleted + " record deleted:" + recordDeleted);

        final long startDir = System.currentTimeMillis();
        FilePathUtil.deleteAllDirectoryForCacheTag(cacheTag);
        CoreLog.e(TAG, "Delete tag:" + cacheTag + " dir spent:" + (System.currentTimeMillis() - startDir));
        FilePathUtil.prepareDirectoriesForCacheTag(cacheTag);
    }

    /**
     * Guards tag find-or-create and the delete-then-insert in doCacheObject, so two threads cannot
     * create duplicate rows for one key.
     */
    private static final Object cacheWriteLock = new Object();

    /**
     * Find-or-create under the lock. It returns null when a new record fails to save. For an
     * existing record, the returned instance is the one read before the update, so its in-memory
     * fields hold the earlier displayString and description.
     */
    public static CacheTagRecord getCacheTagRecord(String cacheTag, final String displayString, String description) {
        synchronized (cacheWriteLock) {
            CacheTagRecord tagRecord = LitePal.where("tag=?", cacheTag).findLast(CacheTagRecord.class);
            if (tagRecord == null) {
                CacheTagRecord tag = new CacheTagRecord(cacheTag, displayString, description);
                return tag.save() ? tag : null;
            } else {
                final ContentValues values = new ContentValues();
                values.put("displayString", displayString);
                values.put("description", description);

                int updated = LitePal.update(CacheTagRecord.class, values, tagRecord.getId());
                CoreLog.i(TAG, "tagged cache updated : " + updated);
                return tagRecord;
            }
        }
    }

    /**
     * Returns the new row id, or null if the save failed.
     */
    public static Integer recordStorageCache(String cacheTag, StorageCacheRecordType type, long size) {
        final StorageCacheRecord record = new StorageCacheRecord(cacheTag, type, size);
        boolean saved = record.save();
        return saved ? record.getId() : null;
    }

    /**
     * Two timings are logged in seconds: consumed1 covers the sum, and consumed2 is measured from
     * the end of the sum, so it covers only the count.
     */
    public static CacheStatistics getStatistics() {
        long start = System.currentTimeMillis();

        long size = LitePal.sum(StorageCacheRecord.class, "size", Long.class).longValue();

        String sumDone = "sum";
        long consumed1 = System.currentTimeMillis() - start;

        long count = LitePal.count(StorageCacheRecord.class);

        String countDone = "count";
        long consumed2 = System.currentTimeMillis() - (consumed1 + start);

        CoreLog.d(TAG, "Storage Statistics: sum:" + size + " count:" + count
                + " Time consumed " + sumDone + ":" + consumed1 / 1000.0 + "s, " + " " + countDone + ":" + consumed2 / 1000.0 + "s");
        return new CacheStatistics(size, count);
    }

    public static List<CacheTagRecord> getAllCacheTagRecords() {
        List<CacheTagRecord> all = LitePal.findAll(CacheTagRecord.class);
        CoreLog.d(TAG, all.size() + " cacheTagRecord(s) found.");
        return all;
    }

    /**
     * Tags whose total is null or 0 are left out. For example, a tag with no storage records never
     * appears in the result.
     */
    public static CacheStatisticsDetail getStatisticsDetail() {
        CacheStatisticsDetail detail = new CacheStatisticsDetail();
        long start = System.currentTimeMillis();
        List<CacheTagRecord> allCacheTagRecords = getAllCacheTagRecords();
        long foundTag = System.currentTimeMillis();
        for (CacheTagRecord tagRecord : allCacheTagRecords) {
            Long totalCachedSizeForTag = getTotalCachedSizeForTag(tagRecord);
            totalCachedSizeForTag = totalCachedSizeForTag == null ? 0 : totalCachedSizeForTag;
            if (totalCachedSizeForTag != 0) {
                CacheStatisticsForTag taggedStatics = new CacheStatisticsForTag(tagRecord, totalCachedSizeForTag);
                detail.addTaggedStatistics(tagRecord.getTag(), taggedStatics);
            }
        }
        long foundAll = System.currentTimeMillis();

        long consumed1 = foundTag - start;
        String done1 = "findAllTag";

        long consumed2 = foundAll - foundTag;
        String done2 = "findAllDetail";

        CoreLog.d(TAG, "Storage Statistics detail: " + "Time consumed " + done1 + ":" + consumed1 / 1000.0 + "s, " + " " + done2 + ":" + consumed2 / 1000.0 + "s");
        return detail;
    }

    public static Long getTotalCachedSizeForTag(CacheTagRecord tagRecord) {
        if (tagRecord == null) {
            return 0L;
        } else {
            // Counting first avoids summing over an empty match and yields 0 directly.
            int count = LitePal.where("cacheTag=?", tagRecord.getTag())
                    .count(StorageCacheRecord.class);
            if (count <= 0) {
                return 0L;
            } else {
                Long totalSize = LitePal.where("cacheTag=?", tagRecord.getTag())
                        .sum(StorageCacheRecord.class, "size", Long.class);
                return totalSize == null ? 0L : totalSize;
            }
        }
    }

    /**
     * LitePal takes its conditions as strings, so the format id is converted with String.valueOf
     * here and in the queries below.
     */
    public static Long getSmallestHandleInCache(String dsn, int imageFormatId) {
        return LitePal.where("deviceSerialNumber=? and objectFormat=?", dsn, String.valueOf(imageFormatId))
                .min(PtpObjectDTO.class, "objectRef", Long.class);
    }

    public static long countCachedObject(String dsn, int imageFormatId) {
        return LitePal.where("deviceSerialNumber=? and objectFormat=?", dsn, String.valueOf(imageFormatId))
                .count(PtpObjectDTO.class);
    }

    /**
     * A null formatId matches every format for the device.
     */
    public static List<PtpObjectDTO> getAllCachedObjects(String dsn, Integer formatId, boolean detectInvalidCache) {
        List<PtpObjectDTO> all;
        if (formatId != null) {
            all = LitePal.where("deviceSerialNumber=? and objectFormat=?", dsn, String.valueOf(formatId))
                    .find(PtpObjectDTO.class);
        } else {
            all = LitePal.where("deviceSerialNumber=?", dsn)
                    .find(PtpObjectDTO.class);
        }
        if (!detectInvalidCache) {
            CoreLog.i(TAG, "getAllCachedObjects(" + dsn + ", " + formatId + ", false)" + " total:" + all.size());
            return all;
        }

        // With detectInvalidCache set, each row whose original file is missing is deleted from the
        // database as a side effect. A row with a null original path passes a null File and counts
        // as missing.
        List<PtpObjectDTO> hasFileList = new ArrayList<>();
        int hasFileCount = 0;
        int removeFileCount = 0;
        for (PtpObjectDTO objectDTO : all) {
            File file = objectDTO.getOriginalPath() == null ? null : new File(objectDTO.getOriginalPath());
            if (FileUtils.isFileExists(file)) {
                hasFileList.add(objectDTO);
                hasFileCount += 1;
            } else {
                objectDTO.delete();
                removeFileCount += 1;
            }
        }
        CoreLog.i(TAG, "getAllCachedObjects(" + dsn + ", " + formatId + ", true)" + " cache:" + hasFileCount + " delete:" + removeFileCount);
        return hasFileList;
    }

    /**
     * Query object from DB cache and tidy the cached object.
     */
    public static PtpObjectDTO getCachedObject(String dsn, boolean enableCache, long objectRef) {
        // Null is returned, with no lookup, when the caller disables caching, when the cache level
        // is DISABLED, or when dsn is null.
        if (!enableCache) {
            return null;
        }

        if (CorePreferences.cacheLevel == CacheLevel.DISABLED) {
            return null;
        }

        if (dsn == null) {
            CoreLog.w(TAG, "could not restore cached object with null deviceSerialNumber.");
            return null;
        }

        // findLast returns the last matching row if several share this key.
        PtpObjectDTO dto = LitePal.where("deviceSerialNumber = ? and objectRef = ?", dsn, String.valueOf(objectRef))
                .findLast(PtpObjectDTO.class);

        dto = tidy(dto);

        if (dto != null) {
            CoreLog.v(TAG, "[ SUCCESS ] Restore: " + LogDisplayUtil.getSimpleObjectInfo(dto) + " success");
            dto.updateSource(ObjectDataSource.CACHE);
        }

        return dto;
    }

    /**
     * Returns the same instance and saves it only when a field was reset. For example, a LEVEL_2
     * row whose originalPath is set gets its level-3 fields cleared, and keeps its thumbnail
     * fields only if the thumbnail file exists.
     */
    private static PtpObjectDTO tidy(PtpObjectDTO dto) {
        if (dto == null) {
            return null;
        }

        // reset cached fields whose files no longer exist, and save the object again if anything changed.
        boolean modified = false;
        // 如果已缓存级别大于2 就获取原始路径 否则判断原始数据和CRC64是否为空
        if (dto.getLevel().getLevel() > PtpObjectDTO.ObjectLevel.LEVEL_2.getLevel()) {
            if (!FileUtils.isFileExists(dto.getOriginalPath())) {
                // level 3 original file not found, reset level 3 fields
                dto.resetLevel3Fields();
                modified = true;
            }
        } else {
            if (dto.getOriginalPath() != null || dto.getCrc64Code() != 0) {
                // level 2 or lower should not hold level 3 fields, reset them
                dto.resetLevel3Fields();
                modified = true;
            }
        }

        if (dto.getLevel().getLevel() > PtpObjectDTO.ObjectLevel.LEVEL_1.getLevel()) {
            if (!FileUtils.isFileExists(dto.getThumbnailPath())) {
                dto.resetLevel2Fields();
                modified = true;
            }
        } else {
            // At level 1 or below, the level-2 fields are always reset and the row re-saved, even
            // if those fields were already empty.
            dto.resetLevel2Fields();
            modified = true;
        }

        if (modified) {
            dto.save();
        }
        return dto;
    }

    /**
     * Save object to DB cache according to the replace strategy.
     */
    public static void cacheObject(PtpObjectDTO objectDTO, CacheReplaceStrategy overwriteStrategy) {
        if (CorePreferences.cacheLevel == CacheLevel.DISABLED) {
            CoreLog.v(TAG, "Core cache is disabled.");
            return;
        }

        // Rows lacking a serial number or key are refused, since lookups depend on the serial
        // number.
        if (objectDTO.getDeviceSerialNumber() == null || objectDTO.getKey() == null) {
            CoreLog.w(TAG, "Invalid dto to be cached:" + LogDisplayUtil.getSimpleObjectInfo(objectDTO) + " DSN:" + objectDTO.getDeviceSerialNumber());
            return;
        }
        if (overwriteStrategy == CacheReplaceStrategy.REPLACE_IF_EXIST) {
            doCacheObject(objectDTO);
            return;
        }
        // This lookup runs outside cacheWriteLock, so the strategy decision and the later row swap
        // are separate steps.
        PtpObjectDTO cachedObject = LitePal.where("deviceSerialNumber = ? and objectRef = ?", objectDTO.getDeviceSerialNumber(), String.valueOf(objectDTO.getObjectRef()))
                .findLast(PtpObjectDTO.class);
        if (cachedObject == null) {
            doCacheObject(objectDTO);
        } else {
            if (overwriteStrategy == CacheReplaceStrategy.DO_NOT_REPLACE) {
                CoreLog.v(TAG, "[ SUCCESS ] " + LogDisplayUtil.getSimpleObjectInfo(objectDTO) + " exist, "
                        + "won't replace according to the replace strategy : " + overwriteStrategy + ".");
            } else if (overwriteStrategy == CacheReplaceStrategy.REPLACE_IF_LEVEL_HIGHER_OR_EQUAL) {
                // Equal levels replace the row. For example, an incoming level 3 over a cached
                // level 3 is saved, but an incoming level 2 over a cached level 3 is skipped.
                if (objectDTO.getLevel().getLevel() < cachedObject.getLevel().getLevel()) {
                    CoreLog.v(TAG, "[ SUCCESS ] Level: " + objectDTO.getLevel().getLevel() + " < "
                            + cachedObject.getLevel().getLevel() + ", won't replace according to the replace strategy : "
                            + overwriteStrategy + ".");
                    return;
                } else {
                    doCacheObject(objectDTO);
                    return;
                }
            } else {
                CoreLog.w(TAG, "[ FAILED ] Unknown cache strategy : " + overwriteStrategy + ".");
            }
        }
    }

    private static void doCacheObject(PtpObjectDTO objectDTO) {
        synchronized (cacheWriteLock) {
            // Deleting the old rows and then clearing the saved state makes save() insert a fresh
            // row instead of updating by the instance's previous id.
            LitePal.deleteAll(PtpObjectDTO.class, "deviceSerialNumber = ? and objectRef = ?",
                    objectDTO.getDeviceSerialNumber(), String.valueOf(objectDTO.getObjectRef()));
            objectDTO.clearSavedState();
            boolean success = objectDTO.save();
            if (success) {
                if (objectDTO.getLevel() == PtpObjectDTO.ObjectLevel.LEVEL_0) {
                    CoreLog.w(TAG, "It is meaningless to cache a level 0 object, please check it carefully");
                }
                CoreLog.v(TAG, "[ SUCCESS ] Cache " + LogDisplayUtil.getSimpleObjectInfo(objectDTO) + " success");
            } else {
                CoreLog.w(TAG, "[ FAILED ] Cache " + LogDisplayUtil.getSimpleObjectInfo(objectDTO) + " failed");
            }
        }
    }

}
