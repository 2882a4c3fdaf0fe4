/*
 * Provides a process-wide singleton that passes camera, storage, object-list, cache and FTP calls
 * to an ICore held in `core`, and builds cache statistics from ObjectCacheManager. Call initialize
 * before anything that touches `core`, because the field is lateinit and reading it before
 * assignment throws. Camera start and stop, batch loads, protection checks and tag cache clearing
 * run through launchCoreJob, so callers suspend while the work runs on the Default dispatcher. The
 * two object fetch methods turn a callback API into suspend functions by polling a local response
 * code. The three cache statistics methods wrap their maps in a CoreAPIResult with the SUCCESS
 * code and message.
 */
package com.ixvebex.android.godson.core.infrastructure

import android.content.Context

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode
import com.ixvebex.android.godson.core.event.ICoreEvent

import io.reactivex.rxjava3.core.Observer

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CoreKt {
    companion object {
        //推荐外部以这种方式创建单例
        @JvmStatic
        fun getInstance(): CoreKt = SingletonInstanceHolder.mInstance
        private val TAG = CoreKt::class.simpleName
    }
    /**
     * The private constructor leaves SingletonInstanceHolder as the only place an instance is
     * created; the holder object is initialized on first access, so the instance is built when
     * getInstance is first called.
     */
    private constructor()
    private object SingletonInstanceHolder {
        val mInstance = CoreKt()
    }
    private fun readResolve(): Any = SingletonInstanceHolder.mInstance

    /**
     * A new CoroutineScope is created for each call and is not a child of the caller, so
     * cancelling the caller ends the await but not the job running the callback; the callback's
     * CoreAPIResult is returned unchanged.
     */
    private suspend fun launchCoreJob(callback: () -> CoreAPIResult): CoreAPIResult {
        return CoroutineScope(Dispatchers.Default).async { callback() }.await()
    }

    /**
     * Assigned only by initialize; every other forwarding method needs it set first.
     */
    lateinit var core: ICore
    fun prepare() {
        core.prepare()
    }
    /**
     * Synchronized together with the isInitialized check means concurrent or repeated calls create
     * at most one Core, and later contexts are ignored.
     */
    @Synchronized
    fun initialize(applicationContext: Context) {
        if (!::core.isInitialized) {
            core = Core(applicationContext)
        }
    }
    fun observeCameraEventWith(observer: Observer<ICoreEvent>) {
        core.addCameraEventObserver(observer)
    }
    /**
     * 直接USB连接摄影机的状态
     */
    fun getUsbStatus(): CoreAPIResult {
        return core.getUsbStatus()
    }
    /**
     * 以IP协议连接摄影机的状态
     * @param cameraIp
     */
    fun getIpStatus(cameraIp : String) : CoreAPIResult {
        return core.getIpStatus(cameraIp)
    }
    /**
     * 申请USB的该从权限
     */
    fun requestPermission(): CoreAPIResult {
        return core.requestPermission()
    }
    fun getCameraStatus(): CoreAPIResult {
        return core.getCameraStatus()
    }
    enum class PtpType{
        PTP_OVER_USB,
        PTP_OVER_IP
    }
    /**
     * 開啟并连接摄影机
     */
    suspend fun startCamera(cacheTag: String, ptpType: PtpType, destination: String? = null): CoreAPIResult {
        return launchCoreJob {
            val coreType = when(ptpType) {
                PtpType.PTP_OVER_USB -> ICore.CorePtpType.PTP_OVER_USB
                PtpType.PTP_OVER_IP -> ICore.CorePtpType.PTP_OVER_IP
            }
            core.startCamera(cacheTag, coreType,  destination)
        }
    }
    /**
     * 关闭摄影机
     */
    suspend fun stopCamera(): CoreAPIResult {
        return launchCoreJob {
            core.stopCamera()
        }
    }
    /**
     * 重新刷新摄影机SD卡列表
     */
    fun refreshStorageList(): CoreAPIResult {
        return core.getStorageList()
    }
    /**
     * 设置目前主动使用的SD卡
     * @param storageId 主动使用的SD卡
     */
    fun setActiveStorageId(storageId: Int): CoreAPIResult {
        return core.setActiveStorage(storageId)
    }
    /**
     * 重新取得摄影机file list
     */
    fun getObjectList(): CoreAPIResult {
        return core.getObjectList()
    }
    suspend fun initialLoadAll(order: BatchLoadObjectOrder): CoreAPIResult {
        return launchCoreJob {
            core.initialLoadAll(order)
        }
    }
    suspend fun initialBatchLoad(objectRefList: List<Long>, order: BatchLoadObjectOrder): CoreAPIResult {
        return launchCoreJob {
            core.initialBatchLoad(objectRefList, order)
        }
    }
    suspend fun checkProtectionStatus(objectRefList: List<Long>, uploadBatchId: Long): CoreAPIResult {
        return launchCoreJob {
            core.checkProtectionStatus(objectRefList, uploadBatchId)
        }
    }
    /**
     * 取得Flash呈现与设定页面中要呈现的档案列表
     */
    fun refreshObjectList(
        fileType: FlashFileTypeMode,
        cacheMode: ObjectListCacheMode
    ): CoreAPIResult {
        return core.refreshObjectList(fileType, cacheMode)
    }
    /**
     * 清空所有有关快取的消息
     */
    fun clearAllCache(): CoreAPIResult {
        return core.clearAllCache()
    }
    suspend fun clearCacheByTag(cacheTag: String) : CoreAPIResult {
        return launchCoreJob {
            core.clearCacheByTag(cacheTag)
        }
    }
    suspend fun getObjectLevel3(
        objectRef: Long,
        fileTypeMode: FlashFileTypeMode,
        priority : ActionPriority
    ) : CoreAPIResult {
        // The lambda below writes these captured locals; the code stays null until the callback
        // runs, which marks the result as ready.
        var cameraResponseData: Map<String, Any?>? = null
        var cameraResponseCode: Int? = null
        var cameraResponseMessage: String? = null
        core.getObjectLevel3OnlySync(
            objectRef,
            fileTypeMode,
            priority
        ) { responseData, responseCode, responseMessage ->
            cameraResponseData = responseData
            cameraResponseCode = responseCode
            cameraResponseMessage = responseMessage
        }
        // 轮询等待回调给出结果
        while (cameraResponseCode == null) {
            kotlinx.coroutines.delay(100)
        }
        // The non-null assertion holds because the loop exits only once the code is set.
        return CoreAPIResult(cameraResponseData, cameraResponseCode!!, cameraResponseMessage)
    }
    suspend fun getObjectLevel2(
        objectRef: Long,
        objectKey: String,
        objectFormat: Int,
        priority: ActionPriority
    ) : CoreAPIResult {
        var cameraResponseData: Map<String, Any?>? = null
        var cameraResponseCode: Int? = null
        var cameraResponseMessage: String? = null
        core.getObjectThumbnail(
            objectRef,
            objectKey,
            objectFormat, priority
        ) { responseData, responseCode, responseMessage ->
            cameraResponseData = responseData
            cameraResponseCode = responseCode
            cameraResponseMessage = responseMessage
        }
        // 轮询等待回调给出结果
        while (cameraResponseCode == null) {
            // Same polling scheme as getObjectLevel3, but checks every 10 ms.
            kotlinx.coroutines.delay(10)
        }
        return CoreAPIResult(cameraResponseData, cameraResponseCode!!, cameraResponseMessage)
    }
    /**
     * 取得摄影机缓存档案大小细节
     *          回传：
     *              CoreAPIResult: {
     *                  list: List<CacheStatisticsForTag>
     *              }
     */
    fun getStorageStatisticsDetail(): CoreAPIResult {
        val mapOfResult = mutableMapOf<String, Any?>()
        // Only the values of taggedStatistics are kept; the map keys are dropped, and an empty map
        // gives an empty list.
        val detail = ObjectCacheManager.getStatisticsDetail()
        val list = ArrayList<CacheStatisticsForTag>()
        for (tag in detail.taggedStatistics.values) {
            list.add(tag)
        }
        mapOfResult["list"] = list
        return CoreAPIResult(
            mapOfResult,
            FlashCoreError.SUCCESS.getCode(),
            FlashCoreError.SUCCESS.getMessage()
        )
    }
    /**
     * 清除更新时间早于 expireTime 毫秒之前的缓存
     *          回传：
     *              CoreAPIResult: {
     *                  total: Long,
     *                  list: List<CacheStatisticsForTag>
     *              }
     */
    fun clearOutDateCache(expireTime: Long): CoreAPIResult {
        val list = ArrayList<CacheStatisticsForTag>()
        var size: Long = 0
        val context = ObjectCacheManager.getAllCacheTagRecords()
        for (cleanCache in context) {
            // A record is stale when its last update plus expireTime is earlier than now; for
            // example, updateTime 1000, expireTime 500 and now 1600 gives 1500 < 1600, so it is
            // cleared. An expireTime of 0 clears every record updated before the current
            // millisecond.
            if (cleanCache.updateTime + expireTime < System.currentTimeMillis()) {
                // The size is read before clearing, so the reported amount is what this tag held
                // before removal.
                val sizeInTag = ObjectCacheManager.getTotalCachedSizeForTag(cleanCache)
                ObjectCacheManager.clearCacheByTag(cleanCache.tag, true)
                list.add(CacheStatisticsForTag(cleanCache, sizeInTag))
                // Running sum over the cleared tags; it stays 0 and the list stays empty when
                // nothing is stale.
                size += sizeInTag
            }
        }
        val mapOfResult = mutableMapOf<String, Any?>()
        mapOfResult["total"] = size
        mapOfResult["list"] = list
        return CoreAPIResult(
            mapOfResult,
            FlashCoreError.SUCCESS.getCode(),
            FlashCoreError.SUCCESS.getMessage()
        )
    }
    /**
     * 取得摄影机缓存档案大小
     *          回传：
     *              CoreAPIResult: {
     *                  total,
     *                  count
     *              }
     */
    fun getStorageStatistics(): CoreAPIResult {
        // Both numbers come from a single getStatistics snapshot, so total and count describe the
        // same moment.
        val statistic = ObjectCacheManager.getStatistics()
        val mapOfResult = mutableMapOf<String, Any?>()
        mapOfResult["total"] = statistic.totalSize
        mapOfResult["count"] = statistic.totalCount
        return CoreAPIResult(
            mapOfResult,
            FlashCoreError.SUCCESS.getCode(),
            FlashCoreError.SUCCESS.getMessage()
        )
    }
    /**
     * 启动FTP Server
     */
    fun startFtpServer() : CoreAPIResult {
        return core.startFtpServer()
    }
    /**
     * 取得当前所有FTP服务器的档案列表
     */
    fun getFtpCacheObjects() : CoreAPIResult{
        return core.getAllCachedFtpFile()
    }
    /**
     * 关闭FTP Server
     */
    fun stopFtpServer(): CoreAPIResult {
        return core.stopFtpServer()
    }
    /**
     * 设定FTP Server档案类型
     */
    fun setFtpFileTypeMode(fileTypeMode: FlashFileTypeMode): CoreAPIResult {
        return core.setFtpFileTypeMode(fileTypeMode)
    }
    /**
     * 设定FTP Server目标缓存TAG
     */
    fun setFtpServerCacheTag(cacheTag: String): CoreAPIResult {
        return core.setFtpCacheTag(cacheTag)
    }
    /**
     * Forwards straight to core.triggerCapture with no coroutine wrapper, so it runs on the
     * caller's thread.
     */
    fun debugTriggerCapture(): CoreAPIResult {
        return core.triggerCapture()
    }
}
