/*
 * Gives callers one static entry point to the camera core: each method forwards its arguments to
 * the CoreKt singleton and returns that call's CoreAPIResult unchanged. Public enums keep CoreKt's
 * own types out of callers' code; each is mapped onto its core counterpart inside the method that
 * takes it. Most methods write a CoreLog line before the call and another after it returns. The
 * class keeps no state of its own, so everything shared between calls lives behind
 * CoreKt.getInstance().
 */
package com.ixvebex.android.godson.core

import android.content.Context

import com.ixvebex.android.godson.core.constants.enums.ActionPriority
import com.ixvebex.android.godson.core.constants.enums.BatchLoadObjectOrder
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.constants.enums.ObjectListCacheMode
import com.ixvebex.android.godson.core.event.ICoreEvent
import com.ixvebex.android.godson.core.infrastructure.CoreKt
import com.ixvebex.android.godson.core.utils.CoreLog

import io.reactivex.rxjava3.core.Observer

/**
 * 相机核心服务
 */
class CoreAPIV2 {

    /**
     * Transport chosen by callers of startCamera, which maps USB to PTP_OVER_USB and IP to
     * PTP_OVER_IP.
     */
    enum class ConnectionType {
        USB,
        IP
    }

    /**
     * Order for initialLoadAll and initialBatchLoad, each mapped one to one onto
     * BatchLoadObjectOrder with the same name.
     */
    enum class InitialLoadOrder {
        NEW_TO_OLD,
        OLD_TO_NEW
    }

    /**
     * Mapped one to one onto ObjectListCacheMode in refreshObjectList. Every mapping in this file
     * is a `when` used as a value, so a new constant here will not compile until each mapping
     * handles it.
     */
    enum class CacheMode {
        STRICTLY,
        NORMAL,
    }

    /**
     * Holds all members, so callers use CoreAPIV2.startCamera(...) and so on without creating an
     * instance.
     */
    companion object {

        /**
         * Log tag shared by every CoreLog call below; it resolves to the class's simple name.
         */
        private val TAG = CoreAPIV2::class.simpleName

        /**
         * 初始化
         */
        fun initialize(applicationContext: Context) {
            // Passes the context straight to the core without logging or checking it.
            CoreKt.getInstance().initialize(applicationContext)
        }

        fun prepare() {
            CoreKt.getInstance().prepare()
        }

        /**
         * The observer is handed to the core, which decides which ICoreEvent values reach it.
         */
        fun observeCameraEventWith(observer: Observer<ICoreEvent>) {
            CoreKt.getInstance().observeCameraEventWith(observer)
        }

        fun requestPermission(): CoreAPIResult {
            return CoreKt.getInstance().requestPermission()
        }

        fun getUsbStatus(): CoreAPIResult {
            return CoreKt.getInstance().getUsbStatus()
        }

        /**
         * The IP string is forwarded as given; nothing here parses or validates it.
         */
        fun getIpStatus(cameraIp: String): CoreAPIResult {
            return CoreKt.getInstance().getIpStatus(cameraIp)
        }

        fun getCameraStatus(): CoreAPIResult {
            return CoreKt.getInstance().getCameraStatus()
        }

        /**
         * destination defaults to null. When it is omitted, the log line prints "null" in its
         * place.
         */
        suspend fun startCamera(
            cacheTag: String,
            connectionType: ConnectionType,
            destination: String? = null
        ): CoreAPIResult {
            CoreLog.i(
                TAG,
                "startCamera($cacheTag, $connectionType, $destination) call"
            )
            // Example: ConnectionType.IP becomes CoreKt.PtpType.PTP_OVER_IP, which is passed on
            // with cacheTag and destination in that order.
            val ptpType = when (connectionType) {
                ConnectionType.USB -> CoreKt.PtpType.PTP_OVER_USB
                ConnectionType.IP -> CoreKt.PtpType.PTP_OVER_IP
            }
            // apply runs the "end" log and then returns the same result object. If the core call
            // throws, the exception passes through and no "end" line is written; every logged
            // method below behaves the same way.
            return CoreKt.getInstance().startCamera(
                cacheTag, ptpType, destination
            ).apply {
                CoreLog.i(
                    TAG,
                    "startCamera($cacheTag, $connectionType, $destination) end"
                )
            }
        }

        /**
         * Takes no arguments, so the log shows only when the stop began and ended.
         */
        suspend fun stopCamera(): CoreAPIResult {
            CoreLog.i(
                    TAG,
                    "stopCamera() call"
            )
            return CoreKt.getInstance().stopCamera().apply {
                CoreLog.i(
                        TAG,
                        "stopCamera() end"
                )
            }
        }

        fun refreshStorageList(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "refreshStorageList() call"
            )
            return CoreKt.getInstance().refreshStorageList().apply {
                CoreLog.i(
                    TAG,
                    "refreshStorageList() end"
                )
            }
        }

        /**
         * Forwards to setActiveStorageId; the logs do not include the storage id, so they cannot
         * show which storage was chosen.
         */
        fun setActiveStorage(storageId: Int): CoreAPIResult {
            CoreLog.i(
                TAG,
                "setActiveStorage() call"
            )
            return CoreKt.getInstance().setActiveStorageId(storageId).apply {
                CoreLog.i(
                    TAG,
                    "setActiveStorage() end"
                )
            }
        }

        fun getObjectList(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "getObjectList() call"
            )
            return CoreKt.getInstance().getObjectList().apply {
                CoreLog.i(
                    TAG,
                    "getObjectList() end"
                )
            }
        }

        /**
         * Defaults to NEW_TO_OLD, so a call with no argument loads in
         * BatchLoadObjectOrder.NEW_TO_OLD order.
         */
        suspend fun initialLoadAll(order: InitialLoadOrder = InitialLoadOrder.NEW_TO_OLD): CoreAPIResult {
            CoreLog.i(
                TAG,
                "initialLoadAll() call"
            )
            val formatOrder = when (order) {
                InitialLoadOrder.NEW_TO_OLD -> BatchLoadObjectOrder.NEW_TO_OLD
                InitialLoadOrder.OLD_TO_NEW -> BatchLoadObjectOrder.OLD_TO_NEW
            }
            return CoreKt.getInstance().initialLoadAll(formatOrder).apply {
                CoreLog.i(
                    TAG,
                    "initialLoadAll() end"
                )
            }
        }

        /**
         * Only the list size is logged. For example, three object refs log "initialBatchLoad(3)
         * call"; an empty list logs 0 and is still forwarded.
         */
        suspend fun initialBatchLoad(
            objectRefList: List<Long>,
            order: InitialLoadOrder = InitialLoadOrder.NEW_TO_OLD
        ): CoreAPIResult {
            CoreLog.i(
                TAG,
                "initialBatchLoad(${objectRefList.size}) call"
            )
            val formatOrder = when (order) {
                InitialLoadOrder.NEW_TO_OLD -> BatchLoadObjectOrder.NEW_TO_OLD
                InitialLoadOrder.OLD_TO_NEW -> BatchLoadObjectOrder.OLD_TO_NEW
            }
            return CoreKt.getInstance()
                .initialBatchLoad(objectRefList, formatOrder).apply {
                    CoreLog.i(
                        TAG,
                        "initialBatchLoad(${objectRefList.size}) end"
                    )
                }
        }

        /**
         * Logs only the number of refs. uploadBatchId is passed to the core but left out of the
         * log.
         */
        suspend fun checkProtectionStatus(
            objectRefList: List<Long>,
            uploadBatchId: Long
        ): CoreAPIResult {
            CoreLog.i(
                TAG,
                "checkProtectionStatus(${objectRefList.size}) call"
            )
            return CoreKt.getInstance()
                .checkProtectionStatus(objectRefList, uploadBatchId).apply {
                    CoreLog.i(
                        TAG,
                        "checkProtectionStatus(${objectRefList.size}) end"
                    )
                }
        }

        /**
         * fileType is passed through as is, while cacheMode is converted to ObjectListCacheMode
         * before the call.
         */
        fun refreshObjectList(
            fileType: FlashFileTypeMode,
            cacheMode: CacheMode
        ): CoreAPIResult {
            CoreLog.i(
                TAG,
                "refreshObjectList() call"
            )
            val formatCacheMode = when (cacheMode) {
                CacheMode.STRICTLY -> ObjectListCacheMode.STRICTLY
                CacheMode.NORMAL -> ObjectListCacheMode.NORMAL
            }
            return CoreKt.getInstance()
                .refreshObjectList(fileType, formatCacheMode).apply {
                    CoreLog.i(
                        TAG,
                        "refreshObjectList() end"
                    )
                }
        }

        /**
         * Forwarded without any logging, unlike most methods here, so these fetches leave no trace
         * from this layer.
         */
        suspend fun getObjectLevel3(
            objectRef: Long,
            fileType: FlashFileTypeMode,
            priority: ActionPriority
        ): CoreAPIResult {
            return CoreKt.getInstance().getObjectLevel3(
                objectRef,
                fileType,
                priority
            )
        }

        /**
         * objectKey and objectFormat are passed on untouched alongside the ref and priority; no
         * logging is done.
         */
        suspend fun getObjectLevel2(
            objectRef: Long,
            objectKey: String,
            objectFormat: Int,
            priority: ActionPriority
        ): CoreAPIResult {
            return CoreKt.getInstance().getObjectLevel2(
                objectRef,
                objectKey,
                objectFormat,
                priority
            )
        }

        /**
         * Forwards to the core's debugTriggerCapture and returns its result without logging.
         */
        fun triggerCapture(): CoreAPIResult {
            return CoreKt.getInstance().debugTriggerCapture()
        }

        fun clearAllCache(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "clearAllCache() call"
            )
            return CoreKt.getInstance().clearAllCache().apply {
                CoreLog.i(
                    TAG,
                    "clearAllCache() end"
                )
            }
        }

        /**
         * A suspend function, unlike clearAllCache, so it must be called from a coroutine.
         */
        suspend fun clearCacheByTag(cacheTag: String): CoreAPIResult {
            CoreLog.i(
                TAG,
                "clearCacheByTag() call"
            )
            return CoreKt.getInstance().clearCacheByTag(cacheTag).apply {
                CoreLog.i(
                    TAG,
                    "clearCacheByTag() end"
                )
            }
        }

        fun getStorageStatistics(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "getStorageStatistics() call"
            )
            return CoreKt.getInstance().getStorageStatistics().apply {
                CoreLog.i(
                    TAG,
                    "getStorageStatistics() end"
                )
            }
        }

        /**
         * @param expireTime 清理时间戳
         */
        fun clearOutDateCache(expireTime: Long): CoreAPIResult {
            // expireTime is written into both log lines and forwarded unchanged to the core.
            CoreLog.i(
                TAG,
                "clearOutDateCache($expireTime) call"
            )
            return CoreKt.getInstance().clearOutDateCache(expireTime).apply {
                CoreLog.i(
                    TAG,
                    "clearOutDateCache($expireTime) end"
                )
            }
        }

        fun getStorageStatisticsDetail(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "getStorageStatisticsDetail() call"
            )
            return CoreKt.getInstance().getStorageStatisticsDetail().apply {
                CoreLog.i(
                    TAG,
                    "getStorageStatisticsDetail() end"
                )
            }
        }

        /**
         * Takes no arguments; the core's result is returned after the "end" line is logged.
         */
        fun startFtpServer(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "startFtpServer() call"
            )
            return CoreKt.getInstance().startFtpServer().apply {
                CoreLog.i(
                    TAG,
                    "startFtpServer() end"
                )
            }
        }

        fun stopFtpServer(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "stopFtpServer() call"
            )
            return CoreKt.getInstance().stopFtpServer().apply {
                CoreLog.i(
                    TAG,
                    "stopFtpServer() end"
                )
            }
        }

        fun getFtpCacheObjects(): CoreAPIResult {
            CoreLog.i(
                TAG,
                "getFtpCacheObjects() call"
            )
            return CoreKt.getInstance().getFtpCacheObjects().apply {
                CoreLog.i(
                    TAG,
                    "getFtpCacheObjects() end"
                )
            }
        }

        /**
         * The chosen mode appears in both log lines through its toString.
         */
        fun setFtpFileTypeMode(fileTypeMode: FlashFileTypeMode): CoreAPIResult {
            CoreLog.i(
                TAG,
                "setFtpFileTypeMode($fileTypeMode) call"
            )
            return CoreKt.getInstance().setFtpFileTypeMode(fileTypeMode).apply {
                CoreLog.i(
                    TAG,
                    "setFtpFileTypeMode($fileTypeMode) end"
                )
            }
        }

        /**
         * The tag is logged in full before and after the call, then forwarded as given.
         */
        fun setFtpServerCacheTag(cacheTag: String): CoreAPIResult {
            CoreLog.i(
                TAG,
                "setFtpServerCacheTag($cacheTag) call"
            )
            return CoreKt.getInstance().setFtpServerCacheTag(cacheTag).apply {
                CoreLog.i(
                    TAG,
                    "setFtpServerCacheTag($cacheTag) end"
                )
            }
        }
    }
}
