/*
 * Lays out a media cache under the app's external cache folder as thumbnail, original and
 * compressed trees, each split into per-tag subfolders, and builds file paths inside them. The
 * path getters only build strings and never create folders, so initializeFileDirectories or
 * prepareDirectoriesForCacheTag must have made the folders before files are written there.
 * deleteAllDirectoryForCacheTag removes a tag's three folders again. Paths take the form tree +
 * tag + "/" + uuid + "." + extension, with a null tag mapped to "untagged".
 */
package com.ixvebex.android.godson.core.utils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

public class FilePathUtil {

    // 日志Tag
    private static final String TAG = "FilePathUtil";
    // 默认的文件扩展名Tag
    public static final String DEFAULT_EXTENSION = FileExtension.JPG.getExtension();

    private static final String SNAPHOTO = "snaphoto";
    // 根文件夹
    public static final String FLASH_MEDIA_CACHE_DIR = PathUtils.getExternalAppCachePath() + "/" + SNAPHOTO + "/";
    // 缩略图索引文件夹
    private static final String THUMBNAIL_FILE_PATH = "thumbnail";
    /**
     * Resolves to <external cache>/snaphoto/thumbnail/. The trailing slash lets a tag be appended
     * directly.
     */
    public static final String FLASH_THUMBNAIL_CACHE_DIR = FLASH_MEDIA_CACHE_DIR + THUMBNAIL_FILE_PATH + "/";
    // 原始图索引文件夹
    private static final String ORIGINAL_FILE_PATH = "original";
    public static final String FLASH_ORIGINAL_CACHE_DIR = FLASH_MEDIA_CACHE_DIR + ORIGINAL_FILE_PATH + "/";
    // 压缩图索引文件夹
    private static final String COMPRESSED_FILE_PATH = "compressed";
    public static final String FLASH_COMPRESSED_CACHE_DIR = FLASH_MEDIA_CACHE_DIR + COMPRESSED_FILE_PATH + "/";
    // 临时文件缓存Tag
    public static final String TEMP_FILE_CACHE_TAG = "temp";
    // 默认项目tag
    public static final String DEFAULT_TAG = "untagged";

    /**
     * 初始化文件夹
     * PS:
     * temp文件夹在初始化时会清空
     */
    public static void initializeFileDirectories() {
        // 保证各任务缓存文件夹完整性
        FileUtils.createOrExistsDir(new File(FLASH_MEDIA_CACHE_DIR));
        // Existing folders are kept with their contents. Only the temp subfolders below are
        // emptied.
        FileUtils.createOrExistsDir(new File(FLASH_THUMBNAIL_CACHE_DIR));
        FileUtils.createOrExistsDir(new File(FLASH_ORIGINAL_CACHE_DIR));
        FileUtils.createOrExistsDir(new File(FLASH_COMPRESSED_CACHE_DIR));
        // 清空临时文件夹中的内容
        String thumbnailTemp = FLASH_THUMBNAIL_CACHE_DIR + TEMP_FILE_CACHE_TAG;
        String originalTemp = FLASH_ORIGINAL_CACHE_DIR + TEMP_FILE_CACHE_TAG;
        String compressedTemp = FLASH_COMPRESSED_CACHE_DIR + TEMP_FILE_CACHE_TAG;
        // Emptying works by deleting each temp folder with its contents and then recreating it.
        // Files under any other tag survive this call.
        FileUtils.delete(thumbnailTemp);
        FileUtils.delete(originalTemp);
        FileUtils.delete(compressedTemp);
        // 重建临时文件夹
        FileUtils.createOrExistsDir(new File(thumbnailTemp));
        FileUtils.createOrExistsDir(new File(originalTemp));
        FileUtils.createOrExistsDir(new File(compressedTemp));
    }

    /**
     * 根据cacheTag准备缓存文件夹
     *
     * @param cacheTag 缓存Tag
     */
    public static void prepareDirectoriesForCacheTag(String cacheTag) {
        // The tag is appended as given. Unlike the path getters, a null tag is not mapped to
        // DEFAULT_TAG, so string concatenation would produce folders named "null".
        FileUtils.createOrExistsDir(new File(FLASH_THUMBNAIL_CACHE_DIR + cacheTag));
        FileUtils.createOrExistsDir(new File(FLASH_ORIGINAL_CACHE_DIR + cacheTag));
        FileUtils.createOrExistsDir(new File(FLASH_COMPRESSED_CACHE_DIR + cacheTag));
    }

    /**
     * 删除cacheTag下的缓存文件夹
     *
     * @param cacheTag 缓存Tag
     */
    public static void deleteAllDirectoryForCacheTag(String cacheTag) {
        // Removes each tag folder together with every file cached under it, in all three trees.
        FileUtils.delete(FLASH_THUMBNAIL_CACHE_DIR + cacheTag);
        FileUtils.delete(FLASH_ORIGINAL_CACHE_DIR + cacheTag);
        FileUtils.delete(FLASH_COMPRESSED_CACHE_DIR + cacheTag);
    }

    /**
     * 限定文件名
     *
     * @param uuid 文件名
     * @return 限定文件名
     */
    public static String qualifiedFilenameCreator(String uuid, String suffix) {
        // For example, "abc" and "jpg" give "abc.jpg". An empty suffix still leaves a trailing
        // dot.
        return uuid + "." + suffix;
    }

    /**
     * 获取缩略图存储的path
     *
     * @param uuid 文件名
     * @return 缓存路径
     */
    public static String getPathForThumbnailCache(String uuid, String extension, String cacheTag) {
        // For example, uuid "abc", extension "jpg" and a null tag give FLASH_THUMBNAIL_CACHE_DIR +
        // "untagged/abc.jpg".
        return FLASH_THUMBNAIL_CACHE_DIR + getCacheTag(cacheTag) + "/" + qualifiedFilenameCreator(uuid, extension);
    }

    /**
     * 获取原始图存储的path
     *
     * @param uuid 文件名
     * @return 缓存路径
     */
    public static String getPathForOriginalCache(String uuid, String extension, String cacheTag) {
        return FLASH_ORIGINAL_CACHE_DIR + getCacheTag(cacheTag) + "/" + qualifiedFilenameCreator(uuid, extension);
    }

    /**
     * 获取压缩图存储的path
     *
     * @param uuid 文件名
     * @return 缓存路径
     */
    public static String getPathForCompressedCache(String uuid, String extension, String cacheTag) {
        return FLASH_COMPRESSED_CACHE_DIR + getCacheTag(cacheTag) + "/" + qualifiedFilenameCreator(uuid, extension);
    }

    /**
     * 清空单次任务的缓存文件
     */
    public static void clearFtpCache() {
        // listFiles looks only at files directly in the root folder, so the thumbnail, original
        // and compressed trees are left alone. Matching is by extension, ignoring case, against
        // jpg, jpeg, arw, cr2, cr3, nef, mp4 and heif. A name without a dot gets the default ""
        // and never matches.
        File[] playbackFiles = new File(FLASH_MEDIA_CACHE_DIR).listFiles((filter) -> {
            // 获取扩展名
            String extension = FilePathUtil.getExtensionFromFilename(filter.getName(), "");
            // 如果是文件夹，则返回false
            if (filter.isDirectory()) return false;
            // 如果没有父文件夹，则返回false
            if (filter.getParent() == null) return false;
            // 否则根据扩展名进行判断
            return (extension.equalsIgnoreCase(FileExtension.JPG.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.JPEG.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.ARW.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.CR2.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.CR3.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.NEF.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.MP4.getExtension())
                    || extension.equalsIgnoreCase(FileExtension.HEIF.getExtension()));
        });
        // listFiles returns null when the root folder is missing or cannot be read.
        if (playbackFiles == null ||playbackFiles.length == 0) return;
        // 将数组中的文件删除
        for (File element : playbackFiles) FileUtils.delete(element);
    }


    /**
     * 根据文件名获取扩展名
     *
     * @param name 文件名
     * @return 扩展名
     */
    public static String getExtensionFromFilename(String name) {
        return getExtensionFromFilename(name, DEFAULT_EXTENSION);
    }

    /**
     * 根据文件名获取扩展名，如果文件名中没有扩展名，则返回后缀默认值
     *
     * @param name 文件名
     * @return 扩展名
     */
    public static String getExtensionFromFilename(String name, String defaultExtension) {
        // Takes the text after the last dot, keeping its case: "a.b.CR3" gives "CR3", "name."
        // gives "" and ".hidden" gives "hidden". A null name, or one without a dot, gives the
        // default.
        return ((name != null) && (name.lastIndexOf(".") >= 0)) ? name.substring(name.lastIndexOf(".") + 1) : defaultExtension;
    }

    // Private Methods

    // 获取缓存Tag
    private static String getCacheTag(String extraTag) {
        // Only null is replaced. An empty tag stays empty and yields a path with a double slash.
        return extraTag == null? DEFAULT_TAG : extraTag;
    }

    // Enum
    public enum FileExtension {

        /**
         * Each constant holds the extension text without its dot. Elsewhere in this code it is
         * compared after lower-casing or with equalsIgnoreCase.
         */
        JPG("jpg"),
        JPEG("jpeg"),
        CR2("cr2"),
        CR3("cr3"),
        NEF("nef"),
        ARW("arw"),
        MP4("mp4"),
        MOV("mov"),
        HEIF("heif"),
        Association("Association");

        private final String extension;

        FileExtension(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
