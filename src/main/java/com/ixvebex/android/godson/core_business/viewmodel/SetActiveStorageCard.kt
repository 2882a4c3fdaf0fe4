/*
 * Suspends while asking the core API to switch the active storage card, then logs success or, on a
 * no-such-storage error, logs the current storage list and posts an event.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core_business.event.SettingActiveStorageFailedSuchStorageEvent
import org.greenrobot.eventbus.EventBus

suspend fun MainViewModel.setActiveStorageCardBlock(activeStorageId: Int) {
    GL.i("MainViewModel", "setting active storage card to activeId:$activeStorageId")
    val setActiveStorageResult = callCoreAPIFunctionWithCoroutine("setActiveStorage") {
        CoreAPIV2.setActiveStorage(activeStorageId)
    }
    // Error codes other than success and no-such-storage fall through with no log and no event.
    if (setActiveStorageResult.errorCode == FlashCoreError.SUCCESS.code) {
        GL.i("MainViewModel", "【SUCCESS] active storage card change to :$activeStorageId")
    } else if (setActiveStorageResult.errorCode == FlashCoreError.NO_SUCH_STORAGE.code) {
        // The requested storage is not among the known storages; log them and notify the UI
        val list = cameraStorageList.value
        GL.i(
            "MainViewModel",
            "【FAILED】 to setting active storage card to activeId:$activeStorageId, list(size:${list.size}) : ${
                list.joinToString(
                    ", "
                )
            }"
        )
        EventBus.getDefault().post(SettingActiveStorageFailedSuchStorageEvent())
    }
}
