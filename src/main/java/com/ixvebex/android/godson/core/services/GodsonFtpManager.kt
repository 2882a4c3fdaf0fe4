/*
 * Receives files uploaded to an embedded FTP server and turns each accepted file into a cached
 * camera object with its metadata and thumbnail. GodsonFtpServer calls back into this manager.
 * onStartReceivingFile registers a placeholder object, onFileReceived builds the object's info,
 * moves the file into the cache folder for the current cacheTag and writes a thumbnail. Both
 * callbacks check the file's format against fileFormatFilter, which changeFileTypeMode fills in.
 * Results, client connects and disconnects, and errors are all published to one event queue that
 * callers drain through getEvent.
 */
package com.ixvebex.android.godson.core.services

import android.content.Context

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.PtpConstants
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.constants.enums.Nounce
import com.ixvebex.android.godson.core.dtos.MappableDTOList
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO
import com.ixvebex.android.godson.core.dtos.PtpObjectInfoDTO
import com.ixvebex.android.godson.core.dtos.PtpObjectSimpleDTO
import com.ixvebex.android.godson.core.event.ActiveStorageSetEvent
import com.ixvebex.android.godson.core.event.AddedObjectWasDiscardedByFormatFilterEvent
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.FailedToGetObjectDataEvent
import com.ixvebex.android.godson.core.event.FailedToGetObjectInfoEvent
import com.ixvebex.android.godson.core.event.ICoreEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.event.ftp.ANewFtpClientConnectedEvent
import com.ixvebex.android.godson.core.event.ftp.AnErrorOccurDuringFtpTransportEvent
import com.ixvebex.android.godson.core.event.ftp.FtpFileDidReceivedEvent
import com.ixvebex.android.godson.core.event.ftp.FtpServerAddressUpdatedEvent
import com.ixvebex.android.godson.core.event.ftp.OneOfTheConnectedFtpClientDisconnectedEvent
import com.ixvebex.android.godson.core.ftp.FtpServerAddress
import com.ixvebex.android.godson.core.ftp.GodsonFtpError
import com.ixvebex.android.godson.core.ftp.GodsonFtpServer
import com.ixvebex.android.godson.core.ftp.GodsonFtpServerListener
import com.ixvebex.android.godson.core.infrastructure.CoreEventQueue
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core.infrastructure.DTOContainer
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core.utils.CRCCodeUtil
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core.utils.ImageUtil
import com.ixvebex.android.godson.core.utils.PtpUtil
import com.ixvebex.android.godson.core.utils.VideoUtil
import com.blankj.utilcode.util.FileUtils

import io.microshow.rxffmpeg.RxFFmpegInvoke

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID

/**
 * Serves as both the manager API and the server's listener, so the server it builds in init
 * reports straight back to this instance.
 */
class GodsonFtpManager(applicationContext: Context) : BaseCoreManager(applicationContext),
    IGodsonFtpManager, GodsonFtpServerListener {

    companion object {
        private val TAG = GodsonFtpManager::class.java.simpleName

        /**
         * Ftp Thumbnail 质量 [0,100]
         */
        private const val DEFAULT_THUMBNAIL_QUALITY = 80
        /**
         * Passed as the rotation to both thumbnail paths.
         */
        private const val DEFAULT_THUMBNAIL_ROTATE = 0
        /**
         * Every FTP object is created with this storage id, since the uploads carry no storage of
         * their own.
         */
        private const val DEFAULT_FTP_STORAGE_ID = 0
        /**
         * Used as the camera serial for every FTP object, both when caching objects and when
         * querying the cache in getAllCachedFtpFile.
         */
        private const val DEFAULT_FTP_CAMERA_SERIAL = "DEFAULT_FTP_CAMERA_SERIAL"

        /**
         * Held in the companion, so all instances share it and each new manager replaces it with a
         * server bound to itself.
         */
        private lateinit var server: GodsonFtpServer
        /**
         * Also lives in the companion, so events from every instance end up in one queue.
         */
        private val eventQueue = CoreEventQueue()
    }

    init {
        server = GodsonFtpServer(this)
    }

    /**
     * Holds the DTOs created on upload start and is updated by objectChange once the file has been
     * processed.
     */
    private var dtoContainer = DTOContainer()
    /**
     * Maps FTP session id to client host name and is always accessed under its own lock.
     */
    private var clientMap: MutableMap<UUID, String> = LinkedHashMap()

    /**
     * Picks the cache folders that received files and thumbnails go into, and the bucket that
     * cache sizes are charged to.
     */
    private var cacheTag = "untagged"

    private var fileTypeMode = FlashFileTypeMode.JPEG
    /**
     * Starts empty, so every recognized file is skipped or deleted until changeFileTypeMode has
     * been called.
     */
    private var fileFormatFilter: List<Int> = ArrayList()
    /**
     * Only used in log messages to show the active filter.
     */
    private var fileFormatFilterDisplayString = "[]"

    /**
     * The client map is cleared only after start succeeds, so a failed start leaves the old
     * entries and publishes no event.
     */
    override fun startServer(): Boolean {
        try {
            server.start()
            synchronized(clientMap) {
                // Clearing the map makes client counts start from zero for this server run.
                clientMap.clear()
            }
        } catch (e: Exception) {
            CoreLog.e(TAG, "Failed to startServer, ${e.localizedMessage}", e)
            return false
        }
        // Published only on success, with no storage attached.
        eventQueue.publishEvent(ActiveStorageSetEvent(null))
        return true
    }


    override fun stopServer() {
        server.stop()
    }

    /**
     * Affects only files received after this call, because each onFileReceived reads the tag as it
     * runs.
     */
    override fun updateCacheTag(cacheTag: String) {
        this.cacheTag = cacheTag
    }

    /**
     * Rebuilds the format filter right away, so the new mode applies to the next callback.
     */
    override fun changeFileTypeMode(newFileTypeMode: FlashFileTypeMode) {
        fileTypeMode = newFileTypeMode
        // 更新 FTP 过滤器
        setFileFormatFilter(fileTypeMode)
    }


    override fun getAllCachedFtpFile(): MappableDTOList {
        // Reads every cached object for the shared FTP serial, then sorts them by id in descending
        // order, so ids 3, 7, 5 come back as 7, 5, 3.
        val list = ObjectCacheManager.getAllCachedObjects(DEFAULT_FTP_CAMERA_SERIAL, null, true)
        // sort list
        if (list.size > 1) {
            // DESC: newest first
            list.sortWith { o1, o2 -> compareValues(o2.id, o1.id) }
        }
        val result = MappableDTOList(list)
        CoreLog.i(TAG, "🎏 Got a list(FTP cache) with [${result.size}]${Nounce.OBJECT.emoji()}")
        return result
    }

    /**
     * Only registers the object and announces it. No file data is touched until onFileReceived
     * runs for the same objectRef.
     */
    override fun onStartReceivingFile(objectRef: Long, path: String, filename: String) {
        CoreLog.i(TAG, "Start to receive file:${filename} ($objectRef)")

        val realFilename = filename
        val ext = FilePathUtil.getExtensionFromFilename(realFilename)
        val foundFormat = PtpUtil.getObjectFormatFromExtension(ext)
        if (foundFormat == null) {
            CoreLog.e(
                TAG,
                "Starting to receive a File uploading to FTP, may be skipped, because file format($ext) not recognized"
            )
            return
        } else {
            // A rejected file is only logged here. Deleting it and publishing the discard event
            // are left to onFileReceived.
            if (!fileFormatFilter.contains(foundFormat)) {
                CoreLog.v(
                    TAG,
                    "The file($filename) will be discarded by the fileTypeFilter:${fileFormatFilterDisplayString}"
                )
                return
            }
        }
        // Creates a lightweight DTO keyed by the server's objectRef, so listeners can show the
        // object before its data arrives.
        val newDTO = PtpObjectSimpleDTO(DEFAULT_FTP_STORAGE_ID, objectRef, foundFormat)
        dtoContainer.createNewObjectDTO(newDTO)
        eventQueue.publishEvent(ObjectAddedEvent(newDTO.objectHandle, newDTO.objectFormat, DEFAULT_FTP_CAMERA_SERIAL))
    }

    /**
     * Runs the full pipeline: filter, check the file exists, build the info, move it into the
     * cache, make a thumbnail, then publish. Each failure path publishes its own error event and
     * returns early.
     */
    override fun onFileReceived(objectRef: Long, path: String, filename: String) {
        val realFilename = filename

        val ext = FilePathUtil.getExtensionFromFilename(realFilename)
        val foundFormat = PtpUtil.getObjectFormatFromExtension(ext)
        if (foundFormat == null) {
            CoreLog.e(
                TAG,
                "Failed to receive a File uploaded to FTP, skipped, because file format($ext) not recognized"
            )
            return
        } else {
            // Unlike the start callback, a rejected file is deleted from disk here, and the
            // extension is reported in upper case.
            if (!fileFormatFilter.contains(foundFormat)) {
                CoreLog.e(
                    TAG,
                    "The file just received was discarded by filter:ext:${ext}, objectFormat:${foundFormat}"
                )
                // 删除掉这个文件
                deleteFile(path)
                eventQueue.publishEvent(
                    AddedObjectWasDiscardedByFormatFilterEvent(
                        foundFormat,
                        ext.uppercase(Locale.ROOT)
                    )
                )
                return
            }
        }

        // Files that disappear between upload and this callback are reported as an info failure,
        // not a data failure.
        val originFile = File(path)
        if (!originFile.exists()) {
            CoreLog.e(TAG, "Can't load the original file, not exists:$path")
            eventQueue.publishEvent(
                FailedToGetObjectInfoEvent(
                    objectRef,
                    FlashCoreError.FAILED_TO_RECEIVE_FTP_TRANSFERRED_FILE
                )
            )
            return
        }
        // 一些准备工作
        val dto = PtpObjectDTO(objectRef, DEFAULT_FTP_CAMERA_SERIAL)
        // The file's last-modified time in epoch milliseconds, as a decimal string, is used as the
        // capture date.
        val captureDate = originFile.lastModified().toString()
        val fileSizeInBytes = originFile.length()

        // The three codes that VIDEO mode puts in the filter get a 0×0 size here. Their real size
        // comes later from the video metadata.
        val imageDimens = when (foundFormat) {
            // 下面几种（视频）格式暂不支持读取尺寸
            47490,
            12301,
            45317
            -> {
                // 不支持的类型
                ImageUtil.ImageSize(0, 0)
            }
            else -> {
                // An image whose size can't be read falls back to 0×0 instead of stopping the
                // pipeline.
                ImageUtil.getImageSize(path) ?: ImageUtil.ImageSize(0, 0)
            }
        }
        // When CRC checking is off, 0 is stored as the checksum.
        val crcCode = if (CorePreferences.checkCRC64)
            CRCCodeUtil.crc64(path) else 0L
        // Image thumbnails are sized from the image dimensions with 160 as the fixed height.
        // Videos keep 0×0 here.
        val thumbnailDimens = when (foundFormat) {
            // 下面几种（视频）格式暂不支持缩略图
            47490,
            12301,
            45317
            -> {
                // 不支持的类型
                ImageUtil.ImageSize(0, 0)
            }
            else -> {
                // 生成一个固定高度的 size
                ImageUtil.getResizedSize(
                    DEFAULT_THUMBNAIL_ROTATE,
                    imageDimens.width, imageDimens.height, 160
                )
            }
        }
        // File.name drops any directory part, so "DCIM/IMG_1.JPG" becomes "IMG_1.JPG". The raw
        // name is kept if that throws.
        var f_cameraFileName: String
        try {
            f_cameraFileName = File(filename).name
        } catch (e: Exception) {
            CoreLog.w(TAG, "Failed to get filename from $filename")
            f_cameraFileName = filename
        }
        // Folds the derived info into the DTO. Its key, which the next steps need for the cache
        // paths, depends on this data.
        dto.update(
            PtpObjectInfoDTO(
                captureDate,
                objectRef,
                foundFormat,
                null,
                fileSizeInBytes,
                f_cameraFileName,
                imageDimens.width,
                imageDimens.height,
                thumbnailDimens.width,
                thumbnailDimens.height,
                0
            )
        )

        // 检测缓存文件夹是否被清空或在前一次分组中未初始化
        FilePathUtil.prepareDirectoriesForCacheTag(cacheTag)
        /**
         * NOTE 将文件迁移到缓存文件夹
         */
        val newPath =
            FilePathUtil.getPathForOriginalCache(dto.key, ext, cacheTag)
        // The file is moved, not copied, so after success the original upload path no longer
        // exists and only newPath is valid.
        if (!FileUtils.move(originFile, File(newPath))) {
            CoreLog.e(TAG, "Failed to copy received file from $path -> $newPath.")
            // 删除掉这个文件
            try {
                // If the move fails, the upload is deleted so it doesn't stay in the FTP folder,
                // and a data failure is published.
                if (!com.blankj.utilcode.util.FileUtils.delete(path)) {
                    CoreLog.e(TAG, "Failed to delete discarded file:${path}")
                }
            } catch (e: Exception) {
                CoreLog.e(
                    TAG,
                    "Failed to delete discarded file:${path}, e:${e.localizedMessage}",
                    e
                )
            }
            eventQueue.publishEvent(
                FailedToGetObjectDataEvent(
                    objectRef,
                    FlashCoreError.FAILED_TO_RECEIVE_FTP_TRANSFERRED_FILE
                )
            )
            return
        }
        // Recorded only after a successful move, so the DTO never points at a path that was never
        // written.
        dto.updateOriginalPath(newPath)
        dto.updateCrc64Code(crcCode)

        // 记录原始文件cache size
        ObjectCacheManager.recordStorageCache(
            cacheTag,
            ObjectCacheManager.StorageCacheRecordType.ORIGINAL_FILE,
            fileSizeInBytes
        )

        // Thumbnails are always written as JPG, whatever the source format.
        val newThumbnailPath = FilePathUtil.getPathForThumbnailCache(
            dto.key,
            FilePathUtil.FileExtension.JPG.extension,
            cacheTag
        )
        // Video and image files take separate branches. Only the image branch records thumbnail
        // cache size and runs the integrity check.
        when (foundFormat) {
            47490,
            45317,
            12301
            -> {
                // 视频特有处理逻辑 获取视频封面
                val meta = VideoUtil.retrieveVideoMeta(newPath)

                // Overrides the 0×0 size set earlier, but only when the metadata gives both width
                // and height.
                meta.width?.let { width ->
                    meta.height?.let { height ->
                        dto.updateSize(width, height)
                    }
                }
                // The video duration is stored in the extra-info field as a formatted string.
                meta.durationMillis?.toLong()?.let {
                    // 使用 extraInfo 字段保存视频时长
                    dto.setExtraInfo(VideoUtil.getVideoPrettyDurationString(it))
                }
                // Gives null when the metadata has no frame, and that is handled the same way as a
                // failed compression.
                val compressResult = meta.thumbnail?.let { thumbnailBitmap ->
                    return@let ImageUtil.compressAndWriteToFileSync(
                        thumbnailBitmap,
                        DEFAULT_THUMBNAIL_ROTATE,
                        320,
                        320,
                        DEFAULT_THUMBNAIL_QUALITY,
                        newThumbnailPath
                    )
                }
                // An empty thumbnail path marks a missing thumbnail, but the video is still
                // published as received.
                if (compressResult == null || !compressResult.success) {
                    CoreLog.w(TAG, "Failed to generate video thumbnail for $newPath", compressResult?.throwable)
                    dto.updateThumbnailPath("")
                } else {
                    dto.updateThumbnailPath(newThumbnailPath)
                }
                objectChange(dto)
                eventQueue.publishEvent(FtpFileDidReceivedEvent(dto.objectRef))
            }
            else -> {
                // Resizes the moved cache copy, not the upload path, to the dimensions computed
                // earlier.
                val compressResult = ImageUtil.resizeToThumbnailSync(
                    newPath,
                    thumbnailDimens.width,
                    thumbnailDimens.height,
                    DEFAULT_THUMBNAIL_QUALITY,
                    newThumbnailPath
                )
                // Only a thumbnail that was written has its size charged to the cache tag.
                if (compressResult.success) {
                    dto.updateThumbnailPath(compressResult.outfile)
                    // 记录缩略图cache size
                    File(compressResult.outfile).let {
                        ObjectCacheManager.recordStorageCache(
                            cacheTag,
                            ObjectCacheManager.StorageCacheRecordType.THUMBNAIL_FILE,
                            it.length()
                        )
                    }
                } else {
                    dto.updateThumbnailPath("")
                    CoreLog.e(
                        TAG,
                        "Failed to create thumbnail for file :${filename}",
                        compressResult.throwable
                    )
                }
                // The object is cached and announced before the integrity check, so a file that
                // fails the check is still in the cache when the failure event goes out.
                objectChange(dto)
                // 检查原图是否完整
                if (CorePreferences.checkFileIntegrity && !ImageUtil.checkImageIntegrity(newPath)) {
                    CoreLog.e(
                        TAG,
                        "FTP File Integrity check failed. path:$path"
                    )
                    eventQueue.publishEvent(
                        FailedToGetObjectDataEvent(
                            objectRef,
                            FlashCoreError.FAILED_TO_RECEIVE_FTP_TRANSFERRED_FILE_INTEGRITY_CHECK_FAILED
                        )
                    )
                } else {
                    eventQueue.publishEvent(FtpFileDidReceivedEvent(dto.objectRef))
                }

            }
        }
    }

    /**
     * Failure to delete is only logged, so callers go on to publish their events either way.
     */
    private fun deleteFile(path: String) {
        try {
            if (!FileUtils.delete(path)) {
                CoreLog.e(TAG, "Failed to delete discarded file:${path}")
            }
        } catch (e: Exception) {
            CoreLog.e(
                TAG,
                "Failed to delete discarded file:${path}, e:${e.localizedMessage}",
                e
            )
        }
    }

    /**
     * 当图片入库后更新事件广播
     */
    private fun objectChange(
        dto: PtpObjectDTO
    ) {
        // 更新
        dtoContainer.updateDTO(dto)
        // Replaces any existing cache entry with the same key. The change is published as high
        // priority with the camera as its data source.
        ObjectCacheManager.cacheObject(
            dto,
            ObjectCacheManager.CacheReplaceStrategy.REPLACE_IF_EXIST
        )
        eventQueue.publishEvent(
            CameraObjectChangedEvent(
                dto,
                ActionPriority.HIGH_PRIORITY,
                ObjectCacheManager.ObjectDataSource.CAMERA
            )
        )
    }

    /**
     * Forwards the detected addresses as they are.
     */
    override fun onServerAddressDetected(addressList: List<FtpServerAddress>) {
        eventQueue.publishEvent(FtpServerAddressUpdatedEvent(addressList))
    }

    /**
     * Connections without a host name are ignored, and repeat callbacks for a known session
     * publish nothing.
     */
    override fun onClientConnected(sessionId: UUID, clientHostName: String?) {
        CoreLog.i(TAG, "FTP Client Connected: $sessionId $clientHostName")
        if (sessionId == null || clientHostName == null) return
        synchronized(clientMap) {
            if (!clientMap.containsKey(sessionId)) {
                CoreLog.i(TAG, "Add client to map $sessionId $clientHostName")
                clientMap[sessionId] = clientHostName
                // Counted while still holding the lock, so the number published matches the map at
                // that moment.
                val uniqueClientCount = getUniqueHostNameClientCount()
                eventQueue.publishEvent(ANewFtpClientConnectedEvent(uniqueClientCount))
            }
        }

    }

    /**
     * Only sessions already in the map cause an event, so a session skipped on connect is also
     * skipped on disconnect.
     */
    override fun onClientDisconnected(sessionId: UUID, clientHostName: String?) {
        CoreLog.i(TAG, "FTP Client Disconnected: $sessionId $clientHostName")
        if (sessionId == null) return

        synchronized(clientMap) {
            if (clientMap.containsKey(sessionId)) {
                CoreLog.e(TAG, "delete client from map $sessionId $clientHostName")
                clientMap.remove(sessionId)
                val uniqueClientCount = getUniqueHostNameClientCount()
                eventQueue.publishEvent(OneOfTheConnectedFtpClientDisconnectedEvent(uniqueClientCount))
            }
        }
    }

    override fun onFtpTransportError(error: GodsonFtpError) {
        eventQueue.publishEvent(AnErrorOccurDuringFtpTransportEvent(error))
    }

    /**
     * Gives the next queued event, or whatever the queue returns when it is empty, with the queue
     * locked during the poll.
     */
    override fun getEvent(): ICoreEvent? {
        return synchronized(eventQueue) {
            eventQueue.pollNextEvent()
        }
    }

    /**
     * Counts distinct host names, not sessions: sessions mapped to "a", "a" and "b" give 2.
     * Callers hold the clientMap lock.
     */
    private fun getUniqueHostNameClientCount(): Int {
        val set = LinkedHashSet<String>()
        clientMap.values.forEach {
            set.add(it)
        }
        return set.size
    }

    /**
     * Builds a new list and then swaps it in, so a callback reading the filter sees either the old
     * list or the new one, never a half-built list.
     */
    private fun setFileFormatFilter(fileTypeMode: FlashFileTypeMode) {
        // 更新 FTP 过滤器
        val newFormatFilterList: MutableList<Int> = ArrayList()
        when (fileTypeMode) {
            // JPEG mode accepts a single format code, VIDEO three and RAW four. Any other mode
            // leaves the list empty, which rejects every file.
            FlashFileTypeMode.JPEG -> {
                // 传输模式变更为 JPG 后，更新过滤器
                newFormatFilterList.add(14337) // 目前只传JPEG
            }
            FlashFileTypeMode.VIDEO -> {
                newFormatFilterList.add(47490)
                newFormatFilterList.add(45317)
                newFormatFilterList.add(12301)
            }
            FlashFileTypeMode.RAW -> {
                // 传输模式变更为 RAW 后，更新过滤器
                newFormatFilterList.add(45315)
                newFormatFilterList.add(45320)
                newFormatFilterList.add(12288)
                newFormatFilterList.add(45313)
            }
            else -> {

            }
        }
        fileFormatFilter = newFormatFilterList
        // Every name is followed by a space, so two codes give "[" + name1 + " " + name2 + " ]".
        fileFormatFilterDisplayString = "["
        newFormatFilterList.forEach {
            fileFormatFilterDisplayString += "${
                PtpConstants.constantToString(
                    PtpConstants.ObjectFormat::class.java, it
                )
            } "
        }
        fileFormatFilterDisplayString += "]"

        CoreLog.i(TAG, "已将无线FTP闪传过滤器设置为:$fileFormatFilterDisplayString")
    }


    /**
     * An FFmpeg progress listener that only logs each stage along with the input and output paths
     * it was given.
     */
    private class CoverCreatorListener(
        val inputPath: String,
        val outputPath: String
    ) :
        RxFFmpegInvoke.IFFmpegListener {
        override fun onFinish() {
            CoreLog.d(TAG, "抽取封面任务处理完成, input:$inputPath, output:$outputPath")
        }

        /**
         * progressTime is divided by 1e6 before it is logged.
         */
        override fun onProgress(progress: Int, progressTime: Long) {
            CoreLog.d(
                TAG,
                "抽取封面任务处理中, input:$inputPath, output:$outputPath, 进度:$progress, 目前耗时:${progressTime / 1e6}"
            )
        }

        override fun onCancel() {
            CoreLog.w(TAG, "抽取封面任务已取消, input:$inputPath, output:$outputPath")
        }

        override fun onError(message: String) {
            CoreLog.e(
                TAG,
                "抽取封面任务处理失败, input:$inputPath, output:$outputPath error:${message}"
            )
        }

    }
}
