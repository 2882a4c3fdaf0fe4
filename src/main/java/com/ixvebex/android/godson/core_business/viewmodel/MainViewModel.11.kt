package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core_business.event.AiRetouchNotifyEvent
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.enums.AiRetouchState
import com.ixvebex.android.godson.model.enums.AppErrorCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import kotlin.concurrent.timerTask

// This file shows part 11 of 18 of the MainViewModel class. This part covers loading album
// details, categories and the current category, AI retouch timers and events, and starting a
// camera by IP. The members used here that are declared elsewhere in the class are:
//   val albumInfo: NonNullLiveData<Album>
//   fun restoreSettingsAndPopupSettingDialog(albumId: Long)
//   fun <T> notifyObserver(liveData: MutableLiveData<T>)
//   fun generateTag(album: Album): String
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"

        private const val AI_RETOUCH_WILL_END_SOON_WARNING_TIME_MS = 1 * 60 * 60 * 1000L // 1 Hour
    }

    private var aiRetouchWillEndSoonTimer: Timer? = null
    private var aiRetouchEndTimer: Timer? = null

    private fun getAlbumInfo(albumId: Long) {
        launchCoroutine {
            val result = async { requestAlbumInfo(albumId) }.await()

            GL.i(TAG, "getAlbumInfo -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")

            val album = result.data
            if (result.code != FlashCoreError.SUCCESS.code || album == null) {
                GL.e(TAG, "getAlbumInfo -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")
            } else {
                // Fields are copied into the existing album object rather than replacing it, so
                // fields set elsewhere, such as sepId and sepName, are kept.
                albumInfo.value.idN = album.idN
                albumInfo.value.title = album.title
                albumInfo.value.startDate = album.startDate
                albumInfo.value.endDate = album.endDate
                albumInfo.value.aiRetouchState = album.aiRetouchState
                albumInfo.value.aiRetouchEndTime = album.aiRetouchEndTime

                albumInfo.value.isAdmin = album.isAdmin
                notifyObserver(albumInfo)

                // This runs after the observers have seen the new album data, and the timers are
                // reset from the fresh retouch state.
                restoreSettingsAndPopupSettingDialog(albumId)

                checkAIRetouchStatusAndSendNotification(album.aiRetouchState, album.aiRetouchEndTime)

                generateTag(albumInfo.value)
            }
        }
    }

    /**
     * Both timers are cancelled before anything is scheduled, so calling this again after each
     * album reload replaces the pending events instead of adding duplicates.
     */
    private fun checkAIRetouchStatusAndSendNotification(status: Int, aiRetouchEndTime: Long? = null) {
        aiRetouchWillEndSoonTimer?.cancel()
        aiRetouchWillEndSoonTimer = null

        aiRetouchEndTimer?.cancel()
        aiRetouchEndTimer = null

        if (status == AiRetouchState.AI_RETOUCHING.value) {
            if (aiRetouchEndTime == null) {
                GL.w(TAG, "AI is Retouching (status:$status), but endTime:$aiRetouchEndTime")
                return
            }
            // check the remain time of the endTime.
            val timeRemain = aiRetouchEndTime - System.currentTimeMillis()
            GL.i(TAG, "AI Retouch time remain: " + timeRemain)

            if (timeRemain > 0) {
                // 如果超过一个小时 then 在剩下一个小时时发送提醒通知事件
                val remainTimeAfterOneHour = timeRemain - AI_RETOUCH_WILL_END_SOON_WARNING_TIME_MS
                if (remainTimeAfterOneHour > 0) {
                    GL.i(TAG, "🎨AI RETOUCH WILL END in ${remainTimeAfterOneHour / 1000} seconds")
                    sendAiRetouchWillEndSoonEvent(aiRetouchEndTime, remainTimeAfterOneHour)
                } else if (remainTimeAfterOneHour < 0) {
                    // 如果少于一个小时
                    GL.i(TAG, "🎨AI RETOUCH WILL END in less than one Hour.")
                    sendAiRetouchWillEndSoonEvent(aiRetouchEndTime)
                }

                // AI Retouch on Any State will trigger a end event.
                GL.i(TAG, "🎨AI RETOUCH WILL END in ${timeRemain / 1000} seconds ($aiRetouchEndTime).")
                sendAiRetouchEndEvent(aiRetouchEndTime, timeRemain)
            }
        } else if (status == AiRetouchState.AI_RETOUCH_END.value) {
            GL.i(TAG, "🎨AI Retouch Already end at $aiRetouchEndTime.")
            // An ended retouch posts its end event at once, but only when the end time is known.
            aiRetouchEndTime?.let { sendAiRetouchEndEvent(it) }
        }
    }

    private fun sendAiRetouchWillEndSoonEvent(aiRetouchEndTime: Long, delayTimeMS: Long = 0) {
        // A zero or negative delay posts on the caller's thread right away, with no Timer.
        if (delayTimeMS <= 0) {
            // send notify about ai retouch will end.
            EventBus.getDefault().post(AiRetouchNotifyEvent(
                AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING,
                aiRetouchEndTime))
        } else {
            // Each Timer runs its task on its own background thread, so subscribers get the event
            // off the main thread. The Timer is kept so the next status check can cancel it.
            val aiRetouchWillEndSoonDelayTimer = Timer()
            aiRetouchWillEndSoonDelayTimer.schedule(
                timerTask {
                    EventBus.getDefault().post(
                        AiRetouchNotifyEvent(
                            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_WILL_END_IN_LESS_THAN_ONE_HOUR_WARNING,
                            aiRetouchEndTime))
                }, delayTimeMS)
            aiRetouchWillEndSoonTimer = aiRetouchWillEndSoonDelayTimer
        }
    }

    private fun sendAiRetouchEndEvent(aiRetouchEndTime: Long, delayTimeMS: Long = 0) {
        // A zero or negative delay posts on the caller's thread right away, with no Timer.
        if (delayTimeMS <= 0) {
            // send notify about ai retouch end.
            EventBus.getDefault().post(AiRetouchNotifyEvent(AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END, aiRetouchEndTime))
        } else {
            val aiRetouchEndDelayTimer = Timer()
            aiRetouchEndDelayTimer.schedule(
                timerTask {
                    EventBus.getDefault().post(
                        AiRetouchNotifyEvent(
                            AiRetouchNotifyEvent.AiRetouchNotifyEventType.NOTIFY_AI_RETOUCH_END,
                            aiRetouchEndTime))
                }, delayTimeMS)
            aiRetouchEndTimer = aiRetouchEndDelayTimer
        }
    }

    private fun loadCurrentCategory(albumId: Long, categoryId: Long) {
        launchCoroutine {
            val result = async { requestCurrentCategory(albumId, categoryId) }.await()
            val category = result.data
            // The category id arrives as a string. A non-numeric id is treated like a failed
            // request and leaves albumInfo unchanged.
            val sepId = category?.idN?.toLongOrNull()
            if (result.code != FlashCoreError.SUCCESS.code || category == null || sepId == null) {
                GL.e(TAG, "getClassify -> errorCode: ${result.code}, data: ${result.data}, message: ${result.msg}")
            } else {
                albumInfo.value.sepId = sepId
                albumInfo.value.sepName = category.name
                notifyObserver(albumInfo)
            }
        }
    }

    interface LoadAllCategoriesCallback {
        fun callback(error: AppErrorCode, categoryList: List<Category>)
    }

    /**
     * The returned Job lets the caller cancel the load.
     */
    fun loadAllCategoriesInCurrentAlbum(callback: LoadAllCategoriesCallback?): Job {
        return launchCoroutine {
            GL.i(TAG, "Categories Loading (album:${albumInfo.value.idN})")
            val result = async { requestAllCategories() }.await()

            val categories = result.data
            GL.i(TAG, "Categories Loaded:$categories")

            if (result.code != FlashCoreError.SUCCESS.code || categories == null) {
                // On failure the callback gets an empty list, never null.
                callback?.callback(AppErrorCode.FAILED_TO_LOAD_ALL_CATEGORIES, listOf())
            } else {
                // Category names are updated before observers are notified, so they read the new
                // names.
                AppLocalCategoryManager.updateAllCategoryName(categories)
                notifyObserver(albumInfo)
                callback?.callback(AppErrorCode.BUSINESS_SUCCESS, categories)
            }
        }
    }

    private fun startCameraWithIp(ip: String) {
        launchCoroutine {
            val tag = generateTag(albumInfo.value)

            val result = CoreAPIV2.startCamera(tag, CoreAPIV2.ConnectionType.IP, ip)

            val logString =
                "startCamera -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}"

            if (result.errorCode == FlashCoreError.SUCCESS.code) {
                GL.i(TAG, logString)
            } else if (result.errorCode == FlashCoreError.WIRELESS_NETWORK_NOT_CONNECTED.code) {
                GL.i(TAG, "No available PTP/IP connection.")
            } else {
                // The Throwable is created only to attach the current stack trace to the log
                // entry.
                GL.e(TAG, logString, Throwable())
            }
        }
    }

}
